/*
 * Models the concept atom A(i) over a single term. The getters cast the shared predicate and term
 * back to their types, and withTerms rebuilds the atom around a new individual.
 */
package com.clarkparsia.owlgres.query;

import com.clarkparsia.owlgres.concept.DLLAtomic;

/**
 * A(i): the individual is an instance of the atomic concept.
 */
public class AtomicAtom extends QueryAtom {

	public AtomicAtom(final DLLAtomic atomic, final QueryIndividual individual) {
		super(atomic, individual);
	}

	public DLLAtomic getAtomic() {
		return (DLLAtomic) predicate;
	}

	public QueryIndividual getIndividual() {
		return (QueryIndividual) terms[0];
	}

	@Override
	public QueryAtom withTerms(final Object[] newTerms) {
		// Only newTerms[0] is read, and it must be a QueryIndividual or the cast throws.
		return new AtomicAtom(getAtomic(), (QueryIndividual) newTerms[0]);
	}

	@Override
	public void accept(final QueryAtomVisitor visitor) {
		visitor.visit(this);
	}
}
