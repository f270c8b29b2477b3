/*
 * Double dispatch over an object role: named or inverse.
 */
package com.clarkparsia.owlgres.role;

public interface DLLObjectRoleVisitor {

	void visit(DLLBasicObjectRole r);

	void visit(DLLInverseObjectRole r);
}
