/*
 * Stores a TBox in a formatted store in two phases. First every signature term goes into tbox_name
 * under a fresh id, which is also set on the store. Then each inclusion goes to the table for its
 * kind, with both ends turned into ids by InclusionIdConverter, which is built only after every
 * term has its id. New name rows start with auxiliary and frequency at 0, and concept inclusion
 * rows are marked positive.
 */
package com.clarkparsia.owlgres.store.impl;

import com.clarkparsia.owlgres.DLLTerm;
import com.clarkparsia.owlgres.concept.DLLAtomic;
import com.clarkparsia.owlgres.concept.DLLBasicConcept;
import com.clarkparsia.owlgres.role.DLLAnnotationRoleBase;
import com.clarkparsia.owlgres.role.DLLBasicObjectRole;
import com.clarkparsia.owlgres.role.DLLDataRole;
import com.clarkparsia.owlgres.role.DLLObjectRole;
import com.clarkparsia.owlgres.store.connection.StoreConnection;
import com.clarkparsia.owlgres.tbox.DLLTBox;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Map;
import java.util.Set;

/**
 * Writes a TBox to a formatted store: each term of the signature to tbox_name under an id of its
 * own, and each inclusion to its inclusion relation by the ids of InclusionIdConverter.
 */
public class TBoxWriter {

	private final StoreConnection connection;

	private final StoreBase store;

	public TBoxWriter(final StoreConnection connection, final StoreBase store) {
		this.connection = connection;
		this.store = store;
	}

	public void write(final DLLTBox tbox) {
		try (PreparedStatement name = connection.prepareStatement("INSERT INTO tbox_name (id, type, auxiliary, frequency, name) VALUES (?,?,0,0,?)")) {
			// Ids run from 1 without gaps across all four kinds, in the order concepts, object
			// roles, data roles, annotation roles, each in the iteration order of its set. With
			// the TBox from StoreTest this gives Person 1, Student 2, knows 3, name 4, label 5.
			int id = 0;
			for (final DLLAtomic a : tbox.getConcepts()) {
				store.setId(a, ++id);
				insertName(name, id, StoreBase.CLASS_TYPE, a);
			}
			for (final DLLBasicObjectRole r : tbox.getObjectRoles()) {
				store.setId(r, ++id);
				insertName(name, id, StoreBase.OBJECT_ROLE_TYPE, r);
			}
			for (final DLLDataRole r : tbox.getDataRoles()) {
				store.setId(r, ++id);
				insertName(name, id, StoreBase.DATA_ROLE_TYPE, r);
			}
			for (final DLLAnnotationRoleBase r : tbox.getAnnotationRoles()) {
				store.setId(r, ++id);
				insertName(name, id, StoreBase.ANNOTATION_ROLE_TYPE, r);
			}
			final InclusionIdConverter toId = new InclusionIdConverter(store);
			try (PreparedStatement inclusion = connection.prepareStatement("INSERT INTO tbox_concept_inclusion (sub, super, positive) VALUES (?,?,1)")) {
				// The map goes from a super term to its subs, so each entry yields one row per
				// sub, with the sub in the first column. For example, Student ⊑ Person gives the
				// row (converted id of Student, converted id of Person).
				for (final Map.Entry<DLLBasicConcept, Set<DLLBasicConcept>> e : tbox.getConceptInclusions().entrySet()) {
					for (final DLLBasicConcept sub : e.getValue()) {
						insertInclusion(inclusion, toId.getId(sub), toId.getId(e.getKey()));
					}
				}
			}
			try (PreparedStatement inclusion = connection.prepareStatement("INSERT INTO tbox_object_role_inclusion (sub, super) VALUES (?,?)")) {
				for (final Map.Entry<DLLObjectRole, Set<DLLObjectRole>> e : tbox.getObjectRoleInclusions().entrySet()) {
					for (final DLLObjectRole sub : e.getValue()) {
						insertInclusion(inclusion, toId.getId(sub), toId.getId(e.getKey()));
					}
				}
			}
			try (PreparedStatement inclusion = connection.prepareStatement("INSERT INTO tbox_data_role_inclusion (sub, super) VALUES (?,?)")) {
				for (final Map.Entry<DLLDataRole, Set<DLLDataRole>> e : tbox.getDataRoleInclusions().entrySet()) {
					for (final DLLDataRole sub : e.getValue()) {
						insertInclusion(inclusion, toId.getId(sub), toId.getId(e.getKey()));
					}
				}
			}
		} catch (final SQLException e) {
			// The first failure stops the write, and nothing in this method rolls back the rows
			// already executed.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Binds the three placeholders of the tbox_name insert and runs it at once, one execution per
	 * term, with the term's name stored as it is.
	 */
	private static void insertName(final PreparedStatement stmt, final int id, final short type, final DLLTerm term) throws SQLException {
		stmt.setInt(1, id);
		stmt.setShort(2, type);
		stmt.setString(3, term.getName());
		stmt.executeUpdate();
	}

	/**
	 * The statement is reused across calls, so each call overwrites the previous bindings before
	 * executing.
	 */
	private static void insertInclusion(final PreparedStatement stmt, final int sub, final int sup) throws SQLException {
		stmt.setInt(1, sub);
		stmt.setInt(2, sup);
		stmt.executeUpdate();
	}
}
