package com.clarkparsia.owlgres.query;

import java.util.Arrays;

/**
 * An atom of a conjunctive query: a predicate (a concept or a role) over terms. Atoms are equal
 * when they are of the same kind with equal predicates and terms.
 */
public abstract class QueryAtom {

	protected final Object predicate;

	protected final Object[] terms;

	protected QueryAtom(final Object predicate, final Object... terms) {
		this.predicate = predicate;
		// The array is kept, not copied; changing it would change the equality and hash of an atom
		// already in a set.
		this.terms = terms;
	}

	public Object getPredicate() {
		return predicate;
	}

	public Object[] getTerms() {
		return terms;
	}

	/**
	 * The atom of the same kind and predicate over the given terms.
	 */
	public abstract QueryAtom withTerms(Object[] newTerms);

	public abstract void accept(QueryAtomVisitor visitor);

	@Override
	public boolean equals(final Object other) {
		// Classes must match exactly, so a NegatedAtom never equals the atom it negates.
		if (other == null || other.getClass() != getClass()) return false;
		final QueryAtom atom = (QueryAtom) other;
		return predicate.equals(atom.predicate) && Arrays.equals(terms, atom.terms);
	}

	@Override
	public int hashCode() {
		return 31 * predicate.hashCode() + Arrays.hashCode(terms);
	}

	@Override
	public String toString() {
		return predicate + Arrays.toString(terms);
	}
}
