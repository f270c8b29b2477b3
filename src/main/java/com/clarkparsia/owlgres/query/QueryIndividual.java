package com.clarkparsia.owlgres.query;

/**
 * What may stand for an individual in a query atom: a named individual or a variable.
 */
public interface QueryIndividual {

	/**
	 * Dispatches to the visitor method for a named individual or a variable.
	 */
	void accept(QueryIndividualVisitor visitor);
}
