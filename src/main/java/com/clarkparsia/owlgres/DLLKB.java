package com.clarkparsia.owlgres;

import com.clarkparsia.owlgres.abox.DLLABox;
import com.clarkparsia.owlgres.concept.DLLAtomic;
import com.clarkparsia.owlgres.concept.DLLBasicConcept;
import com.clarkparsia.owlgres.concept.DLLDataExistential;
import com.clarkparsia.owlgres.concept.DLLObjectExistential;
import com.clarkparsia.owlgres.query.AnnotationRoleAtom;
import com.clarkparsia.owlgres.query.AtomicAtom;
import com.clarkparsia.owlgres.query.ConjunctiveQuery;
import com.clarkparsia.owlgres.query.DataRoleAtom;
import com.clarkparsia.owlgres.query.ObjectRoleAtom;
import com.clarkparsia.owlgres.query.Query;
import com.clarkparsia.owlgres.query.QueryAtom;
import com.clarkparsia.owlgres.query.QueryIndividual;
import com.clarkparsia.owlgres.query.QueryLiteral;
import com.clarkparsia.owlgres.query.QueryResultSet;
import com.clarkparsia.owlgres.query.Variable;
import com.clarkparsia.owlgres.role.DLLBasicObjectRole;
import com.clarkparsia.owlgres.role.DLLDataRole;
import com.clarkparsia.owlgres.role.DLLInverseObjectRole;
import com.clarkparsia.owlgres.role.DLLObjectRole;
import com.clarkparsia.owlgres.store.impl.StoreBase;
import com.clarkparsia.owlgres.tbox.DLLTBox;
import com.clarkparsia.owlgres.util.TermFactory;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A DL-LiteR knowledge base: a TBox held in memory and an ABox kept in a store. A query is answered
 * by reformulating it with the TBox and evaluating the union of the reformulated queries over the
 * ABox in the store.
 */
public class DLLKB {

	private final StoreBase store;

	private final DLLABox abox = new DLLABox();

	/**
	 * This must be set before query or queryRewrite, because rewrite reads it for every concept,
	 * object role and data role atom.
	 */
	private DLLTBox tbox;

	public DLLKB(final StoreBase store) {
		this.store = store;
	}

	public DLLTBox getTBox() {
		return tbox;
	}

	public void setTBox(final DLLTBox tbox) {
		this.tbox = tbox;
	}

	public DLLABox getABox() {
		return abox;
	}

	/**
	 * The certain answers of the query.
	 */
	public QueryResultSet query(final Query query) {
		// The reformulated queries are stored on the query itself, and store.query then reads them
		// from there; each call recomputes them.
		reformulate(query);
		return store.query(query, query.getResultVars());
	}

	/**
	 * The SQL that gives the certain answers of the query.
	 */
	public String queryRewrite(final Query query) {
		reformulate(query);
		return store.queryRewrite(query, query.getResultVars());
	}

	/**
	 * Rewrites the query by the positive inclusions of the TBox and by unifying its atoms, until
	 * no new query comes out.
	 */
	private void reformulate(final Query query) {
		// The result set drops duplicate queries, and only queries new to it are queued, so the
		// same query is never expanded twice.
		final Set<ConjunctiveQuery> result = new LinkedHashSet<ConjunctiveQuery>();
		final Deque<ConjunctiveQuery> todo = new ArrayDeque<ConjunctiveQuery>();
		result.add(query.getQuery());
		todo.add(query.getQuery());
		while (!todo.isEmpty()) {
			// Polling from the head expands the queries breadth first.
			final List<QueryAtom> atoms = todo.poll().getAtoms();
			final List<ConjunctiveQuery> found = new ArrayList<ConjunctiveQuery>();
			for (int i = 0; i < atoms.size(); i++) {
				for (final QueryAtom rewritten : rewrite(atoms.get(i))) {
					// Each rewriting replaces only atom i, in a copy, so the polled query's atom
					// list is not changed.
					final List<QueryAtom> newAtoms = new ArrayList<QueryAtom>(atoms);
					newAtoms.set(i, rewritten);
					found.add(new ConjunctiveQuery(newAtoms));
				}
				// Each pair is tried once (j > i). Both atoms become the unified atom, matched by
				// identity, and the mgu is applied to every atom so that shared variables stay
				// consistent.
				for (int j = i + 1; j < atoms.size(); j++) {
					// A fresh map for each pair keeps bindings from one attempt out of the next.
					final Map<Variable, Object> mgu = new HashMap<Variable, Object>();
					final QueryAtom unified = unify(atoms.get(i), atoms.get(j), mgu);
					if (unified == null) continue;
					final List<QueryAtom> newAtoms = new ArrayList<QueryAtom>();
					for (final QueryAtom atom : atoms) {
						newAtoms.add(substitute((atom == atoms.get(i) || atom == atoms.get(j)) ? unified : atom, mgu));
					}
					found.add(new ConjunctiveQuery(newAtoms));
				}
			}
			for (final ConjunctiveQuery q : found) {
				if (result.add(q)) todo.add(q);
			}
		}
		query.setReformulatedQueries(result);
		// A variable annotation value may be a resource or a literal. For each query holding such
		// atoms, one copy is added with all of them in constant form; no copies mix the two forms.
		final Set<ConjunctiveQuery> constants = new LinkedHashSet<ConjunctiveQuery>();
		for (final ConjunctiveQuery q : result) {
			final List<QueryAtom> atoms = new ArrayList<QueryAtom>();
			boolean changed = false;
			for (final QueryAtom atom : q.getAtoms()) {
				if (atom instanceof AnnotationRoleAtom && ((AnnotationRoleAtom) atom).getObject() instanceof Variable) {
					final AnnotationRoleAtom a = (AnnotationRoleAtom) atom;
					atoms.add(new AnnotationRoleAtom(a.getRole(), a.getSubject(), a.getObject(), false));
					changed = true;
				} else {
					atoms.add(atom);
				}
			}
			if (changed) constants.add(new ConjunctiveQuery(atoms));
		}
		query.setConstantAnnotationRoleAtoms(constants);
	}

	/**
	 * The atoms that the inclusions of the TBox give for the atom, each of which entails it.
	 */
	private List<QueryAtom> rewrite(final QueryAtom atom) {
		final List<QueryAtom> result = new ArrayList<QueryAtom>();
		final Object[] t = atom.getTerms();
		if (atom instanceof AtomicAtom) {
			subConceptAtoms(((AtomicAtom) atom).getAtomic(), t[0], result);
		} else if (atom instanceof ObjectRoleAtom) {
			final DLLBasicObjectRole p = ((ObjectRoleAtom) atom).getRole();
			// With the object unbound, P(x, _) means x is in the existential over P, so the
			// subconcepts of that existential apply.
			if (Variable.UNBOUND.equals(t[1])) subConceptAtoms(TermFactory.existential(p), t[0], result);
			// The same holds for an unbound subject, through the existential over the inverse; x
			// is then the object term.
			if (Variable.UNBOUND.equals(t[0])) subConceptAtoms(TermFactory.existential(TermFactory.inverseOf(p)), t[1], result);
			for (final DLLObjectRole sub : DLLTBox.subsOf(tbox.getObjectRoleInclusions(), p)) {
				result.add(roleAtom(sub, t[0], t[1]));
			}
			// For example, supervises ⊑ hasAdvisor⁻ turns hasAdvisor(x, y) into supervises(y, x).
			for (final DLLObjectRole sub : DLLTBox.subsOf(tbox.getObjectRoleInclusions(), TermFactory.inverseOf(p))) {
				result.add(roleAtom(sub, t[1], t[0]));
			}
		} else if (atom instanceof DataRoleAtom) {
			final DLLDataRole u = ((DataRoleAtom) atom).getRole();
			if (Variable.UNBOUND.equals(t[1])) subConceptAtoms(TermFactory.existential(u), t[0], result);
			for (final DLLDataRole sub : DLLTBox.subsOf(tbox.getDataRoleInclusions(), u)) {
				// Data role atoms hold an individual first and a literal second.
				result.add(new DataRoleAtom(sub, (QueryIndividual) t[0], (QueryLiteral) t[1]));
			}
		}
		return result;
	}

	/**
	 * Adds, for each basic concept included in c, the atom saying that x is an instance of it.
	 */
	private void subConceptAtoms(final DLLBasicConcept c, final Object x, final List<QueryAtom> result) {
		// An atomic sub gives A(x). An existential sub gives a role atom whose other end is
		// unbound.
		for (final DLLBasicConcept sub : DLLTBox.subsOf(tbox.getConceptInclusions(), c)) {
			if (sub instanceof DLLAtomic) {
				result.add(new AtomicAtom((DLLAtomic) sub, (QueryIndividual) x));
			} else if (sub instanceof DLLObjectExistential) {
				// roleAtom turns an inverse existential into P(_, x).
				result.add(roleAtom(((DLLObjectExistential) sub).getRole(), x, Variable.UNBOUND));
			} else {
				// Anything that is neither atomic nor an object existential is taken to be a data
				// existential; a new DLLBasicConcept kind would fail this cast.
				result.add(new DataRoleAtom(((DLLDataExistential) sub).getRole(), (QueryIndividual) x, Variable.UNBOUND));
			}
		}
	}

	/**
	 * r(s, o) as an atom over a named role: an inverse role swaps the ends.
	 */
	private static ObjectRoleAtom roleAtom(final DLLObjectRole r, final Object s, final Object o) {
		// For example, teaches⁻(c, p) becomes teaches(p, c).
		if (r instanceof DLLInverseObjectRole) return new ObjectRoleAtom(((DLLInverseObjectRole) r).getBasicRole(), (QueryIndividual) o, (QueryIndividual) s);
		return new ObjectRoleAtom((DLLBasicObjectRole) r, (QueryIndividual) s, (QueryIndividual) o);
	}

	/**
	 * The most general atom that both atoms are instances of, recording in mgu the variables it
	 * binds; null when they don't unify. A distinguished variable is never bound, and an unbound
	 * variable takes the other term without a binding.
	 */
	private static QueryAtom unify(final QueryAtom a, final QueryAtom b, final Map<Variable, Object> mgu) {
		// Atoms of different classes or predicates never unify.
		if (a.getClass() != b.getClass() || !a.getPredicate().equals(b.getPredicate())) return null;
		final Object[] terms = new Object[a.getTerms().length];
		for (int k = 0; k < terms.length; k++) {
			// Resolving first lets bindings from earlier positions apply here. P(x, x) with P(y,
			// a) binds x to y and then y to a, giving P(y, a), which becomes P(a, a) after
			// substitute.
			final Object s = resolve(mgu, a.getTerms()[k]);
			final Object t = resolve(mgu, b.getTerms()[k]);
			if (s.equals(t) || Variable.UNBOUND.equals(t)) {
				terms[k] = s;
			} else if (Variable.UNBOUND.equals(s)) {
				terms[k] = t;
			} else if (s instanceof Variable && !((Variable) s).isDistinguished()) {
				mgu.put((Variable) s, t);
				terms[k] = t;
			} else if (t instanceof Variable && !((Variable) t).isDistinguished()) {
				mgu.put((Variable) t, s);
				terms[k] = s;
			} else {
				// This is reached for two different constants, for two different distinguished
				// variables, or for a distinguished variable against a constant.
				return null;
			}
		}
		// The result may still hold variables that were bound at later positions; the caller's
		// substitute resolves them.
		return a.withTerms(terms);
	}

	private static QueryAtom substitute(final QueryAtom atom, final Map<Variable, Object> mgu) {
		// The clone leaves the array returned by getTerms unchanged.
		final Object[] terms = atom.getTerms().clone();
		for (int k = 0; k < terms.length; k++) {
			terms[k] = resolve(mgu, terms[k]);
		}
		return atom.withTerms(terms);
	}

	private static Object resolve(final Map<Variable, Object> mgu, final Object term) {
		Object t = term;
		// Follows a chain of bindings such as x to y to a, down to its end.
		while (mgu.containsKey(t)) {
			t = mgu.get(t);
		}
		return t;
	}
}
