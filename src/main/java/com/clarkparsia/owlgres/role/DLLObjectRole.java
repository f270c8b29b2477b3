package com.clarkparsia.owlgres.role;

/**
 * An object role: a named role or the inverse of one.
 */
public interface DLLObjectRole {

	/**
	 * Lets callers tell a named role from an inverse through the visitor.
	 */
	void accept(DLLObjectRoleVisitor visitor);
}
