/*
 * Double dispatch over the three kinds of annotation value: individual, literal or variable.
 */
package com.clarkparsia.owlgres.query;

import com.clarkparsia.owlgres.DLLAnnotationIndividual;
import com.clarkparsia.owlgres.DLLAnnotationLiteral;

public interface QueryAnnotationVisitor {

	void visit(DLLAnnotationIndividual i);

	void visit(DLLAnnotationLiteral l);

	void visit(Variable v);
}
