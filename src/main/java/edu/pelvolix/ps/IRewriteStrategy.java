/*
 * Two-step evaluation: executeEDB builds views over the facts, then executeIDB evaluates rules and
 * returns the results.
 */
package edu.pelvolix.ps;

public interface IRewriteStrategy {

	void executeEDB(IStoreConnection connection, boolean keepViews, boolean silent);

	IQueryResult[] executeIDB(IStoreConnection connection, boolean keepViews, boolean silent);

}
