/*
 * Double dispatch over a query individual: a named individual or a variable.
 */
package com.clarkparsia.owlgres.query;

import com.clarkparsia.owlgres.DLLIndividual;

public interface QueryIndividualVisitor {

	void visit(DLLIndividual i);

	void visit(Variable v);
}
