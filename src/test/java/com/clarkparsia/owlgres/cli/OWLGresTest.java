/*
 * Checks how OWLGres.toQuery turns a parsed SPARQL SELECT into a Query against a TBox that knows
 * one concept and one data role. One test reads back result variables, DISTINCT, LIMIT, OFFSET,
 * ORDER BY and literal kinds. The other checks the messages for unknown terms and unsupported
 * patterns.
 */
package com.clarkparsia.owlgres.cli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.clarkparsia.owlgres.DLLPlainLiteral;
import com.clarkparsia.owlgres.DLLTypedLiteral;
import com.clarkparsia.owlgres.concept.DLLAtomic;
import com.clarkparsia.owlgres.query.DataRoleAtom;
import com.clarkparsia.owlgres.query.OrderCondition;
import com.clarkparsia.owlgres.query.Query;
import com.clarkparsia.owlgres.role.DLLDataRole;
import com.clarkparsia.owlgres.tbox.DLLTBox;

import org.apache.jena.query.QueryFactory;
import org.junit.Test;

/**
 * The mapping of SPARQL queries onto the query model.
 */
public class OWLGresTest {

	static final String PREFIX = "PREFIX u: <http://u#> ";

	static Query map(final String sparql) {
		final DLLTBox tbox = new DLLTBox();
		tbox.getConcepts().add(new DLLAtomic("http://u#A"));
		tbox.getDataRoles().add(new DLLDataRole("http://u#age"));
		return OWLGres.toQuery(QueryFactory.create(PREFIX + sparql), tbox);
	}

	@Test
	public void modifiersAndLiterals() {
		final Query q = map("SELECT DISTINCT ?y ?x WHERE { ?x a u:A . ?x u:age 5 . ?x u:age \"five\"@en . ?x u:age ?y } ORDER BY DESC(?y) LIMIT 3 OFFSET 2");
		// Result variables keep the SELECT order, y before x, not the order in which they appear
		// in the pattern. Atoms keep pattern order, so atom 1 is age 5 and atom 2 is the "five"@en
		// literal.
		assertEquals("[?y, ?x]", q.getResultVars().toString());
		assertTrue(q.isDistinct());
		assertEquals(3, q.getLimit());
		assertEquals(2, q.getOffset());
		assertEquals(OrderCondition.Direction.DESC, q.getOrderBy().get(0).getDirection());
		assertTrue(((DataRoleAtom) q.getQuery().getAtoms().get(1)).getValue() instanceof DLLTypedLiteral);
		assertEquals("en", ((DLLPlainLiteral) ((DataRoleAtom) q.getQuery().getAtoms().get(2)).getValue()).getLanguage());
		final Query none = map("SELECT ?x WHERE { ?x a u:A }");
		assertEquals(-1, none.getLimit());
		assertEquals(-1, none.getOffset());
	}

	@Test
	public void errorsNameWhatIsNotKnown() {
		for (final String[] c : new String[][] { { "SELECT ?x WHERE { ?x u:knows ?y }", "Unknown predicate in the query: http://u#knows" },
				{ "SELECT ?x WHERE { ?x a u:B }", "Unknown concept in the query: http://u#B" },
				{ "SELECT ?x WHERE { ?x a u:A OPTIONAL { ?x u:age ?y } }", "Unsupported SPARQL pattern" },
				{ "SELECT ?x WHERE { ?x u:age/u:age ?y }", "Unsupported SPARQL pattern" } }) {
			// fail throws an AssertionError, which the catch of RuntimeException does not take, so
			// a query that maps without error fails the test.
			try {
				map(c[0]);
				fail(c[0]);
			} catch (final RuntimeException e) {
				// Only the start of the message is compared, so any text after it may vary.
				assertTrue(e.getMessage(), e.getMessage().startsWith(c[1]));
			}
		}
	}
}
