/*
 * A named object role; accept dispatches to the visitor's named-role case, and
 * DLLInverseObjectRole wraps it.
 */
package com.clarkparsia.owlgres.role;

import com.clarkparsia.owlgres.DLLTerm;

public class DLLBasicObjectRole extends DLLTerm implements DLLObjectRole {

	public DLLBasicObjectRole(final String name) {
		super(name);
	}

	@Override
	public void accept(final DLLObjectRoleVisitor visitor) {
		visitor.visit(this);
	}
}
