/*
 * Immutable fact relating a subject to an object by a DLLBasicObjectRole. DLLKB's roleAtom puts an
 * inverse role into this form by swapping the two ends; accept dispatches to the visitor.
 */
package com.clarkparsia.owlgres.abox;

import com.clarkparsia.owlgres.DLLIndividual;
import com.clarkparsia.owlgres.role.DLLBasicObjectRole;

/**
 * The subject is related to the object by the role.
 */
public class DLLObjectRoleAssertion implements DLLABoxAssertion {

	private final DLLBasicObjectRole role;

	private final DLLIndividual subject;

	private final DLLIndividual object;

	public DLLObjectRoleAssertion(final DLLBasicObjectRole role, final DLLIndividual subject, final DLLIndividual object) {
		this.role = role;
		this.subject = subject;
		this.object = object;
	}

	public DLLBasicObjectRole getRole() {
		return role;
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
