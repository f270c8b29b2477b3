package com.clarkparsia.owlgres.store;

/**
 * Formatting loses every assertion and the TBox held in the store.
 */
public interface StoreFormatter {

	/** Drops the relations of the store where they exist and creates them empty. */
	void format();
}
