/*
 * Contract for a query result that prints itself, honouring a silent flag.
 */
package edu.pelvolix.ps;

public interface IQueryResult {
	
	void printOut(boolean silent);

}
