/*
 * Immutable fact that two individual names denote one individual. No equals is defined, so two
 * assertions of the same pair are distinct objects.
 */
package com.clarkparsia.owlgres.abox;

import com.clarkparsia.owlgres.DLLIndividual;

/**
 * The subject and the object are the same individual.
 */
public class DLLSameIndividualAssertion implements DLLABoxAssertion {

	private final DLLIndividual subject;

	private final DLLIndividual object;

	public DLLSameIndividualAssertion(final DLLIndividual subject, final DLLIndividual object) {
		this.subject = subject;
		this.object = object;
	}

	public DLLIndividual getSubject() {
		return subject;
	}

	public DLLIndividual getObject() {
		return object;
	}

	@Override
	public void accept(final DLLABoxAssertionVisitor visitor) {
		visitor.visit(this);
	}
}
