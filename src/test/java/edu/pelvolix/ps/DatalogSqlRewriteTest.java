/*
 * Tests DatalogSqlRewrite mostly through TestDatabase.run, which puts the database connection
 * arguments before the given ones, calls main and returns what it printed. The tests check that
 * text for the CLA and SEQ strategies and for the --silent, --log and --keepviews flags. Before
 * every test the family SQL file is executed again, and several tests write their own programs to
 * temporary files. The last tests check the setParameter route against the command line and build
 * literals, rules and programs directly.
 */
package edu.pelvolix.ps;

import static edu.pelvolix.ps.TestDatabase.query;
import static edu.pelvolix.ps.TestDatabase.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import edu.pelvolix.ps.datalog.ILiteral;
import edu.pelvolix.ps.datalog.Literal;
import edu.pelvolix.ps.datalog.Program;
import edu.pelvolix.ps.datalog.Rule;
import edu.pelvolix.ps.datalog.parser.SimpleLiteralParser;
import edu.pelvolix.ps.onto.OntoPlugin;

/**
 * The Datalog jobs of the README over examples/datalog, against PostgreSQL.
 */
public class DatalogSqlRewriteTest {

	/**
	 * A relative path, so it resolves against the working directory; the tests must run from the
	 * project root.
	 */
	static final String PGM = "examples/datalog/family.dl";

	@Before
	public void createTables() throws Exception {
		// Runs before each test, so every test starts after family.sql has been executed once
		// more.
		TestDatabase.executeFile("examples/datalog/family.sql");
	}

	@Test
	public void claPrintsTheAnswersOfEachSinkPredicate() {
		String out = run("--pgm", PGM, "--str", "CLA");
		// comparison: only ages above 18
		assertTrue(out, out.contains("Result for: adult\nbob\nann\n") || out.contains("Result for: adult\nann\nbob\n"));
		// negation: carl is a student
		assertTrue(out, out.contains("Result for: nonstudent"));
		assertFalse(out, out.contains("\ncarl\n"));
		// recursion through WITH RECURSIVE: dave descends from ann over three parent steps
		assertTrue(out, out.contains("Result for: descendant"));
		assertTrue(out, out.contains("dave; ann"));
		// Each printed two-column row holds one "; ", so splitting gives one piece more than there
		// are rows: "a; b\nb; c" gives three pieces, two rows.
		assertEquals(6, out.split("; ").length - 1);
	}

	@Test
	public void claPrintsARecursivePredicateThatOnlyItsOwnRulesUse() throws Exception {
		try (Connection c = TestDatabase.connect(); Statement s = c.createStatement()) {
			// The program's predicates need their tables before the run; CASCADE also drops
			// objects that depend on earlier edge or reach tables.
			s.execute("DROP TABLE IF EXISTS edge, reach CASCADE; CREATE TABLE edge(att1 text, att2 text); CREATE TABLE reach(att1 text, att2 text)");
		}
		File pgm = File.createTempFile("reach", ".dl");
		pgm.deleteOnExit();
		// a; c comes only through the recursive rule, and a count of exactly 3 separators shows
		// that no pair is printed twice.
		Files.write(pgm.toPath(), List.of("edge(a,b).", "edge(b,c).", "reach(X,Y) :- edge(X,Y).", "reach(X,Y) :- edge(X,Z), reach(Z,Y)."));
		String out = run("--pgm", pgm.getPath(), "--str", "CLA");
		assertTrue(out, out.contains("Result for: reach\n"));
		assertTrue(out, out.contains("a; b") && out.contains("b; c") && out.contains("a; c"));
		assertEquals(3, out.split("; ").length - 1);

		// two recursive rules depend on each other; arguments may be parted by a comma and a space
		Files.write(pgm.toPath(), List.of("edge(a,b).", "edge(b,c).", "reach(X,Y) :- edge(X,Y).", "reach(X,Y) :- edge(X, Z), reach(Z, Y).", "reach(X,Y) :- reach(X,Z), edge(Z,Y)."));
		// Both recursive rules derive a; c again, yet the count must stay at 3.
		out = run("--pgm", pgm.getPath(), "--str", "CLA");
		assertTrue(out, out.contains("a; b") && out.contains("b; c") && out.contains("a; c"));
		assertEquals(3, out.split("; ").length - 1);
	}

	@Test
	public void negatedLiteralsAndComparisonsReadOnlyThePositiveLiterals() throws Exception {
		File pgm = File.createTempFile("family", ".dl");
		pgm.deleteOnExit();
		// Files.writeString replaces the temporary file's content, so the program is the family
		// program plus the three rules.
		Files.writeString(pgm.toPath(), Files.readString(new File(PGM).toPath()) + "lonely(X) :- person(X), not student(X), not another(X).\n"
				+ "young(X) :- person(X), not student(X), X > 'b'.\n" + "notbobsparent(X) :- person(X), not parent(X,'bob').\n");
		// With --silent each sink prints its answer count on the line right after its header.
		String out = run("--pgm", pgm.getPath(), "--str", "CLA", "--silent");
		assertTrue(out, out.contains("Result for: lonely\nResults: 2\n"));
		assertTrue(out, out.contains("Result for: young\nResults: 2\n"));
		assertTrue(out, out.contains("Result for: notbobsparent\nResults: 3\n"));
	}

	@Test
	public void seqFillsTheDerivedTablesAndPrintsSinkAnswers() throws Exception {
		String out = run("--pgm", PGM, "--str", "SEQ");
		// each rule runs once: the recursive rule adds the two-step pairs only
		assertEquals("5", query("SELECT count(*) FROM ancestor"));
		assertTrue(out, out.contains("Result for: descendant\n"));
		assertTrue(out, out.contains("carl; ann"));
		assertFalse(out, out.contains("dave; ann"));
		assertTrue(out, out.contains("Result for: adult"));
		assertFalse(out, out.contains("INSERT INTO"));

		// The same SEQ run with --log prints the INSERT statements and no answers.
		out = run("--pgm", PGM, "--str", "SEQ", "--log");
		assertTrue(out, out.contains("INSERT INTO ancestor"));
		assertFalse(out, out.contains("Result for"));
	}

	@Test
	public void silentPrintsCountsInsteadOfRows() {
		String out = run("--pgm", PGM, "--str", "CLA", "--silent");
		assertTrue(out, out.contains("Result for: adult\nResults: 2\n"));
		assertFalse(out, out.contains("Start:"));
		assertFalse(out, out.contains("bob"));
	}

	@Test
	public void logPrintsTheSqlInsteadOfTheAnswers() {
		String out = run("--pgm", PGM, "--str", "CLA", "--log");
		// These match exact fragments of the generated SQL, so a change in its spacing or in the
		// mor_ prefix breaks them.
		assertTrue(out, out.contains("WITH RECURSIVE mor_ancestor_recu"));
		assertTrue(out, out.contains("NOT IN (SELECT mor_student.att1"));
		assertTrue(out, out.contains("mor_age.att2>18"));
		assertFalse(out, out.contains("Result for"));
	}

	@Test
	public void keepViewsLeavesTheViewsOfTheRules() throws Exception {
		run("--pgm", PGM, "--str", "CLA");
		// query returns an empty string when no row matches, so "" means the view was dropped
		// after the run.
		assertEquals("", query("SELECT viewname FROM pg_views WHERE viewname = 'mor_ancestor'"));
		run("--pgm", PGM, "--str", "CLA", "--keepviews");
		assertEquals("mor_ancestor", query("SELECT viewname FROM pg_views WHERE viewname = 'mor_ancestor'"));
	}

	@Test
	public void anUnknownStrategyIsRefused() {
		try {
			run("--pgm", PGM, "--str", "XYZ");
			// fail throws an AssertionError, which is not a RuntimeException, so the catch below
			// does not swallow it.
			fail();
		} catch (RuntimeException e) {
			assertEquals("Please choose a valid evaluation strategy.", e.getMessage());
		}
	}

	@Test
	public void helpPrintsTheUsage() {
		// Calls main directly, without the database arguments that run would add.
		assertTrue(TestDatabase.capture(() -> DatalogSqlRewrite.main(new String[] { "--help" })).startsWith("Usage: --pgm"));
	}

	@Test
	public void aMissingProgramIsNamed() {
		try {
			run("--pgm", "examples/datalog/missing.dl", "--str", "CLA");
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("examples/datalog/missing.dl"));
		}
	}

	@Test
	public void setParameterRunsTheProgramAsTheCommandLine() {
		// setParameter gets an absolute path while the command line gets the relative one, and the
		// two outputs must still match.
		String absolute = new File(PGM).getAbsolutePath();
		List<IPlugin> plugins = List.of(new OntoPlugin());
		DatalogSqlRewrite rewrite = new DatalogSqlRewrite();
		rewrite.setParameter(absolute, TestDatabase.HOST, TestDatabase.DB, TestDatabase.USER, TestDatabase.PASSWD, "CLA", false, false);
		// Each call gets a fresh mutable copy of the plug-in list.
		String out = TestDatabase.capture(() -> rewrite.rewriteProgram(new ArrayList<IPlugin>(plugins)));
		// strip removes the Start and End lines, whose times differ between the two runs.
		assertEquals(strip(run("--pgm", PGM, "--str", "CLA")), strip(out));

		// Only the first boolean changes to true, and the output then shows "Results: 2", the
		// count line that --silent gives for adult.
		rewrite.setParameter(absolute, TestDatabase.HOST, TestDatabase.DB, TestDatabase.USER, TestDatabase.PASSWD, "CLA", true, false);
		out = TestDatabase.capture(() -> rewrite.rewriteProgram(new ArrayList<IPlugin>(plugins)));
		assertTrue(out, out.contains("Results: 2"));
		// Neither setParameter call may leave a log or keepviews key in m_Cmd.
		assertFalse(rewrite.m_Cmd.containsKey("log") || rewrite.m_Cmd.containsKey("keepviews"));
	}

	@Test
	public void onlyALeadingNotNegatesALiteral() {
		// another and nothing begin with the letters of not yet stay positive; only the separate
		// word not in front negates, and it is not part of the predicate name.
		assertTrue(((Literal) new SimpleLiteralParser("another(ann).").parse()).isPositive());
		assertTrue(((Literal) new SimpleLiteralParser("p(nothing)").parse()).isPositive());
		Literal negated = (Literal) new SimpleLiteralParser("not student(X)").parse();
		assertFalse(negated.isPositive());
		assertEquals("student", negated.getPredicate().getName());
	}

	@Test
	public void aDisjunctiveRuleIsLeftForIsHorn() {
		ILiteral a = new SimpleLiteralParser("a(X)").parse(), b = new SimpleLiteralParser("b(X)").parse(), c = new SimpleLiteralParser("c(X)").parse();
		// R1's first array holds two literals, a and b, which isHorn must reject; R2 has the
		// single literal a.
		Program pgm = new Program(new ArrayList<Rule>(List.of(new Rule("R1", new ILiteral[] { a, b }, new ILiteral[] { c }), new Rule("R2", a, new ILiteral[] { c }))), new ArrayList<Rule>());
		assertFalse(pgm.isHorn());
	}

	/** The output without its start and end times. */
	static String strip(String out) {
		// The dot does not match a newline, so each pattern removes one whole Start or End line.
		return out.replaceAll("(Start|End): .*\n", "");
	}
}
