package com.clarkparsia.owlgres.store;

import com.clarkparsia.owlgres.DLLKB;
import com.clarkparsia.owlgres.tbox.DLLTBox;

/**
 * A DL-Lite knowledge base kept in a relational database.
 */
public interface Store {

	/** Writes the TBox to the store and makes it the TBox of the knowledge base. */
	void load(DLLTBox tbox);

	/** Reads the TBox from the store. */
	void read();

	/** Drops the relations of the store and creates them empty. */
	void format();

	/**
	 * The knowledge base kept in this store.
	 */
	DLLKB getKB();

	/**
	 * Runs one SQL statement against the store's database.
	 */
	void execute(String sql);

	/** Removes the ABox and the TBox from the store. */
	void clear();

	void close();
}
