package com.clarkparsia.owlgres.query;

import java.util.ArrayList;

/**
 * The answers of a query: one row a tuple, its values in the order of the result variables.
 */
public class QueryResultSet extends ArrayList<String[]> {

	/**
	 * Fixed version id for the serialized form inherited from ArrayList.
	 */
	private static final long serialVersionUID = 1L;
}
