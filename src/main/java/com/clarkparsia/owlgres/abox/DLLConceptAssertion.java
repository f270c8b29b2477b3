/*
 * Immutable fact that an individual belongs to a concept. Only a DLLAtomic is accepted, so an
 * existential concept cannot be asserted directly; accept dispatches to the visitor.
 */
package com.clarkparsia.owlgres.abox;

import com.clarkparsia.owlgres.DLLIndividual;
import com.clarkparsia.owlgres.concept.DLLAtomic;

/**
 * The individual is an instance of the concept.
 */
public class DLLConceptAssertion implements DLLABoxAssertion {

	private final DLLAtomic concept;

	private final DLLIndividual individual;

	public DLLConceptAssertion(final DLLAtomic concept, final DLLIndividual individual) {
		this.concept = concept;
		this.individual = individual;
	}

	public DLLAtomic getConcept() {
		return concept;
	}

	public DLLIndividual getIndividual() {
		return individual;
	}

	@Override
	public void accept(final DLLABoxAssertionVisitor visitor) {
		visitor.visit(this);
	}
}
