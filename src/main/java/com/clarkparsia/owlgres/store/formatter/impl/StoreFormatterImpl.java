/*
 * Formats a store through its connection. It first drops every relation listed by relations() that
 * exists, then has the connection create the TBox and ABox relations afresh. A subclass extends
 * relations() to drop further tables.
 */
package com.clarkparsia.owlgres.store.formatter.impl;

import com.clarkparsia.owlgres.store.StoreFormatter;
import com.clarkparsia.owlgres.store.connection.StoreConnection;
import com.clarkparsia.owlgres.store.connection.impl.StoreConnectionBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Formats a store: drops its TBox and ABox relations where they exist and creates them empty.
 */
public class StoreFormatterImpl implements StoreFormatter {

	protected final StoreConnection connection;

	public StoreFormatterImpl(final StoreConnection connection) {
		this.connection = connection;
	}

	@Override
	public void format() {
		for (final String relation : relations()) {
			connection.dropIfExists(relation);
		}
		connection.createTBoxRelations();
		connection.createABoxRelations();
	}

	protected List<String> relations() {
		// Copied into an ArrayList because Arrays.asList is fixed-size, so overriding subclasses
		// can append without touching the shared arrays.
		final List<String> relations = new ArrayList<String>(Arrays.asList(StoreConnectionBase.TBOX_RELATIONS));
		relations.addAll(Arrays.asList(StoreConnectionBase.ABOX_RELATIONS));
		return relations;
	}
}
