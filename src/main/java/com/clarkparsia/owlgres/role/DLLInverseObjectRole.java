/*
 * The inverse of a named object role. Its name is "inv(" plus the wrapped role's string form plus
 * ")", and accept dispatches to the visitor's inverse case.
 */
package com.clarkparsia.owlgres.role;

import com.clarkparsia.owlgres.DLLTerm;

public class DLLInverseObjectRole extends DLLTerm implements DLLObjectRole {

	private final DLLBasicObjectRole basicRole;

	public DLLInverseObjectRole(final DLLBasicObjectRole basicRole) {
		super("inv(" + basicRole + ")");
		this.basicRole = basicRole;
	}

	public DLLBasicObjectRole getBasicRole() {
		return basicRole;
	}

	@Override
	public void accept(final DLLObjectRoleVisitor visitor) {
		visitor.visit(this);
	}
}
