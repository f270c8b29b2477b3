package com.clarkparsia.owlgres.query;

/**
 * What may stand for a value in a data role atom: a literal or a variable.
 */
public interface QueryLiteral {

	/**
	 * Dispatches to the visitor method for the literal's kind or a variable.
	 */
	void accept(QueryLiteralVisitor visitor);
}
