package com.clarkparsia.owlgres.store.impl;

import com.clarkparsia.owlgres.DLLIndividual;
import com.clarkparsia.owlgres.DLLLiteral;
import com.clarkparsia.owlgres.DLLPlainLiteral;
import com.clarkparsia.owlgres.DLLTypedLiteral;
import com.clarkparsia.owlgres.abox.DLLABoxAssertion;
import com.clarkparsia.owlgres.abox.DLLSameIndividualAssertion;
import com.clarkparsia.owlgres.concept.DLLAtomic;
import com.clarkparsia.owlgres.role.DLLBasicObjectRole;
import com.clarkparsia.owlgres.role.DLLDataRole;
import com.clarkparsia.owlgres.store.Store;
import com.clarkparsia.owlgres.store.connection.StoreConnectionSameAs;
import com.clarkparsia.owlgres.tbox.StatisticsHandler;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Processes assertions, adding them to the database.  Adding assertions can 
 * affect both the ABox and individual name tables, if there are existing
 * assertions involving a newly asserted individual.  The processor ensures 
 * that the store remains consistent.
 *
 */
public class ABoxAdditionProcessorSameAs extends ABoxAdditionProcessor {
	
	/**
	 * Set on every call to add from the store's connection, so it always matches the connection of
	 * the store currently being added to.
	 */
	private StoreConnectionSameAs storeConnectionSameAs;
	
	@Override
	public void add(final DLLABoxAssertion a, final Store store) {	
		this.storeConnection = ((StoreBase) store).getStoreConnection();
		// Only connections that keep a same_as table and canonical ids can take assertions here;
		// any other connection is rejected before anything is written.
		if (!(storeConnection instanceof StoreConnectionSameAs)) throw new UnsupportedOperationException("The store does not support OWL sameAs");
		this.storeConnectionSameAs = (StoreConnectionSameAs) storeConnection;		
		super.add(a, store);
	}
	
	/**
	 * Add a same individual assertion.  Use union/find to merge the sameAs
	 * partitions adding assertions as needed. 
	 * <ol>
	 * <li> Add the sameAs assertion. </li>
	 * <li> Compute the transitive closure of the sameAs assertions. </li>
	 * <li> Merge partitions by updating the canonical representative for individuals. </li>
	 * </ol>
	 */
	@Override
	public void visit(final DLLSameIndividualAssertion a) {
		addSameIndividualAssertion(a.getSubject(), a.getObject());
	}
				
	@Override
	protected void addConceptAssertion(final DLLAtomic a, final DLLIndividual i) {
		// Ids come from the TBox caches; a concept that was never loaded or read into the store
		// has no id and is refused.
		final Integer conceptId = atomicIds.get(a);
		if (conceptId == null) throw new NullPointerException("The concept in the assertion could not be found in the TBox: " + a);
		try {
			final Integer aId = idForIndividual(i);
			// The canonical id is recomputed from same_as on every insert, so an assertion added
			// after a sameAs merge is stored against the merged representative.
			final Integer caId = findCanonicalId(aId);
			updateCanonicalIndividual(aId, caId);
			// A result of 1 means the row was new; duplicates leave the statistics count
			// unchanged.
			if (storeConnectionSameAs.addConceptAssertion(conceptId, aId, caId) == 1) {
				final StatisticsHandler statistics = tbox.getStatisticsHandler();
				statistics.increment(a);
			}
		} catch (final SQLException e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Insert the data role assertion, truncating the value to 2000 characters.
	 */
	@Override
	protected void addDataRoleAssertion(final DLLDataRole r, final DLLIndividual i, final DLLLiteral v) {
		final Integer roleId = dataRoleIds.get(r);
		if (roleId == null) throw new NullPointerException("The data role in the assertion could not be found in the TBox: " + r);
		try {
			final Integer aId = idForIndividual(i);
			final Integer caId = findCanonicalId(aId);
			updateCanonicalIndividual(aId, caId);
			String value = v.getValue();
			// Values longer than 2000 characters are cut, so two long values that differ only
			// after that point are stored as the same value.
			if (value.length() > 2000) value = value.substring(0, 2000);
			// Untyped literals get an empty datatype and non-plain literals an empty language, so
			// neither column is ever given null.
			final String datatype = v.isTyped() ? ((DLLTypedLiteral) v).getDatatype().getURI().toASCIIString() : new String();
			final String language = v.isPlain() ? ((DLLPlainLiteral) v).getLanguage() : new String();
			if (storeConnectionSameAs.addDataRoleAssertion(roleId, aId, caId, value, datatype, language) == 1) {
				final StatisticsHandler statistics = tbox.getStatisticsHandler();
				statistics.increment(r);
			}
		} catch (final SQLException e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Insert the object role assertion.  If it is a new role tuple, then 
	 * increment the count.
	 */
	@Override
	protected void addObjectRoleAssertion(final DLLBasicObjectRole r, final DLLIndividual a, final DLLIndividual b) {
		final Integer roleId = objectRoleIds.get(r);
		if (roleId == null) throw new NullPointerException("The object role in the assertion could not be found in the TBox: " + r);
		try {
			final Integer aId = idForIndividual(a);
			final Integer bId = idForIndividual(b);
			// Both ends of the role are resolved independently, since either individual may
			// already belong to a sameAs partition.
			final Integer caId = findCanonicalId(aId);
			final Integer cbId = findCanonicalId(bId);
			updateCanonicalIndividual(aId, caId);
			updateCanonicalIndividual(bId, cbId);
			if (storeConnectionSameAs.addObjectRoleAssertion(roleId, aId, bId, caId, cbId) == 1) {
				final StatisticsHandler statistics = tbox.getStatisticsHandler();
				statistics.increment(r);
			}
		} catch (final SQLException e) {
			throw new RuntimeException(e);
		}		
	}
	
	/**
	 * Add a same individual assertion.  Use union/find to merge the sameAs
	 * partitions adding assertions as needed. 
	 * <ol>
	 * <li> Add the sameAs assertion. </li>
	 * <li> Compute the transitive closure of the sameAs assertions. </li>
	 * <li> Merge partitions by updating the canonical representative for individuals. </li>
	 * </ol>
	 */
	protected void addSameIndividualAssertion(final DLLIndividual a, final DLLIndividual b) {
		try {
			final Integer aId = idForIndividual(a);
			final Integer bId = idForIndividual(b);
			// Closure must run before updateIndividuals, because canonical ids are read from the
			// closed same_as table and would miss transitive links otherwise.
			storeConnectionSameAs.addSameIndividualAssertion(aId, bId);
			computeSameAsClosure();
			updateIndividuals();
		} catch (final SQLException e) {
			throw new RuntimeException(e);
		}
	}
	
	@Override	
	protected Integer idForIndividual(final DLLIndividual i) throws SQLException {
		Integer individualId = individualIds.get(i);
		if (individualId == null) {
			final String idSql = "SELECT id FROM individual_name WHERE name = ?";
			final PreparedStatement idStmt = storeConnectionSameAs.prepareStatement(idSql);
			idStmt.setString(1, i.getName());
			final ResultSet idRset = idStmt.executeQuery();
			if (idRset.next()) {
				individualId = idRset.getInt(1);
			} else {				
				// A zero counter means no id has been handed out yet in this processor, so the
				// current maximum is read once from the table; afterwards ids are assigned from
				// the counter alone. With an empty table max(id) is null and getInt returns 0, so
				// the first id is 1.
				if (maxIndividualId == 0) {
					final String maxSql = "SELECT max(id) FROM individual_name";
					final PreparedStatement maxStmt = storeConnectionSameAs.prepareStatement(maxSql);
					final ResultSet maxRset = maxStmt.executeQuery();
					if (maxRset.next()) maxIndividualId = maxRset.getInt(1);
					maxStmt.close();
				}
				individualId = Integer.valueOf(++maxIndividualId);
				final String insSql = "INSERT INTO individual_name (name, id, canonical_id) VALUES (?,?,?)";
				final PreparedStatement insStmt = storeConnectionSameAs.prepareStatement(insSql);
				insStmt.setString(1, i.getName());
				insStmt.setInt(2, individualId.intValue());
				// Canonical id 0 marks a new individual whose representative has not been set yet;
				// callers set it right after.
				insStmt.setInt(3, 0);
				if (insStmt.executeUpdate() != 1) throw new RuntimeException();
				insStmt.close();
			}
			idStmt.close();
			// Cached so later assertions on the same individual skip the lookup query.
			individualIds.put(i, individualId);
		}
		return individualId;
	}
	
	/**
	 * Update canonical representatives for named individuals.
	 */
	private void updateIndividuals() {
		try {
			// Every individual is rechecked, since one merge can move the representative of
			// individuals that are not in the new assertion.
			final String sql = "SELECT id, canonical_id FROM individual_name";
			final Statement stmt = storeConnectionSameAs.createStatement();
			final ResultSet rs = stmt.executeQuery(sql);
			while (rs.next()) {
				final Integer id = rs.getInt(1);
				final Integer cid = rs.getInt(2);
				final Integer ncid = findCanonicalId(id);
				if (!cid.equals(ncid)) {
					final String psql = "UPDATE individual_name SET canonical_id = ? WHERE id = ?";
					final PreparedStatement pstmt = storeConnectionSameAs.prepareStatement(psql);
					pstmt.setInt(1, ncid);
					pstmt.setInt(2, id);
					pstmt.executeUpdate();
					pstmt.close();
				}
			}
			rs.close();
			stmt.close();
		} catch (final SQLException e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Compute the transitive closure of the same_as table via union/find. 
	 * - Loop over the symmetric closure of same as until no changes found.  
	 */
	private void computeSameAsClosure() {
		boolean run = true;
		while (run) {
			int updates = 0;
			/*
			 *  A. add (A, B) if (A, C) and (C, B)
			 *  B. add (A, C) if (A, B) and (C, B) 
			 *  C. add (B, C) if (A, B) and (A, C)
			 *  D. add (B, C) if (A, B) and (C, A)
			 */
			updates += process("SELECT DISTINCT sa1.b AS a, sa2.b AS b " +
			                   "FROM same_as sa1, same_as sa2 " +
			                   "WHERE sa1.a = sa2.a");
			updates += process("SELECT DISTINCT sa1.b AS a, sa2.a AS b " +
			                   "FROM same_as sa1, same_as sa2 " +
			                   "WHERE sa1.a = sa2.b");
			updates += process("SELECT DISTINCT sa1.a AS a, sa2.b AS b " +
			                   "FROM same_as sa1, same_as sa2 " +
			                   "WHERE sa1.b = sa2.a");
			updates += process("SELECT DISTINCT sa1.a AS a, sa2.a AS b " +
			                   "FROM same_as sa1, same_as sa2 " +
			                   "WHERE sa1.b = sa2.b");
			// Termination relies on addSameIndividualAssertion returning 0 for pairs already
			// present.
			if (updates == 0) run = false;
		}
	}
	
	/**
	 * Adds every pair returned by the query as a sameAs assertion.
	 * 
	 * @return number of rows added
	 */
	private int process(final String sql) {
		int updates = 0;
		try {
			final Statement stmt = storeConnectionSameAs.createStatement();
			final ResultSet rs = stmt.executeQuery(sql);
			while (rs.next()) {
				final Integer aId = rs.getInt(1);
				final Integer bId = rs.getInt(2);
				// Pairs already in same_as are expected to count 0, so the sum counts only new
				// rows.
				updates += storeConnectionSameAs.addSameIndividualAssertion(aId, bId); 
			}
			rs.close();
			stmt.close();
			return updates;
		} catch (final SQLException e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * The canonical id is the smallest id among the individual and those
	 * it is the same as.
	 */
	private Integer findCanonicalId(final Integer id) {
		final String sql = "SELECT b FROM same_as WHERE a = ?";
		try (final PreparedStatement stmt = storeConnectionSameAs.prepareStatement(sql)) {
			Integer cId = id;
			stmt.setInt(1, id);
			final ResultSet rs = stmt.executeQuery();
			while (rs.next()) {
				final Integer bId = rs.getInt(1);
				if (bId < cId) {
					cId = bId;
				}
			}
			return cId;
		} catch (final SQLException e) {
			throw new RuntimeException(e);
		}
	}
	
	private void updateCanonicalIndividual(final Integer id, final Integer cid) {
		final String sql = "UPDATE individual_name SET canonical_id = ? WHERE id = ?"; 
		try (final PreparedStatement stmt = storeConnectionSameAs.prepareStatement(sql)) {
			stmt.setInt(1, cid);
			stmt.setInt(2, id);
			stmt.executeUpdate();
		} catch (final SQLException e) {
			throw new RuntimeException(e);
		}
	}
}
