/*
 * Provides an embedded Derby store connection: it opens a JDBC connection to a local database that
 * is created on first use, builds the TBox and ABox tables, and adds assertion rows while skipping
 * exact duplicates. Each add method runs a SELECT on the same key columns and issues the INSERT
 * only when nothing matched, so its return value tells the caller whether a row was written.
 * connect must run before any add or create method, since they all use the inherited connection.
 * close shuts the embedded database down rather than only releasing the connection.
 */
package com.clarkparsia.owlgres.store.connection.impl;

import com.clarkparsia.owlgres.store.DatabaseType;

import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class StoreConnectionDerby extends StoreConnectionBase {

	/**
	 * Field initializers run after the superclass constructor returns, so db here is the value
	 * that constructor left. Only db goes into the URL, and create=true makes Derby create the
	 * database when it does not exist yet.
	 */
	private String url = "jdbc:derby:" + db + ";create=true";
	private String driverClassName = "org.apache.derby.jdbc.EmbeddedDriver";
	
	public StoreConnectionDerby(String host, String db, String user, String password) {
		super(host, db, user, password);
	}

	@Override
	public void connect() {
		 try {
			 // Loading the driver class registers it with DriverManager, so the jdbc:derby URL can
			 // be resolved on the next line.
			 Class.forName(driverClassName);
			 // A missing driver and a failed connection are both rethrown unchecked, so callers
			 // see a RuntimeException carrying the original cause.
			 connection = DriverManager.getConnection(url);
		 } catch (SQLException e) {
		     throw new RuntimeException(e);
		 } catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * @inheritDoc
	 */
	@Override
	public DatabaseType getDatabaseType() {
		return DatabaseType.Derby;
	}

	/**
	 * @inheritDoc
	 */
	@Override
	public String getUrl() {
		return url;
	}

	/**
	 * @inheritDoc
	 */
	@Override
	public String getDriverClassName() {
		return driverClassName;
	}

	/**
	 * @inheritDoc
	 */
	@Override
	public int addConceptAssertion(Integer conceptId, Integer individualId) {
		// The duplicate check and the insert share the same two key columns. With concept 5 and
		// individual 9, a first call inserts and returns 1; a second call finds the row and
		// returns 0 without writing.
		String selSql = "SELECT individual FROM concept_assertion WHERE concept = ? AND individual = ?";
		String insSql = "INSERT INTO concept_assertion (concept, individual) VALUES (?,?)";
		// Try-with-resources closes both statements, which also closes the ResultSet of selStmt. A
		// null conceptId or individualId fails with a NullPointerException when it is unboxed for
		// setInt.
		try (PreparedStatement selStmt = connection.prepareStatement(selSql); PreparedStatement insStmt = connection.prepareStatement(insSql)) {
			selStmt.setInt(1, conceptId);
			selStmt.setInt(2, individualId);
			ResultSet selRset = selStmt.executeQuery();
			if (selRset.next()) {
				return 0;
			}
			
			insStmt.setInt(1, conceptId);
			insStmt.setInt(2, individualId);
			// executeUpdate returns the inserted row count, which is 1 for this single-row INSERT.
			return insStmt.executeUpdate();
		} catch (SQLException e) {
			throw new RuntimeException(e);
		} 
	}

	/**
	 * @inheritDoc
	 */
	@Override
	public int addObjectRoleAssertion(Integer roleId, Integer aId, Integer bId) {
		// A row counts as a duplicate only when role, a and b all match, so (role 2, a 1, b 3) and
		// (role 2, a 3, b 1) are stored as two rows.
		String selSql = "SELECT object_role FROM object_role_assertion WHERE object_role = ? AND a = ? AND b = ?";
		String insSql = "INSERT INTO object_role_assertion (object_role, a, b) VALUES (?,?,?)";
		try (PreparedStatement selStmt = connection.prepareStatement(selSql); PreparedStatement insStmt = connection.prepareStatement(insSql)) {
			selStmt.setInt(1, roleId);
			selStmt.setInt(2, aId);
			selStmt.setInt(3, bId);
			ResultSet selRset = selStmt.executeQuery();
			if (selRset.next()) {
				return 0;
			}
			
			insStmt.setInt(1, roleId);
			insStmt.setInt(2, aId);
			insStmt.setInt(3, bId);
			return insStmt.executeUpdate();
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * @inheritDoc
	 */
	@Override
	public int addDataRoleAssertion(Integer roleId, Integer aId, String value, String datatype, String language) {
		// The check covers all five columns, so the same value with a different datatype or
		// language is inserted as a new row. Because SQL = never matches NULL, a null string never
		// finds an existing row.
		String selSql = "SELECT data_role FROM data_role_assertion WHERE data_role = ? AND individual = ? AND value = ? AND datatype = ? AND language = ?";
		String insSql = "INSERT INTO data_role_assertion (data_role, individual, value, datatype, language) VALUES (?,?,?,?,?)";
		try (PreparedStatement selStmt = connection.prepareStatement(selSql); PreparedStatement insStmt = connection.prepareStatement(insSql)) {
			selStmt.setInt(1, roleId);
			selStmt.setInt(2, aId);
			selStmt.setString(3, value);
			selStmt.setString(4, datatype);
			selStmt.setString(5, language);
			ResultSet selRset = selStmt.executeQuery();
			if (selRset.next()) {
				return 0;
			}
			
			insStmt.setInt(1, roleId);
			insStmt.setInt(2, aId);
			insStmt.setString(3, value);
			insStmt.setString(4, datatype);
			insStmt.setString(5, language);
			return insStmt.executeUpdate();
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * @inheritDoc
	 */
	@Override
	public int addObjectAnnotationAssertion(Integer roleId, Integer aId, Integer bId) {
		// Uses the same check-then-insert as the object role case, against annotation_to_resource.
		String selSql = "SELECT annotation_role FROM annotation_to_resource WHERE annotation_role = ? AND a = ? AND b = ?";
		String insSql = "INSERT INTO annotation_to_resource (annotation_role, a, b) VALUES (?,?,?)";
		try (PreparedStatement selStmt = connection.prepareStatement(selSql); PreparedStatement insStmt = connection.prepareStatement(insSql)) {
			selStmt.setInt(1, roleId);
			selStmt.setInt(2, aId);
			selStmt.setInt(3, bId);
			ResultSet selRset = selStmt.executeQuery();
			if (selRset.next()) {
				return 0;
			}
			
			insStmt.setInt(1, roleId);
			insStmt.setInt(2, aId);
			insStmt.setInt(3, bId);
			return insStmt.executeUpdate();
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * @inheritDoc
	 */
	@Override
	public int addConstantAnnotationAssertion(Integer roleId, Integer aId, String value, String datatype, String language) {
		// Mirrors the data role case against annotation_to_literal, matching on all five columns.
		String selSql = "SELECT annotation_role FROM annotation_to_literal WHERE annotation_role = ? AND individual = ? AND value = ? AND datatype = ? AND language = ?";
		String insSql = "INSERT INTO annotation_to_literal (annotation_role, individual, value, datatype, language) VALUES (?,?,?,?,?)";
		try (PreparedStatement selStmt = connection.prepareStatement(selSql); PreparedStatement insStmt = connection.prepareStatement(insSql)) {
			selStmt.setInt(1, roleId);
			selStmt.setInt(2, aId);
			selStmt.setString(3, value);
			selStmt.setString(4, datatype);
			selStmt.setString(5, language);
			ResultSet selRset = selStmt.executeQuery();
			if (selRset.next()) {
				return 0;
			}
			
			insStmt.setInt(1, roleId);
			insStmt.setInt(2, aId);
			insStmt.setString(3, value);
			insStmt.setString(4, datatype);
			insStmt.setString(5, language);
			return insStmt.executeUpdate();
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * @inheritDoc
	 */
	@Override
	public void createTBoxRelations() {
		execute("CREATE TABLE tbox_name (id INTEGER NOT NULL, type SMALLINT NOT NULL, auxiliary SMALLINT NOT NULL, frequency INTEGER NOT NULL, name VARCHAR(4096) NOT NULL)");
		
		execute("CREATE TABLE tbox_concept_inclusion (sub INTEGER NOT NULL, super INTEGER NOT NULL, positive SMALLINT NOT NULL)");
		
		execute("CREATE TABLE tbox_data_role_inclusion (sub INTEGER NOT NULL, super INTEGER NOT NULL)");
		
		execute("CREATE TABLE tbox_object_role_inclusion (sub INTEGER NOT NULL, super INTEGER NOT NULL)");
	}

	/**
	 * @inheritDoc
	 */
	@Override
	public void createABoxRelations() {
		execute("CREATE TABLE individual_name (id INTEGER NOT NULL, name VARCHAR(4096) NOT NULL)");
		
		// The assertion tables have NOT NULL constraints but no keys, so the SELECT checks in the
		// add methods are what keep rows from repeating.
		execute("CREATE TABLE concept_assertion (concept INTEGER NOT NULL, individual INTEGER NOT NULL)");
		
		execute("CREATE TABLE object_role_assertion (object_role INTEGER NOT NULL, a INTEGER NOT NULL, b INTEGER NOT NULL)");
		
		// value is limited to 4096 characters, datatype to 255 and language to 10. Because of NOT
		// NULL, an absent language must still be passed as a non-null string.
		execute("CREATE TABLE data_role_assertion (data_role INTEGER NOT NULL, individual INTEGER NOT NULL, value VARCHAR(4096) NOT NULL, datatype VARCHAR(255) NOT NULL, language VARCHAR(10) NOT NULL)");
		
		execute("CREATE TABLE annotation_to_resource (annotation_role INTEGER NOT NULL, a INTEGER NOT NULL, b INTEGER NOT NULL)");
		
		execute("CREATE TABLE annotation_to_literal (annotation_role INTEGER NOT NULL, individual INTEGER NOT NULL, value VARCHAR(4096) NOT NULL, datatype VARCHAR(255) NOT NULL, language VARCHAR(10) NOT NULL)");
	}
	
	/**
	 * Uppercases the relation name before dropping it.
	 */
	@Override
	public void dropIfExists(String relation) {
		// Derby stores unquoted identifiers in upper case, so the name is normalized before the
		// inherited drop logic sees it.
		super.dropIfExists(relation.toUpperCase());
	}
	
	/**
	 * Shuts down the embedded Derby database; the SQL states XJ015 and 08006 count as a successful shutdown.
	 */
	@Override
	public void close() {
		boolean success = false;
		try {	
			// A Derby shutdown request reports its outcome only by throwing SQLException. If the
			// call returns normally, success stays false and the method ends in the failure below.
			DriverManager.getConnection("jdbc:derby:" + db + ";shutdown=true");
		} catch (SQLException se) {
			String state = se.getSQLState();
			// Without a SQL state the cause cannot be classified, so it is rethrown with the
			// original exception attached.
			if (state == null) {
				throw new RuntimeException("Database shutdown failed: ", se);
			}
		    // XJ015 is Derby's state for a full engine shutdown, and 08006 is its state for
		    // shutting down a single database, which is what this db-specific URL requests. Any
		    // other state falls through to the failure.
		    if (state.equals("XJ015")) {
		    	// we got the expected exception
		    	success = true;
		    } else if (state.equals("08006")) {
		    	success = true;
		    }
		}
		if (!success) {
			throw new RuntimeException("Database shutdown failed");
		}
	}
}
