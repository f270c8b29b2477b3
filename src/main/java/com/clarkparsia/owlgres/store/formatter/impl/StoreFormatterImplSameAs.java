/*
 * Adds same_as to the relations that format drops, after the TBox and ABox ones.
 */
package com.clarkparsia.owlgres.store.formatter.impl;

import com.clarkparsia.owlgres.store.connection.StoreConnection;

import java.util.List;

/**
 * Formats a sameAs store, whose relations include same_as.
 */
public class StoreFormatterImplSameAs extends StoreFormatterImpl {

	public StoreFormatterImplSameAs(final StoreConnection connection) {
		super(connection);
	}

	@Override
	protected List<String> relations() {
		// super.relations() returns a modifiable list, so appending to it is allowed.
		final List<String> relations = super.relations();
		relations.add("same_as");
		return relations;
	}
}
