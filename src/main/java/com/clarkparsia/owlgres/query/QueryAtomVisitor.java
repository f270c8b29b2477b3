/*
 * One visit method for each atom kind, reached through QueryAtom.accept.
 */
package com.clarkparsia.owlgres.query;

public interface QueryAtomVisitor {

	void visit(AtomicAtom a);

	void visit(ObjectRoleAtom a);

	void visit(DataRoleAtom a);

	void visit(AnnotationRoleAtom a);

	void visit(NegatedAtom a);
}
