/*
 * Loads the university ontology once for the class by running LoadOntology.java in a separate JVM,
 * then executes the university and update SQL files. Each test runs programs whose &dlQU atoms
 * query or change that knowledge base and checks the printed answers. Before each test the
 * relations in pg_class matching KB are recorded and must be exactly the four assertion and name
 * tables; after the test they must be unchanged, so a test fails if a DL atom leaves a renamed,
 * substituted or added relation behind.
 */
package edu.pelvolix.ps.onto;

import static edu.pelvolix.ps.TestDatabase.query;
import static edu.pelvolix.ps.TestDatabase.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import edu.pelvolix.ps.TestDatabase;

/**
 * The DL query atoms over the ontology of examples/ontology, loaded as the README loads it, with
 * the plug-in registered as main registers it.
 */
public class OntoPluginTest {

	/**
	 * Answers are printed as full IRIs, so the checks build them from this prefix.
	 */
	static final String U = "http://example.org/univ#";

	/** The relations that a DL atom renames, stands in for or adds. */
	static final String KB = "SELECT string_agg(relname || ':' || relkind::text, ',' ORDER BY relname) FROM pg_class WHERE relname ~ '(individual_name|_assertion|dlq)'";

	@BeforeClass
	public static void loadOntology() throws Exception {
		// The java launcher of the running JVM runs the single source file with the tests' class
		// path, and error output is merged into standard output.
		Process load = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", System.getProperty("java.class.path"),
				"examples/ontology/LoadOntology.java", TestDatabase.HOST, TestDatabase.DB, TestDatabase.USER, TestDatabase.PASSWD).redirectErrorStream(true).start();
		// The output is read before waitFor so that a full pipe cannot block the child; it becomes
		// the failure message if the exit code is not 0.
		String output = new String(load.getInputStream().readAllBytes());
		assertEquals(output, 0, load.waitFor());
		TestDatabase.executeFile("examples/ontology/university.sql");
		TestDatabase.executeFile("src/test/resources/update.sql");
	}

	String before;

	@Before
	public void recordTheKnowledgeBase() throws Exception {
		before = query(KB);
		// relkind r marks an ordinary table, so a relation replaced by a view would show v here
		// and fail the check.
		assertEquals("concept_assertion:r,data_role_assertion:r,individual_name:r,object_role_assertion:r", before);
	}

	@After
	public void theKnowledgeBaseIsAsItWas() throws Exception {
		assertEquals(before, query(KB));
	}

	static String program(String text) throws Exception {
		// Deleted when the JVM exits, and its path is passed to --pgm.
		File file = File.createTempFile("program", ".dl");
		file.deleteOnExit();
		Files.writeString(file.toPath(), text);
		return file.getPath();
	}

	@Test
	public void aQueryAtomGivesTheAnswersThatTheTBoxEntails() {
		String out = run("--pgm", "examples/ontology/query.dl", "--str", "CLA");
		// asserted, by a subclass, by a role's domain, by an inverse role inclusion
		for (String student : new String[] { "carl", "ann", "bob", "dave" }) {
			assertTrue(out, out.contains("\n" + U + student + "\n"));
		}
		assertFalse(out, out.contains(U + "emma\n"));
	}

	@Test
	public void aTwoVariableQueryAtomJoinsInTheOrderOfItsSelect() {
		String out = run("--pgm", "examples/ontology/query.dl", "--str", "CLA");
		// The row must read dave; r42, which fixes the order of the two columns.
		assertTrue(out, out.contains("Result for: advisedin\n" + U + "dave; r42\n"));
	}

	@Test
	public void anUpdateAtomAddsTheFactsOfItsPredicates() throws Exception {
		String out = run("--pgm", "examples/ontology/update.dl", "--str", "CLA");
		assertTrue(out, out.contains("Result for: newstudent\n"));
		assertTrue(out, out.contains(U + "gina\n"));
		assertTrue(out, out.contains(U + "ann\n"));

		// The r fact names bob's takesCourse link; afterwards bob must be missing from the answers
		// while carl stays.
		out = run("--pgm", program("r(" + U + "bob," + U + "takesCourse," + U + "db101).\n"
				+ "remaining(X) :- &dlQU(X)[<examples/ontology/students.rq>,+,,-,r].\n"), "--str", "CLA");
		assertFalse(out, out.contains(U + "bob\n"));
		assertTrue(out, out.contains(U + "carl\n"));

		// carl is a student by the assertion taken out alone, bob by his course as well
		out = run("--pgm", program("c(" + U + "Student," + U + "carl).\nc(" + U + "Student," + U + "bob).\n"
				+ "remaining(X) :- &dlQU(X)[<examples/ontology/students.rq>, -, c].\n"), "--str", "CLA");
		assertFalse(out, out.contains(U + "carl\n"));
		assertTrue(out, out.contains(U + "bob\n") && out.contains(U + "ann\n"));

		out = run("--pgm", program("d(" + U + "db101," + U + "hasAge,5).\n"
				+ "person(X) :- &dlQU(X)[<examples/ontology/persons.rq>,+,,+,,+,d].\n"), "--str", "CLA");
		// db101 must appear among the persons, although the d fact only gives it a hasAge value.
		assertTrue(out, out.contains(U + "db101\n"));
		assertTrue(out, out.contains(U + "frank\n"));
	}

	@Test
	public void aMissingQueryFileIsNamed() throws Exception {
		String out = run("--pgm", program("c(" + U + "Student," + U + "gina).\n"
				+ "missing(X) :- &dlQU(X)[<examples/ontology/missing.rq>,+,c].\n"), "--str", "CLA");
		// A missing query file is reported in the printed output rather than thrown, and no result
		// is printed at all.
		assertTrue(out, out.contains("Cannot read the query file examples/ontology/missing.rq"));
		assertFalse(out, out.contains("Result for"));
	}
}
