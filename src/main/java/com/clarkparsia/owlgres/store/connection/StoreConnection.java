package com.clarkparsia.owlgres.store.connection;

import com.clarkparsia.owlgres.query.Query;
import com.clarkparsia.owlgres.query.QueryResultSet;
import com.clarkparsia.owlgres.query.Variable;
import com.clarkparsia.owlgres.store.DatabaseType;
import com.clarkparsia.owlgres.store.Store;
import com.clarkparsia.owlgres.store.StoreFormatter;
import com.clarkparsia.owlgres.store.impl.ABoxAdditionProcessor;
import com.clarkparsia.owlgres.store.impl.StoreBase;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;

/**
 * The JDBC connection of a store. The add methods insert one assertion over ids and return 1, or
 * 0 when the assertion is there already.
 */
public interface StoreConnection {

	/**
	 * Must run before any other method that reaches the database.
	 */
	void connect();

	DatabaseType getDatabaseType();

	StoreFormatter getStoreFormatter();

	ABoxAdditionProcessor getABoxAdditionProcessor();

	void execute(String sql);

	PreparedStatement prepareStatement(String sql) throws SQLException;

	Statement createStatement() throws SQLException;

	/**
	 * Runs the SQL that queryRewrite gives and returns its rows as strings.
	 */
	QueryResultSet query(Query query, Collection<Variable> resultVars, Store store);

	String queryRewrite(Query query, Collection<Variable> resultVars, Store store);

	/** Adds the assertion counts of the TBox's statistics handler to tbox_name.frequency and clears them. */
	void updateStatistics(StoreBase store);

	void createTBoxRelations();

	void createABoxRelations();

	/**
	 * Does nothing when the database has no relation of that name.
	 */
	void dropIfExists(String relation);

	void clearTBox();

	void clearABox();

	/**
	 * Counts the rows of the assertion relations only; individual names are not counted.
	 */
	long sizeABox();

	void close();

	int addConceptAssertion(Integer conceptId, Integer individualId);

	int addObjectRoleAssertion(Integer roleId, Integer aId, Integer bId);

	int addDataRoleAssertion(Integer roleId, Integer aId, String value, String datatype, String language);

	int addObjectAnnotationAssertion(Integer roleId, Integer aId, Integer bId);

	int addConstantAnnotationAssertion(Integer roleId, Integer aId, String value, String datatype, String language);
}
