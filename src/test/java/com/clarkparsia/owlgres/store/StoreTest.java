/*
 * Runs the store through format, load, assertion, statistics, reopen, query and clear against
 * PostgreSQL and Derby. It then checks sameAs answering on a Derby connection that supports it,
 * and the two refusals of a plain Derby store. A proxy records every JDBC statement the store
 * creates, so each test can check that none is left open. The lifecycle test opens two stores on
 * the same database in turn, and the second reads what the first wrote, so their order matters.
 */
package com.clarkparsia.owlgres.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.clarkparsia.owlgres.DLLAnnotationIndividual;
import com.clarkparsia.owlgres.DLLAnnotationLiteral;
import com.clarkparsia.owlgres.DLLIndividual;
import com.clarkparsia.owlgres.DLLPlainLiteral;
import com.clarkparsia.owlgres.abox.DLLAnnotationAssertion;
import com.clarkparsia.owlgres.abox.DLLConceptAssertion;
import com.clarkparsia.owlgres.abox.DLLDataRoleAssertion;
import com.clarkparsia.owlgres.abox.DLLObjectRoleAssertion;
import com.clarkparsia.owlgres.abox.DLLSameIndividualAssertion;
import com.clarkparsia.owlgres.concept.DLLAtomic;
import com.clarkparsia.owlgres.query.AnnotationRoleAtom;
import com.clarkparsia.owlgres.query.AtomicAtom;
import com.clarkparsia.owlgres.query.ConjunctiveQuery;
import com.clarkparsia.owlgres.query.DataRoleAtom;
import com.clarkparsia.owlgres.query.ObjectRoleAtom;
import com.clarkparsia.owlgres.query.Query;
import com.clarkparsia.owlgres.query.QueryAtom;
import com.clarkparsia.owlgres.query.QueryResultSet;
import com.clarkparsia.owlgres.query.Variable;
import com.clarkparsia.owlgres.role.DLLAnnotationRoleBase;
import com.clarkparsia.owlgres.role.DLLBasicObjectRole;
import com.clarkparsia.owlgres.role.DLLDataRole;
import com.clarkparsia.owlgres.store.connection.StoreConnection;
import com.clarkparsia.owlgres.store.connection.impl.StoreConnectionBase;
import com.clarkparsia.owlgres.store.connection.impl.StoreConnectionDerby;
import com.clarkparsia.owlgres.store.connection.impl.StoreConnectionDerbySameAs;
import com.clarkparsia.owlgres.store.connection.impl.StoreConnectionPostgreSQL;
import com.clarkparsia.owlgres.store.impl.StoreImpl;
import com.clarkparsia.owlgres.tbox.DLLTBox;
import com.clarkparsia.owlgres.util.TermFactory;

import edu.pelvolix.ps.TestDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import org.junit.Test;

/**
 * The store's life cycle over PostgreSQL and embedded Derby, and sameAs over Derby.
 */
public class StoreTest {

	static final DLLAtomic PERSON = new DLLAtomic("Person"), STUDENT = new DLLAtomic("Student");
	static final DLLBasicObjectRole KNOWS = new DLLBasicObjectRole("knows");
	static final DLLDataRole NAME = new DLLDataRole("name");
	static final DLLAnnotationRoleBase LABEL = new DLLAnnotationRoleBase("label");
	static final DLLIndividual A = new DLLIndividual("a"), B = new DLLIndividual("b"), C = new DLLIndividual("c");
	static final Variable X = new Variable("x", true), Y = new Variable("y", true);

	/**
	 * Builds a new TBox on each call. Later equality checks compare it with the TBox read back
	 * from the store, which holds newly built terms.
	 */
	static DLLTBox tbox() {
		final DLLTBox tbox = new DLLTBox();
		tbox.getConcepts().addAll(List.of(PERSON, STUDENT));
		tbox.getObjectRoles().add(KNOWS);
		tbox.getDataRoles().add(NAME);
		tbox.getAnnotationRoles().add(LABEL);
		tbox.addInclusion(STUDENT, PERSON);
		tbox.addInclusion(TermFactory.existential(TermFactory.inverseOf(KNOWS)), PERSON);
		return tbox;
	}

	/**
	 * Connects before wrapping the connection in a store; the tests record statements only after
	 * this call.
	 */
	static StoreImpl open(final StoreConnection connection) {
		connection.connect();
		return new StoreImpl(connection);
	}

	/** The values of the first column of the rows, sorted. */
	static String answers(final QueryResultSet rows) {
		// A TreeSet sorts and drops repeated rows, so the result does not depend on the order rows
		// arrive in. Columns are joined with a space, as in "a Ann".
		final TreeSet<String> values = new TreeSet<String>();
		for (final String[] row : rows) values.add(String.join(" ", row));
		return values.toString();
	}

	static Query query(final List<Variable> resultVars, final QueryAtom... atoms) {
		return new Query(new ConjunctiveQuery(Arrays.asList(atoms)), resultVars, true, -1, -1, new ArrayList<>());
	}

	/** Keeps each statement that the JDBC connection of the store connection hands out from now on. */
	static List<Statement> recordStatements(final StoreConnection connection) throws Exception {
		final List<Statement> statements = new ArrayList<Statement>();
		// Replaces the private field connection of StoreConnectionBase with a dynamic proxy over
		// java.sql.Connection that forwards every call to the real connection. Only statements
		// created after the swap are kept.
		final Field field = StoreConnectionBase.class.getDeclaredField("connection");
		field.setAccessible(true);
		final Connection jdbc = (Connection) field.get(connection);
		field.set(connection, Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class<?>[] { Connection.class }, (proxy, method, args) -> {
			// If the real connection throws, invoke wraps the exception in
			// InvocationTargetException, and the proxy passes it on wrapped again in
			// UndeclaredThrowableException.
			final Object result = method.invoke(jdbc, args);
			// PreparedStatement and CallableStatement results are also Statements, so prepared
			// inserts are recorded too.
			if (result instanceof Statement) statements.add((Statement) result);
			return result;
		}));
		return statements;
	}

	static void assertClosed(final List<Statement> statements) throws Exception {
		// Any statement the store created and left open fails here. Statements the test opens
		// after this check are not covered.
		for (final Statement statement : statements) assertTrue(statement.isClosed());
	}

	@Test
	public void postgreSQLStoreLifeCycle() throws Exception {
		lifeCycle(() -> new StoreConnectionPostgreSQL(TestDatabase.HOST, TestDatabase.DB, TestDatabase.USER, TestDatabase.PASSWD));
	}

	@Test
	public void derbyStoreLifeCycle() throws Exception {
		lifeCycle(() -> new StoreConnectionDerby(null, "target/derby-store", null, null));
	}

	interface Connections {
		StoreConnection create();
	}

	void lifeCycle(final Connections connections) throws Exception {
		final StoreImpl store = open(connections.create());
		final List<Statement> statements = recordStatements(store.getStoreConnection());
		store.format();
		store.load(tbox());
		// Seven assertions, with Student(a) given twice.
		store.addAssertions(List.of(new DLLConceptAssertion(STUDENT, A), new DLLConceptAssertion(STUDENT, A), new DLLConceptAssertion(STUDENT, C),
				new DLLObjectRoleAssertion(KNOWS, A, B), new DLLDataRoleAssertion(NAME, A, new DLLPlainLiteral("Ann", "")),
				new DLLAnnotationAssertion(LABEL, A, new DLLAnnotationIndividual(B)), new DLLAnnotationAssertion(LABEL, A, new DLLAnnotationLiteral(new DLLPlainLiteral("Ann", "")))));
		// 6 shows that the repeated Student(a) is stored once. The two label assertions on a count
		// separately because one value is an individual and the other a literal.
		assertEquals(6, store.sizeABox());
		store.updateStatistics();
		// This check runs before the test opens its own statement just below.
		assertClosed(statements);
		// Sorted ascending, the expected 0 and 2 fit Person, which has no direct assertion, and
		// Student, asserted for a and c with the repeat counted once.
		try (ResultSet rs = store.getStoreConnection().createStatement().executeQuery("SELECT frequency FROM tbox_name WHERE type = 1 ORDER BY frequency")) {
			rs.next();
			assertEquals(0, rs.getInt(1));
			rs.next();
			assertEquals(2, rs.getInt(1));
		}
		store.close();

		// A second connection to the same database, where read() loads the TBox written by the
		// first session instead of formatting.
		final StoreImpl read = open(connections.create());
		read.read();
		assertEquals(tbox().getConceptInclusions(), read.getTBox().getConceptInclusions());
		assertEquals(tbox().getObjectRoles(), read.getTBox().getObjectRoles());
		final Query persons = query(List.of(X), new AtomicAtom(PERSON, X));
		// a and c are Persons through Student ⊑ Person, and b through ∃knows⁻ ⊑ Person from
		// knows(a, b).
		assertEquals("[a, b, c]", answers(read.getKB().query(persons)));
		final Query names = query(List.of(X, Y), new DataRoleAtom(NAME, X, Y));
		assertEquals("[a Ann]", answers(read.getKB().query(names)));
		final String sql = read.getKB().queryRewrite(persons);
		// The rewritten SQL for Person must union the Student branch with one over the object role
		// table for ∃knows⁻.
		assertTrue(sql, sql.contains("UNION") && sql.contains("object_role_assertion"));
		// the frequency keeps the assertions of the earlier session, and a second update adds nothing
		read.addAssertion(new DLLConceptAssertion(STUDENT, new DLLIndividual("e")));
		read.updateStatistics();
		read.updateStatistics();
		try (ResultSet rs = read.getStoreConnection().createStatement().executeQuery("SELECT frequency FROM tbox_name WHERE name = 'Student'")) {
			rs.next();
			// 3 is the 2 kept from the first session plus 1 for Student(e).
			assertEquals(3, rs.getInt(1));
		}
		read.clear();
		assertEquals(0, read.sizeABox());
		read.close();
	}

	@Test
	public void sameAsAnswersThroughCanonicalIndividuals() throws Exception {
		// Unlike the plain StoreConnectionDerby used in refusals, this connection accepts sameAs
		// assertions.
		final StoreImpl store = open(new StoreConnectionDerbySameAs(null, "target/derby-sameas", null, null));
		final List<Statement> statements = recordStatements(store.getStoreConnection());
		store.format();
		store.load(tbox());
		final DLLIndividual d = new DLLIndividual("d");
		// c = b and b = a: the closure makes c (the least id) the canonical individual of all three
		store.addAssertion(new DLLSameIndividualAssertion(C, B));
		store.addAssertion(new DLLSameIndividualAssertion(B, A));
		store.addAssertions(List.of(new DLLConceptAssertion(STUDENT, B), new DLLObjectRoleAssertion(KNOWS, A, d),
				new DLLAnnotationAssertion(LABEL, d, new DLLAnnotationLiteral(new DLLPlainLiteral("Dee", "en"))), new DLLAnnotationAssertion(LABEL, A, new DLLAnnotationIndividual(d)),
				new DLLDataRoleAssertion(NAME, d, new DLLPlainLiteral("Dee", ""))));
		// Student(b) makes the canonical c a Person, and knows(a, d) makes d one through ∃knows⁻ ⊑
		// Person. a and b do not appear as answers of their own.
		assertEquals("[c, d]", answers(store.getKB().query(query(List.of(X), new AtomicAtom(PERSON, X)))));
		// the annotation relation is read by its own columns, joined with the canonical ones
		assertEquals("[d Dee]", answers(store.getKB().query(query(List.of(X, Y), new AtomicAtom(PERSON, X), new AnnotationRoleAtom(LABEL, X, Y, false)))));
		// The Student fact on b and the knows fact on a meet in the answer c, their common
		// canonical individual.
		assertEquals("[c]", answers(store.getKB().query(query(List.of(X), new AtomicAtom(STUDENT, X), new ObjectRoleAtom(KNOWS, X, d)))));
		// a named individual matches every individual it is the same as
		assertEquals("[d]", answers(store.getKB().query(query(List.of(Y), new ObjectRoleAtom(KNOWS, C, Y)))));
		// a literal annotation value is compared with the stored value
		assertEquals("[d]", answers(store.getKB().query(query(List.of(X), new AnnotationRoleAtom(LABEL, X, new DLLAnnotationLiteral(new DLLPlainLiteral("Dee", "en")), false)))));
		assertEquals("[]", answers(store.getKB().query(query(List.of(X), new AnnotationRoleAtom(LABEL, X, new DLLAnnotationLiteral(new DLLPlainLiteral("Dan", "en")), false)))));
		assertClosed(statements);
		store.close();
	}

	@Test
	public void refusals() {
		// A plain Derby store on the same path as the lifecycle test, formatted again before the
		// TBox is loaded.
		final StoreImpl store = open(new StoreConnectionDerby(null, "target/derby-store", null, null));
		store.format();
		store.load(tbox());
		try {
			// A plain Derby connection refuses sameAs assertions with exactly the message checked
			// below.
			store.addAssertion(new DLLSameIndividualAssertion(A, B));
			fail();
		} catch (final UnsupportedOperationException e) {
			assertEquals("The store does not support OWL sameAs", e.getMessage());
		}
		try {
			// A concept that is missing from the loaded TBox surfaces as a NullPointerException
			// whose message contains the phrase below.
			store.addAssertion(new DLLConceptAssertion(new DLLAtomic("Unknown"), A));
			fail();
		} catch (final NullPointerException e) {
			assertTrue(e.getMessage().contains("could not be found in the TBox"));
		}
		store.close();
	}
}
