/*
 * Immutable fact pairing an individual with a literal value through a data role. The value may be
 * plain or typed, as in LoadOntology's xsd:int age; accept dispatches to the visitor.
 */
package com.clarkparsia.owlgres.abox;

import com.clarkparsia.owlgres.DLLIndividual;
import com.clarkparsia.owlgres.DLLLiteral;
import com.clarkparsia.owlgres.role.DLLDataRole;

/**
 * The individual has the value for the data role.
 */
public class DLLDataRoleAssertion implements DLLABoxAssertion {

	private final DLLDataRole role;

	private final DLLIndividual individual;

	private final DLLLiteral value;

	public DLLDataRoleAssertion(final DLLDataRole role, final DLLIndividual individual, final DLLLiteral value) {
		this.role = role;
		this.individual = individual;
		this.value = value;
	}

	public DLLDataRole getRole() {
		return role;
	}

	public DLLIndividual getIndividual() {
		return individual;
	}

	public DLLLiteral getValue() {
		return value;
	}

	@Override
	public void accept(final DLLABoxAssertionVisitor visitor) {
		visitor.visit(this);
	}
}
