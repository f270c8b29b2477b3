/*
 * Existential over an object role or its inverse. Its name wraps the role's toString, and DLLTerm
 * compares by that name, so two such existentials are equal when their role texts match.
 */
package com.clarkparsia.owlgres.concept;

import com.clarkparsia.owlgres.DLLTerm;
import com.clarkparsia.owlgres.role.DLLObjectRole;

/**
 * The existential over an object role, or over its inverse.
 */
public class DLLObjectExistential extends DLLTerm implements DLLBasicConcept {

	private final DLLObjectRole role;

	public DLLObjectExistential(final DLLObjectRole role) {
		super("some(" + role + ")");
		this.role = role;
	}

	public DLLObjectRole getRole() {
		return role;
	}

	@Override
	public void accept(final DLLBasicConceptVisitor visitor) {
		visitor.visit(this);
	}
}
