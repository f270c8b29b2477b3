/*
 * Dispatches on the three basic concept kinds, one overload each.
 */
package com.clarkparsia.owlgres.concept;

public interface DLLBasicConceptVisitor {

	void visit(DLLAtomic c);

	void visit(DLLObjectExistential c);

	void visit(DLLDataExistential c);
}
