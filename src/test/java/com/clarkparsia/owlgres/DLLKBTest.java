/*
 * Loads one small TBox and ABox into a Derby store once for the whole class. The tests then check
 * query answers that come out only if the rewriting applies each kind of inclusion. Each test
 * builds a conjunctive query from atoms, runs it through the store's KB, and compares the sorted
 * set of answer rows with a string. Every test shares the same fixture, so none may change the
 * store, and close runs after all of them.
 */
package com.clarkparsia.owlgres;

import static org.junit.Assert.assertEquals;

import com.clarkparsia.owlgres.abox.DLLConceptAssertion;
import com.clarkparsia.owlgres.abox.DLLDataRoleAssertion;
import com.clarkparsia.owlgres.abox.DLLObjectRoleAssertion;
import com.clarkparsia.owlgres.concept.DLLAtomic;
import com.clarkparsia.owlgres.query.AtomicAtom;
import com.clarkparsia.owlgres.query.ConjunctiveQuery;
import com.clarkparsia.owlgres.query.DataRoleAtom;
import com.clarkparsia.owlgres.query.ObjectRoleAtom;
import com.clarkparsia.owlgres.query.Query;
import com.clarkparsia.owlgres.query.QueryAtom;
import com.clarkparsia.owlgres.query.Variable;
import com.clarkparsia.owlgres.role.DLLBasicObjectRole;
import com.clarkparsia.owlgres.role.DLLDataRole;
import com.clarkparsia.owlgres.store.connection.StoreConnection;
import com.clarkparsia.owlgres.store.connection.impl.StoreConnectionDerby;
import com.clarkparsia.owlgres.store.impl.StoreImpl;
import com.clarkparsia.owlgres.tbox.DLLTBox;
import com.clarkparsia.owlgres.util.TermFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The reformulation rules of the knowledge base, checked on the answers of a Derby store.
 */
public class DLLKBTest {

	/**
	 * The TBox and the queries share these constants, so query atoms name the same terms that were
	 * loaded.
	 */
	static final DLLAtomic PERSON = new DLLAtomic("Person"), STUDENT = new DLLAtomic("Student"), GRADUATE = new DLLAtomic("Graduate");
	static final DLLAtomic PROFESSOR = new DLLAtomic("Professor"), COURSE = new DLLAtomic("Course");
	static final DLLBasicObjectRole TAKES = new DLLBasicObjectRole("takes"), TEACHES = new DLLBasicObjectRole("teaches");
	static final DLLBasicObjectRole LECTURES = new DLLBasicObjectRole("lectures"), ADVISOR = new DLLBasicObjectRole("advisor");
	static final DLLBasicObjectRole SUPERVISES = new DLLBasicObjectRole("supervises");
	static final DLLDataRole AGE = new DLLDataRole("age"), NAME = new DLLDataRole("name"), NICKNAME = new DLLDataRole("nickname");
	/**
	 * X and Y are built with true, and Z and W with false. The tests use Z and W as variables that
	 * are not part of the answer.
	 */
	static final Variable X = new Variable("x", true), Y = new Variable("y", true);
	static final Variable Z = new Variable("z", false), W = new Variable("w", false);

	static StoreImpl store;

	@BeforeClass
	public static void load() {
		final DLLTBox tbox = new DLLTBox();
		tbox.getConcepts().addAll(List.of(PERSON, STUDENT, GRADUATE, PROFESSOR, COURSE));
		tbox.getObjectRoles().addAll(List.of(TAKES, TEACHES, LECTURES, ADVISOR, SUPERVISES));
		tbox.getDataRoles().addAll(List.of(AGE, NAME, NICKNAME));
		tbox.addInclusion(GRADUATE, STUDENT);
		tbox.addInclusion(TermFactory.existential(TAKES), STUDENT);
		tbox.addInclusion(TermFactory.existential(TermFactory.inverseOf(TEACHES)), COURSE);
		tbox.addInclusion(TermFactory.existential(AGE), PERSON);
		tbox.addInclusion(PROFESSOR, TermFactory.existential(TEACHES));
		tbox.addInclusion(TermFactory.existential(LECTURES), TermFactory.existential(TEACHES));
		tbox.addInclusion(SUPERVISES, TermFactory.inverseOf(ADVISOR));
		tbox.addInclusion(NICKNAME, NAME);
		final StoreConnection connection = new StoreConnectionDerby(null, "target/derby-kb", null, null);
		connection.connect();
		store = new StoreImpl(connection);
		// The order format, load, addAssertions is required, because StoreTest shows that an
		// assertion over a term missing from the loaded TBox is refused.
		store.format();
		store.load(tbox);
		// Each individual gets one assertion, so each answer traces to one rule: g only Graduate,
		// t only takes, p2 only Professor, l only lectures, and o only age. s is the supervised
		// one and also has the nickname.
		store.addAssertions(List.of(new DLLConceptAssertion(GRADUATE, ind("g")), new DLLObjectRoleAssertion(TAKES, ind("t"), ind("c1")),
				new DLLObjectRoleAssertion(TEACHES, ind("p1"), ind("c2")), new DLLDataRoleAssertion(AGE, ind("o"), new DLLPlainLiteral("40", "")),
				new DLLConceptAssertion(PROFESSOR, ind("p2")), new DLLObjectRoleAssertion(LECTURES, ind("l"), ind("c3")),
				new DLLObjectRoleAssertion(SUPERVISES, ind("p1"), ind("s")), new DLLDataRoleAssertion(NICKNAME, ind("s"), new DLLPlainLiteral("Sam", ""))));
	}

	@AfterClass
	public static void close() {
		store.close();
	}

	static DLLIndividual ind(final String name) {
		return new DLLIndividual(name);
	}

	static String answers(final List<Variable> resultVars, final QueryAtom... atoms) {
		// Passing true, -1, -1 and an empty list matches what OWLGresTest shows for a DISTINCT
		// query without LIMIT or OFFSET.
		final Query query = new Query(new ConjunctiveQuery(Arrays.asList(atoms)), resultVars, true, -1, -1, new ArrayList<>());
		// A TreeSet sorts and drops repeated rows, so answers do not depend on the order in which
		// the SQL returns them. For example, the row s, p1 becomes "s p1" and the result becomes
		// "[s p1]".
		final TreeSet<String> rows = new TreeSet<String>();
		for (final String[] row : store.getKB().query(query)) rows.add(String.join(" ", row));
		return rows.toString();
	}

	@Test
	public void conceptAtomsByConceptInclusions() {
		// A1 ⊑ A and ∃P ⊑ A
		assertEquals("[g, t]", answers(List.of(X), new AtomicAtom(STUDENT, X)));
		// ∃P⁻ ⊑ A, also through A ⊑ ∃P and ∃P1 ⊑ ∃P: the courses of p2 and l are not named
		assertEquals("[c2]", answers(List.of(X), new AtomicAtom(COURSE, X)));
		// ∃U ⊑ A
		assertEquals("[o]", answers(List.of(X), new AtomicAtom(PERSON, X)));
	}

	@Test
	public void roleAtomsByRoleInclusions() {
		// P1 ⊑ P⁻: supervises(p1, s) gives advisor(s, p1)
		assertEquals("[s p1]", answers(List.of(X, Y), new ObjectRoleAtom(ADVISOR, X, Y)));
		// data role inclusion
		assertEquals("[s Sam]", answers(List.of(X, Y), new DataRoleAtom(NAME, X, Y)));
	}

	@Test
	public void unboundVariablesAndUnification() {
		// teaches(x, z) with z unbound: A ⊑ ∃P and ∃P1 ⊑ ∃P apply
		assertEquals("[l, p1, p2]", answers(List.of(X), new ObjectRoleAtom(TEACHES, X, Z)));
		// teaches(x, z), teaches(w, z): z is bound until the two atoms unify into teaches(x, _)
		assertEquals("[l, p1, p2]", answers(List.of(X), new ObjectRoleAtom(TEACHES, X, Z), new ObjectRoleAtom(TEACHES, W, Z)));
		// a bound z that cannot be unified away keeps to the named courses
		assertEquals("[p1 c2]", answers(List.of(X, Y), new ObjectRoleAtom(TEACHES, X, Y)));
	}
}
