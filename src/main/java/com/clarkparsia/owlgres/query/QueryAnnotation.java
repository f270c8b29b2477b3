package com.clarkparsia.owlgres.query;

/**
 * What may stand for the value of an annotation: an individual, a literal or a variable.
 */
public interface QueryAnnotation {

	/**
	 * Dispatches to the visitor method for the value's own kind.
	 */
	void accept(QueryAnnotationVisitor visitor);
}
