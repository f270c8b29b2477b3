/*
 * Builds a small DL-Lite TBox in memory, then writes it and six ABox assertions into a PostgreSQL
 * store and prints the store's ABox size. The concept and role objects are created once. Both the
 * TBox inclusions and the assertions use them, so the names always match. The store calls run in a
 * fixed sequence: connect, format, load the TBox, add the assertions, update statistics, report
 * and close.
 */
import com.clarkparsia.owlgres.DLLDatatype;
import com.clarkparsia.owlgres.DLLIndividual;
import com.clarkparsia.owlgres.DLLTypedLiteral;
import com.clarkparsia.owlgres.abox.DLLConceptAssertion;
import com.clarkparsia.owlgres.abox.DLLDataRoleAssertion;
import com.clarkparsia.owlgres.abox.DLLObjectRoleAssertion;
import com.clarkparsia.owlgres.concept.DLLAtomic;
import com.clarkparsia.owlgres.role.DLLBasicObjectRole;
import com.clarkparsia.owlgres.role.DLLDataRole;
import com.clarkparsia.owlgres.store.connection.StoreConnection;
import com.clarkparsia.owlgres.store.connection.impl.StoreConnectionPostgreSQL;
import com.clarkparsia.owlgres.store.impl.StoreImpl;
import com.clarkparsia.owlgres.tbox.DLLTBox;
import com.clarkparsia.owlgres.util.TermFactory;

import java.net.URI;

/**
 * Loads a small university ontology into the knowledge base kept in PostgreSQL: formats the
 * store, writes the TBox and adds the ABox assertions.
 *
 * java -cp "target/datalog-sql-rewrite.jar:target/lib/*" examples/ontology/LoadOntology.java 127.0.0.1 test postgres ""
 */
public class LoadOntology {

	/**
	 * Namespace put in front of every local name; for example, individual("ann") yields NS +
	 * "ann".
	 */
	static final String NS = "http://example.org/univ#";

	public static void main(final String[] args) {
		final DLLAtomic person = new DLLAtomic(NS + "Person"), student = new DLLAtomic(NS + "Student");
		final DLLAtomic graduate = new DLLAtomic(NS + "GraduateStudent"), professor = new DLLAtomic(NS + "Professor");
		final DLLAtomic course = new DLLAtomic(NS + "Course");
		final DLLBasicObjectRole takesCourse = new DLLBasicObjectRole(NS + "takesCourse"), teaches = new DLLBasicObjectRole(NS + "teaches");
		final DLLBasicObjectRole hasAdvisor = new DLLBasicObjectRole(NS + "hasAdvisor"), supervises = new DLLBasicObjectRole(NS + "supervises");
		final DLLDataRole hasAge = new DLLDataRole(NS + "hasAge");

		final DLLTBox tbox = new DLLTBox();
		tbox.getConcepts().addAll(java.util.List.of(person, student, graduate, professor, course));
		tbox.getObjectRoles().addAll(java.util.List.of(takesCourse, teaches, hasAdvisor, supervises));
		tbox.getDataRoles().add(hasAge);
		tbox.addInclusion(graduate, student);
		tbox.addInclusion(student, person);
		tbox.addInclusion(professor, person);
		// Anyone who takes some course is a Student, so bob, asserted only through takesCourse, is
		// answered as a Student and, by the Student inclusion, a Person.
		tbox.addInclusion(TermFactory.existential(takesCourse), student);
		tbox.addInclusion(TermFactory.existential(hasAdvisor), student);
		tbox.addInclusion(TermFactory.existential(teaches), professor);
		// This is the range of teaches: whatever is taught is a Course, which makes db101 a
		// Course.
		tbox.addInclusion(TermFactory.existential(TermFactory.inverseOf(teaches)), course);
		tbox.addInclusion(TermFactory.existential(hasAge), person);
		// Role inclusion: supervises(x, y) entails hasAdvisor(y, x), so emma supervising dave
		// makes dave a Student by the hasAdvisor inclusion.
		tbox.addInclusion(supervises, TermFactory.inverseOf(hasAdvisor));

		// The four arguments are host, database, user and password, in the order OWLGres passes
		// its options; with fewer than four, an ArrayIndexOutOfBoundsException is thrown.
		final StoreConnection connection = new StoreConnectionPostgreSQL(args[0], args[1], args[2], args[3]);
		connection.connect();
		final StoreImpl store = new StoreImpl(connection);
		store.format();
		store.load(tbox);
		store.addAssertion(new DLLConceptAssertion(graduate, individual("ann")));
		store.addAssertion(new DLLObjectRoleAssertion(takesCourse, individual("bob"), individual("db101")));
		store.addAssertion(new DLLConceptAssertion(student, individual("carl")));
		store.addAssertion(new DLLObjectRoleAssertion(teaches, individual("emma"), individual("db101")));
		store.addAssertion(new DLLObjectRoleAssertion(supervises, individual("emma"), individual("dave")));
		// This literal equals another only when the lexical form and the datatype URI are both the
		// same.
		store.addAssertion(new DLLDataRoleAssertion(hasAge, individual("frank"), new DLLTypedLiteral("40", new DLLDatatype(URI.create("http://www.w3.org/2001/XMLSchema#int")))));
		store.updateStatistics();
		System.out.println("ABox assertions: " + store.sizeABox());
		store.close();
	}

	static DLLIndividual individual(final String name) {
		return new DLLIndividual(NS + name);
	}
}
