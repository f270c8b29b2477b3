package edu.pelvolix.ps;

/**
 * Shared names used to build tables, views and update atoms. The "-" string serves as both the
 * complement marker and the subtraction-update marker.
 */
public class ConstantsDSR {

	// atribute name for tables
	public final static String TABLE_ATTRIBUTE_NAME = "att";

	// the strategy to be implemented
	public final static String STRATEGY_SEQ = "SEQ";
	public final static String STRATEGY_CLARK_COMP = "CLA";

	// naming conventions
	public final static String SQL_BASE_VIEW_NAME = "mor_";
	public final static String SQL_BASE_ADD_NAME = "add_";
	public final static String SQL_RECURSION_POSTFIX_R = "_recu";
	public final static String SQL_RECURSION_POSTFIX_B = "_base";

	// common
	public final static String ONTO_COMPLEMENT = "-";

	// naming conventions for updates
	public final static String ONTO_ATOM_UPDATE_ADD = "+";
	public final static String ONTO_ATOM_UPDATE_SUBS = "-";

	// internal predicate name for query view.
	public final static String ONTO_VIEW_QUERY_NAME = "DLQ";

}
