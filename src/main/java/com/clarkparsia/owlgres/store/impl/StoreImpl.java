package com.clarkparsia.owlgres.store.impl;

import com.clarkparsia.owlgres.store.connection.StoreConnection;

/**
 * The store over a connection: PostgreSQL, Derby, or Derby with sameAs.
 */
public class StoreImpl extends StoreBase {

	/**
	 * All behaviour comes from StoreBase. The connection passed in decides which database backs
	 * the store.
	 */
	public StoreImpl(final StoreConnection storeConnection) {
		super(storeConnection);
	}
}
