/*
 * Writes ABox assertions into a store's relations by visiting them. add copies the store's
 * connection, id maps and TBox into fields, then dispatches on the assertion kind. Each visit
 * looks its predicate up in an id map and throws when it is absent, resolves individuals to ids
 * through idForIndividual, and passes the ids to the connection's add methods. Concept, object
 * role and data role additions raise the TBox statistics only when the connection reports a new
 * row. The id maps are the store's own, so ids found or created here stay cached in the store.
 */
package com.clarkparsia.owlgres.store.impl;

import com.clarkparsia.owlgres.DLLAnnotationIndividual;
import com.clarkparsia.owlgres.DLLAnnotationLiteral;
import com.clarkparsia.owlgres.DLLIndividual;
import com.clarkparsia.owlgres.DLLLiteral;
import com.clarkparsia.owlgres.DLLPlainLiteral;
import com.clarkparsia.owlgres.DLLTypedLiteral;
import com.clarkparsia.owlgres.abox.DLLABoxAssertion;
import com.clarkparsia.owlgres.abox.DLLABoxAssertionVisitor;
import com.clarkparsia.owlgres.abox.DLLAnnotationAssertion;
import com.clarkparsia.owlgres.abox.DLLConceptAssertion;
import com.clarkparsia.owlgres.abox.DLLDataRoleAssertion;
import com.clarkparsia.owlgres.abox.DLLObjectRoleAssertion;
import com.clarkparsia.owlgres.abox.DLLSameIndividualAssertion;
import com.clarkparsia.owlgres.concept.DLLAtomic;
import com.clarkparsia.owlgres.role.DLLAnnotationRoleBase;
import com.clarkparsia.owlgres.role.DLLBasicObjectRole;
import com.clarkparsia.owlgres.role.DLLDataRole;
import com.clarkparsia.owlgres.store.Store;
import com.clarkparsia.owlgres.store.connection.StoreConnection;
import com.clarkparsia.owlgres.tbox.DLLTBox;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

/**
 * Adds assertions to the ABox relations of a store by the ids of their terms. A new individual
 * is added to individual_name; an assertion that is there already is not added again, and each
 * new one counts in the statistics of the TBox.
 */
public class ABoxAdditionProcessor implements DLLABoxAssertionVisitor {

	/**
	 * These fields are set by every add call, and the visit methods rely on add having run first.
	 */
	protected StoreConnection storeConnection;

	protected Map<DLLAtomic, Integer> atomicIds;

	protected Map<DLLDataRole, Integer> dataRoleIds;

	protected Map<DLLBasicObjectRole, Integer> objectRoleIds;

	protected Map<DLLAnnotationRoleBase, Integer> annotationRoleIds;

	/**
	 * The store's individual id cache; idForIndividual fills it, so a cached individual is not
	 * looked up in the database again.
	 */
	protected Map<DLLIndividual, Integer> individualIds;

	/**
	 * Source of the statistics handler that is incremented after each new concept or role
	 * assertion.
	 */
	protected DLLTBox tbox;

	/** The largest individual id handed out; 0 until the table's maximum is read. */
	protected int maxIndividualId;

	public void add(final DLLABoxAssertion a, final Store store) {
		// The store must be a StoreBase, since its id maps are read directly; any other Store
		// fails this cast.
		final StoreBase storeBase = (StoreBase) store;
		storeConnection = storeBase.getStoreConnection();
		atomicIds = storeBase.getAtomicIds();
		dataRoleIds = storeBase.getDataRoleIds();
		objectRoleIds = storeBase.getObjectRoleIds();
		annotationRoleIds = storeBase.getAnnotationRoleIds();
		individualIds = storeBase.getIndividualIds();
		tbox = storeBase.getTBox();
		// The fields are assigned before dispatch because the visit methods read them.
		a.accept(this);
	}

	@Override
	public void visit(final DLLConceptAssertion a) {
		addConceptAssertion(a.getConcept(), a.getIndividual());
	}

	@Override
	public void visit(final DLLObjectRoleAssertion a) {
		addObjectRoleAssertion(a.getRole(), a.getSubject(), a.getObject());
	}

	@Override
	public void visit(final DLLDataRoleAssertion a) {
		addDataRoleAssertion(a.getRole(), a.getIndividual(), a.getValue());
	}

	@Override
	public void visit(final DLLAnnotationAssertion a) {
		// Annotation roles use their own id map, and annotation additions are not counted in the
		// statistics.
		final Integer roleId = annotationRoleIds.get(a.getRole());
		if (roleId == null) throw new NullPointerException("The annotation role in the assertion could not be found in the TBox: " + a.getRole());
		try {
			final Integer aId = idForIndividual(a.getSubject());
			// An individual value is stored through its id by the connection's object annotation
			// method; any other value is cast to a literal and stored by the constant annotation
			// method.
			if (a.getValue() instanceof DLLAnnotationIndividual) {
				storeConnection.addObjectAnnotationAssertion(roleId, aId, idForIndividual(((DLLAnnotationIndividual) a.getValue()).getIndividual()));
			} else {
				final DLLLiteral v = ((DLLAnnotationLiteral) a.getValue()).getLiteral();
				storeConnection.addConstantAnnotationAssertion(roleId, aId, v.getValue(), datatypeOf(v), languageOf(v));
			}
		} catch (final SQLException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void visit(final DLLSameIndividualAssertion a) {
		// sameAs assertions are rejected with an unchecked exception rather than skipped.
		throw new UnsupportedOperationException("The store does not support OWL sameAs");
	}

	protected void addConceptAssertion(final DLLAtomic a, final DLLIndividual i) {
		final Integer conceptId = atomicIds.get(a);
		// The concept is checked before any individual gets an id, so an unknown concept writes
		// nothing.
		if (conceptId == null) throw new NullPointerException("The concept in the assertion could not be found in the TBox: " + a);
		try {
			// The count rises only on a return of 1, so re-adding an existing assertion leaves the
			// statistics unchanged.
			if (storeConnection.addConceptAssertion(conceptId, idForIndividual(i)) == 1) tbox.getStatisticsHandler().increment(a);
		} catch (final SQLException e) {
			throw new RuntimeException(e);
		}
	}

	protected void addObjectRoleAssertion(final DLLBasicObjectRole r, final DLLIndividual a, final DLLIndividual b) {
		final Integer roleId = objectRoleIds.get(r);
		// As with concepts, the role id is checked before either individual is resolved, so an
		// unknown role writes nothing.
		if (roleId == null) throw new NullPointerException("The object role in the assertion could not be found in the TBox: " + r);
		try {
			if (storeConnection.addObjectRoleAssertion(roleId, idForIndividual(a), idForIndividual(b)) == 1) tbox.getStatisticsHandler().increment(r);
		} catch (final SQLException e) {
			throw new RuntimeException(e);
		}
	}

	protected void addDataRoleAssertion(final DLLDataRole r, final DLLIndividual i, final DLLLiteral v) {
		final Integer roleId = dataRoleIds.get(r);
		if (roleId == null) throw new NullPointerException("The data role in the assertion could not be found in the TBox: " + r);
		try {
			// datatypeOf and languageOf give an empty string when the literal has no datatype or
			// no language.
			if (storeConnection.addDataRoleAssertion(roleId, idForIndividual(i), v.getValue(), datatypeOf(v), languageOf(v)) == 1) tbox.getStatisticsHandler().increment(r);
		} catch (final SQLException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * The id of the individual, adding it to individual_name when it has none yet.
	 */
	protected Integer idForIndividual(final DLLIndividual i) throws SQLException {
		// Resolution tries the cache first, then individual_name by name, then hands out a new id;
		// whichever path finds the id, it is cached at the end.
		Integer individualId = individualIds.get(i);
		if (individualId == null) {
			final PreparedStatement idStmt = storeConnection.prepareStatement("SELECT id FROM individual_name WHERE name = ?");
			idStmt.setString(1, i.getName());
			final ResultSet idRset = idStmt.executeQuery();
			if (idRset.next()) {
				individualId = idRset.getInt(1);
			} else {
				// The table maximum is read once per processor and then counted in memory.
				// Example: max(id) is 41, so the first new individual gets 42 and the next gets 43
				// with no further query. On an empty table max(id) is SQL NULL and getInt gives 0,
				// so the first id is 1.
				if (maxIndividualId == 0) {
					final PreparedStatement maxStmt = storeConnection.prepareStatement("SELECT max(id) FROM individual_name");
					final ResultSet maxRset = maxStmt.executeQuery();
					if (maxRset.next()) maxIndividualId = maxRset.getInt(1);
					maxStmt.close();
				}
				// Pre-increment, so the field always holds the last id handed out.
				individualId = Integer.valueOf(++maxIndividualId);
				// The row is inserted before the id is cached, so later lookups by name in
				// individual_name find it.
				final PreparedStatement insStmt = storeConnection.prepareStatement("INSERT INTO individual_name (name, id) VALUES (?,?)");
				insStmt.setString(1, i.getName());
				insStmt.setInt(2, individualId.intValue());
				insStmt.executeUpdate();
				insStmt.close();
			}
			idStmt.close();
			individualIds.put(i, individualId);
		}
		return individualId;
	}

	private static String datatypeOf(final DLLLiteral v) {
		// Only typed literals carry a datatype, which is stored as the ASCII form of its URI.
		return v.isTyped() ? ((DLLTypedLiteral) v).getDatatype().getURI().toASCIIString() : "";
	}

	private static String languageOf(final DLLLiteral v) {
		// Only plain literals carry a language tag.
		return v.isPlain() ? ((DLLPlainLiteral) v).getLanguage() : "";
	}
}
