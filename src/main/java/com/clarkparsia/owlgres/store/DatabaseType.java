/*
 * The databases a store connection can report through getDatabaseType.
 */
package com.clarkparsia.owlgres.store;

public enum DatabaseType {
	Derby, PostgreSQL
}
