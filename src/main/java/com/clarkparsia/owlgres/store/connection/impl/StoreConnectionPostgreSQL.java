package com.clarkparsia.owlgres.store.connection.impl;

/**
 * A store connection to PostgreSQL: jdbc:postgresql://host/db, as user with password.
 */
public class StoreConnectionPostgreSQL extends StoreConnectionBase {

	public StoreConnectionPostgreSQL(final String host, final String db, final String user, final String password) {
		// Adds nothing; StoreConnectionBase already holds the PostgreSQL URL, driver and SQL.
		super(host, db, user, password);
	}
}
