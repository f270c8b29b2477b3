package com.clarkparsia.owlgres.store.connection;

/**
 * A connection whose assertions carry, beside the asserted individuals, their canonical
 * individuals: the least id among the individuals that they are the same as.
 */
public interface StoreConnectionSameAs extends StoreConnection {

	int addConceptAssertion(Integer conceptId, Integer aId, Integer caId);

	int addObjectRoleAssertion(Integer roleId, Integer aId, Integer bId, Integer caId, Integer cbId);

	int addDataRoleAssertion(Integer roleId, Integer aId, Integer caId, String value, String datatype, String language);

	/**
	 * Records that the two individuals are the same; returns 1 when new and 0 when already there.
	 */
	int addSameIndividualAssertion(Integer aId, Integer bId);
}
