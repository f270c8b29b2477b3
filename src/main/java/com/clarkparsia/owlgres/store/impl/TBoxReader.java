/*
 * Rebuilds a DLLTBox from the tbox_name table and the three inclusion tables of a formatted store,
 * and records each term's stored id in the store as the term is created. Names are read before
 * inclusions because inclusion rows hold ids that the store turns back into terms. read() is the
 * counterpart of TBoxWriter.write, and StoreTest checks that concept inclusions and object roles
 * survive the round trip.
 */
package com.clarkparsia.owlgres.store.impl;

import com.clarkparsia.owlgres.concept.DLLAtomic;
import com.clarkparsia.owlgres.role.DLLAnnotationRoleBase;
import com.clarkparsia.owlgres.role.DLLBasicObjectRole;
import com.clarkparsia.owlgres.role.DLLDataRole;
import com.clarkparsia.owlgres.store.connection.StoreConnection;
import com.clarkparsia.owlgres.tbox.DLLTBox;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Reads the TBox that TBoxWriter wrote, setting the ids of its terms in the store.
 */
public class TBoxReader {

	private final StoreConnection connection;

	private final StoreBase store;

	public TBoxReader(final StoreConnection connection, final StoreBase store) {
		this.connection = connection;
		this.store = store;
	}

	/**
	 * One Statement serves all four queries, and each ResultSet is closed by its own try before
	 * the next query runs.
	 */
	public DLLTBox read() {
		final DLLTBox tbox = new DLLTBox();
		try (Statement stmt = connection.createStatement()) {
			try (ResultSet rs = stmt.executeQuery("SELECT id, type, name FROM tbox_name")) {
				while (rs.next()) {
					final int id = rs.getInt(1);
					final String name = rs.getString(3);
					// The type column decides the kind of term. Any value other than the three
					// listed, including the annotation type, yields an annotation role.
					switch (rs.getShort(2)) {
					case StoreBase.CLASS_TYPE:
						final DLLAtomic a = new DLLAtomic(name);
						store.setId(a, id);
						tbox.getConcepts().add(a);
						break;
					case StoreBase.OBJECT_ROLE_TYPE:
						final DLLBasicObjectRole r = new DLLBasicObjectRole(name);
						store.setId(r, id);
						tbox.getObjectRoles().add(r);
						break;
					case StoreBase.DATA_ROLE_TYPE:
						final DLLDataRole u = new DLLDataRole(name);
						store.setId(u, id);
						tbox.getDataRoles().add(u);
						break;
					default:
						final DLLAnnotationRoleBase n = new DLLAnnotationRoleBase(name);
						store.setId(n, id);
						tbox.getAnnotationRoles().add(n);
					}
				}
			}
			// Each row becomes one addInclusion call, so super becomes a map key with sub in its
			// set. A repeated row adds nothing, because the set already holds it.
			try (ResultSet rs = stmt.executeQuery("SELECT sub, super FROM tbox_concept_inclusion")) {
				while (rs.next()) {
					tbox.addInclusion(store.getConceptFromInclusionId(rs.getInt(1)), store.getConceptFromInclusionId(rs.getInt(2)));
				}
			}
			try (ResultSet rs = stmt.executeQuery("SELECT sub, super FROM tbox_object_role_inclusion")) {
				while (rs.next()) {
					tbox.addInclusion(store.getObjectRoleFromInclusionId(rs.getInt(1)), store.getObjectRoleFromInclusionId(rs.getInt(2)));
				}
			}
			try (ResultSet rs = stmt.executeQuery("SELECT sub, super FROM tbox_data_role_inclusion")) {
				while (rs.next()) {
					tbox.addInclusion(store.getDataRoleFromInclusionId(rs.getInt(1)), store.getDataRoleFromInclusionId(rs.getInt(2)));
				}
			}
		} catch (final SQLException e) {
			// Wrapping keeps read() free of checked exceptions, and the partly built tbox is
			// dropped.
			throw new RuntimeException(e);
		}
		return tbox;
	}
}
