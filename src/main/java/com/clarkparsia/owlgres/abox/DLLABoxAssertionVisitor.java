/*
 * Receives each kind of ABox assertion through its own visit overload, one per assertion class.
 */
package com.clarkparsia.owlgres.abox;

public interface DLLABoxAssertionVisitor {

	void visit(DLLConceptAssertion a);

	void visit(DLLObjectRoleAssertion a);

	void visit(DLLDataRoleAssertion a);

	void visit(DLLAnnotationAssertion a);

	void visit(DLLSameIndividualAssertion a);
}
