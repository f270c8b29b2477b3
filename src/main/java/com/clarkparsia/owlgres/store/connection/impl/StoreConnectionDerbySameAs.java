/*
 * Extends the Derby connection to keep both an asserted id and a canonical id for each individual,
 * so that individuals declared the same can be resolved to one representative. The constructor
 * swaps in same-as aware formatter and addition processor objects, and query building goes through
 * SQLQueryBuilderSameAs. The add methods write the extra canonical columns, and a new same_as
 * table records pairs. Duplicate checks look only at asserted ids, so the canonical id stored with
 * a row is the one given on its first insertion.
 */
package com.clarkparsia.owlgres.store.connection.impl;

import com.clarkparsia.owlgres.query.Query;
import com.clarkparsia.owlgres.query.Variable;
import com.clarkparsia.owlgres.store.Store;
import com.clarkparsia.owlgres.store.connection.StoreConnectionSameAs;
import com.clarkparsia.owlgres.store.formatter.impl.StoreFormatterImplSameAs;
import com.clarkparsia.owlgres.store.impl.ABoxAdditionProcessorSameAs;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class StoreConnectionDerbySameAs extends StoreConnectionDerby implements StoreConnectionSameAs {
	
	public static final Log log = LogFactory.getLog(StoreConnectionDerbySameAs.class);
	
	public StoreConnectionDerbySameAs(String host, String db, String user, String password) {
		super(host, db, user, password);
		
		// These assignments run after the Derby constructor has finished, replacing whatever
		// formatter and addition processor it set up with their same-as variants.
		formatter = new StoreFormatterImplSameAs(this);
		
		additionProcessor = new ABoxAdditionProcessorSameAs();
	}
	
	/**
	 * @inheritDoc
	 */
	@Override
	public SQLQueryBuilder getSQLQueryBuilder(Query query, Collection<Variable> resultVars, Store store) {
		// Each call builds a fresh builder for the given query, result variables and store.
		return new SQLQueryBuilderSameAs(query, resultVars, store);
	}

	/**
	 * @inheritDoc
	 */
	@Override
	public int addConceptAssertion(Integer conceptId, Integer aId, Integer caId) {
		// The check uses only the concept and the asserted individual. After (concept 4, asserted
		// 7, canonical 7), a later call with (4, 7, 2) returns 0, and the stored canonical id
		// stays 7.
		String selSql = "SELECT asserted_individual FROM concept_assertion WHERE concept = ? AND asserted_individual = ?";
		String insSql = "INSERT INTO concept_assertion (concept, asserted_individual, canonical_individual) VALUES (?,?,?)";
		try (PreparedStatement selStmt = connection.prepareStatement(selSql); PreparedStatement insStmt = connection.prepareStatement(insSql)) {
			selStmt.setInt(1, conceptId);
			selStmt.setInt(2, aId);
			ResultSet selRset = selStmt.executeQuery();
			if (selRset.next()) {
				return 0;
			}
			
			insStmt.setInt(1, conceptId);
			insStmt.setInt(2, aId);
			// caId is unboxed only on this path, so a null caId fails with a NullPointerException
			// only when the row is new.
			insStmt.setInt(3, caId);
			return insStmt.executeUpdate();
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * @inheritDoc
	 */
	@Override
	public int addObjectRoleAssertion(Integer roleId, Integer aId, Integer bId, Integer caId, Integer cbId) {
		// Canonical ids are left out of the match, so an assertion whose endpoints were later
		// given new canonical ids is not inserted again.
		String selSql = "SELECT object_role FROM object_role_assertion WHERE object_role = ? AND asserted_a = ? AND asserted_b = ?";
		String insSql = "INSERT INTO object_role_assertion (object_role, asserted_a, asserted_b, canonical_a, canonical_b) VALUES (?,?,?,?,?)";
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
			insStmt.setInt(4, caId);
			insStmt.setInt(5, cbId);
			return insStmt.executeUpdate();
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * @inheritDoc
	 */
	@Override
	public int addDataRoleAssertion(Integer roleId, Integer aId, Integer caId, String value, String datatype, String language) {
		String selSql = "SELECT data_role FROM data_role_assertion WHERE data_role = ? AND asserted_individual = ? AND value = ? AND datatype = ? AND language = ?";
		// Column order differs between the two statements. The canonical id is parameter 3 of the
		// insert, pushing value, datatype and language to 4 through 6, while the select keeps them
		// at 3 through 5.
		String insSql = "INSERT INTO data_role_assertion (data_role, asserted_individual, canonical_individual, value, datatype, language) VALUES (?,?,?,?,?,?)";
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
			insStmt.setInt(3, caId);
			insStmt.setString(4, value);
			insStmt.setString(5, datatype);
			insStmt.setString(6, language);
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
		// Annotations are stored with plain a and b columns and carry no canonical ids, matching
		// the parent's layout.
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
		// As in the parent, all five columns must match for a literal annotation to count as a
		// duplicate.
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
	public int addSameIndividualAssertion(Integer aId, Integer bId) {
		// Pairs are ordered. After adding (3, 8), adding (8, 3) finds no match and inserts a
		// second row, and (3, 3) is stored like any other pair.
		String selSql = "SELECT a, b FROM same_as WHERE a = ? AND b = ?";
		String insSql = "INSERT INTO same_as (a, b) VALUES (?,?)";
		try (PreparedStatement selStmt = connection.prepareStatement(selSql); PreparedStatement insStmt = connection.prepareStatement(insSql)) {
			selStmt.setInt(1, aId);
			selStmt.setInt(2, bId);
			ResultSet selRset = selStmt.executeQuery();
			if (selRset.next()) {
				return 0;
			}
			
			insStmt.setInt(1, aId);
			insStmt.setInt(2, bId);
			return insStmt.executeUpdate();
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * @inheritDoc
	 */
	@Override
	public void createABoxRelations() {
		// individual_name gains canonical_id next to id, and each assertion table stores asserted
		// and canonical columns side by side. The annotation tables keep the parent's layout.
		execute("CREATE TABLE individual_name (id INTEGER NOT NULL, canonical_id INTEGER NOT NULL, name VARCHAR(4096) NOT NULL)");
		
		execute("CREATE TABLE concept_assertion (concept INTEGER NOT NULL, asserted_individual INTEGER NOT NULL, canonical_individual INTEGER NOT NULL)");
		
		execute("CREATE TABLE object_role_assertion (object_role INTEGER NOT NULL, asserted_a INTEGER NOT NULL, asserted_b INTEGER NOT NULL, canonical_a INTEGER NOT NULL, canonical_b INTEGER NOT NULL)");
		
		execute("CREATE TABLE data_role_assertion (data_role INTEGER NOT NULL, asserted_individual INTEGER NOT NULL, canonical_individual INTEGER NOT NULL, value VARCHAR(4096) NOT NULL, datatype VARCHAR(255) NOT NULL, language VARCHAR(10) NOT NULL)");
		
		// same_as has no key, so the check in addSameIndividualAssertion is what keeps a pair from
		// repeating.
		execute("CREATE TABLE same_as (a INTEGER NOT NULL, b INTEGER NOT NULL)");
		
		execute("CREATE TABLE annotation_to_resource (annotation_role INTEGER NOT NULL, a INTEGER NOT NULL, b INTEGER NOT NULL)");
		
		execute("CREATE TABLE annotation_to_literal (annotation_role INTEGER NOT NULL, individual INTEGER NOT NULL, value VARCHAR(4096) NOT NULL, datatype VARCHAR(255) NOT NULL, language VARCHAR(10) NOT NULL)");
	}

	/**
	 * @inheritDoc
	 */
	@Override
	public void clearABox() {
		// same_as exists only in this schema, so it is emptied here before the inherited ABox
		// clearing runs.
		execute("DELETE FROM same_as");
		super.clearABox();
	}
}
