package com.clarkparsia.owlgres.query;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A conjunction of atoms. A variable is bound when it is distinguished or occurs in two atom
 * positions; every other variable stands for "some individual" and is kept as Variable.UNBOUND,
 * so that queries that differ only in such variables are equal.
 */
public class ConjunctiveQuery {

	private final List<QueryAtom> atoms;

	/** The atoms as a set: the query's identity. */
	private final Set<QueryAtom> atomSet;

	private final Set<Variable> bound = new HashSet<Variable>();

	public ConjunctiveQuery(final Collection<QueryAtom> queryAtoms) {
		Set<QueryAtom> current = new LinkedHashSet<QueryAtom>(queryAtoms);
		int size;
		// Merging equal atoms can leave a variable with one occurrence, so repeat until stable.
		do {
			size = current.size();
			// Every occurrence counts, so a variable used twice in one atom counts 2 and is bound.
			final Map<Variable, Integer> counts = new HashMap<Variable, Integer>();
			for (final QueryAtom atom : current) {
				for (final Object term : atom.getTerms()) {
					if (term instanceof Variable) counts.merge((Variable) term, 1, Integer::sum);
				}
			}
			bound.clear();
			for (final Map.Entry<Variable, Integer> e : counts.entrySet()) {
				// UNBOUND is never bound by its count, since each of its occurrences stands for a
				// different individual; a distinguished variable is bound even when it occurs
				// once.
				if (e.getKey().isDistinguished() || (e.getValue() > 1 && !e.getKey().equals(Variable.UNBOUND))) bound.add(e.getKey());
			}
			final Set<QueryAtom> normalized = new LinkedHashSet<QueryAtom>();
			for (final QueryAtom atom : current) {
				// Copy first, since getTerms returns the atom's own array.
				final Object[] terms = atom.getTerms().clone();
				for (int i = 0; i < terms.length; i++) {
					if (terms[i] instanceof Variable && !bound.contains(terms[i])) terms[i] = Variable.UNBOUND;
				}
				normalized.add(atom.withTerms(terms));
			}
			current = normalized;
		} while (current.size() != size);
		atomSet = current;
		// Atoms keep the first-seen order of the input, without duplicates.
		atoms = new ArrayList<QueryAtom>(current);
	}

	public List<QueryAtom> getAtoms() {
		return atoms;
	}

	public boolean isBound(final Variable v) {
		return bound.contains(v);
	}

	/**
	 * Atom order does not matter; the bound set is not compared.
	 */
	@Override
	public boolean equals(final Object other) {
		return other instanceof ConjunctiveQuery && atomSet.equals(((ConjunctiveQuery) other).atomSet);
	}

	@Override
	public int hashCode() {
		return atomSet.hashCode();
	}

	@Override
	public String toString() {
		return atoms.toString();
	}
}
