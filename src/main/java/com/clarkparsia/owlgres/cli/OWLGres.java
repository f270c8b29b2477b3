/*
 * Command-line front end; parse, connect, queryRewrite and close share the static options map and
 * store field and must run in that order. parse fills the options, connect opens the PostgreSQL
 * store and reads it, and queryRewrite turns a SPARQL SELECT file into SQL through the store's
 * knowledge base. toQuery and toAtom map each triple onto a concept, object role, data role or
 * annotation atom by checking the predicate against the names the TBox declares.
 */
package com.clarkparsia.owlgres.cli;

import com.clarkparsia.owlgres.DLLAnnotationIndividual;
import com.clarkparsia.owlgres.DLLAnnotationLiteral;
import com.clarkparsia.owlgres.DLLDatatype;
import com.clarkparsia.owlgres.DLLIndividual;
import com.clarkparsia.owlgres.DLLLiteral;
import com.clarkparsia.owlgres.DLLPlainLiteral;
import com.clarkparsia.owlgres.DLLTypedLiteral;
import com.clarkparsia.owlgres.concept.DLLAtomic;
import com.clarkparsia.owlgres.query.AnnotationRoleAtom;
import com.clarkparsia.owlgres.query.AtomicAtom;
import com.clarkparsia.owlgres.query.ConjunctiveQuery;
import com.clarkparsia.owlgres.query.DataRoleAtom;
import com.clarkparsia.owlgres.query.ObjectRoleAtom;
import com.clarkparsia.owlgres.query.OrderCondition;
import com.clarkparsia.owlgres.query.Query;
import com.clarkparsia.owlgres.query.QueryAnnotation;
import com.clarkparsia.owlgres.query.QueryAtom;
import com.clarkparsia.owlgres.query.QueryIndividual;
import com.clarkparsia.owlgres.query.QueryLiteral;
import com.clarkparsia.owlgres.query.Variable;
import com.clarkparsia.owlgres.role.DLLAnnotationRoleBase;
import com.clarkparsia.owlgres.role.DLLBasicObjectRole;
import com.clarkparsia.owlgres.role.DLLDataRole;
import com.clarkparsia.owlgres.store.connection.StoreConnection;
import com.clarkparsia.owlgres.store.connection.impl.StoreConnectionPostgreSQL;
import com.clarkparsia.owlgres.store.impl.StoreImpl;
import com.clarkparsia.owlgres.tbox.DLLTBox;

import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.jena.graph.Node;
import org.apache.jena.graph.Triple;
import org.apache.jena.query.QueryFactory;
import org.apache.jena.query.SortCondition;
import org.apache.jena.sparql.core.TriplePath;
import org.apache.jena.sparql.syntax.Element;
import org.apache.jena.sparql.syntax.ElementGroup;
import org.apache.jena.sparql.syntax.ElementPathBlock;
import org.apache.jena.vocabulary.RDF;
import org.apache.jena.vocabulary.XSD;

/**
 * The command-line calls of the knowledge base kept in PostgreSQL: parse the options, connect to
 * the store and read its TBox, rewrite the SPARQL query named by --query into SQL, close.
 */
public class OWLGres {

	private static Map<String, String> options = new HashMap<String, String>();

	private static StoreImpl store;

	/**
	 * Keeps every "--name value" pair; a flag without a value, and any other token, is passed over.
	 */
	public static void parse(final String[] args) {
		// Starts a new map on each call, so options from an earlier parse do not carry over.
		options = new HashMap<String, String>();
		// Keeping i + 1 below length holds args[i + 1] in range. For example,
		// {"--host","h","--verbose","--db","d"} keeps host=h and db=d and drops verbose, whose
		// next token starts with --. A repeated option keeps its last value, and an empty password
		// "" is kept.
		for (int i = 0; i + 1 < args.length; i++) {
			if (args[i].startsWith("--") && !args[i + 1].startsWith("--")) options.put(args[i].substring(2), args[i + 1]);
		}
	}

	public static void connect() {
		// Absent options are passed on as null.
		final StoreConnection connection = new StoreConnectionPostgreSQL(options.get("host"), options.get("db"), options.get("user"), options.get("passwd"));
		connection.connect();
		store = new StoreImpl(connection);
		store.read();
	}

	/**
	 * The SQL of the SPARQL SELECT query in the file named by --query, a path relative to the
	 * working directory or a file: URI.
	 */
	public static String queryRewrite() {
		final String location = options.get("query");
		// A "file:" prefix is parsed as a URI; anything else is a plain path. A missing --query
		// option throws NullPointerException here.
		final Path path = location.startsWith("file:") ? Paths.get(URI.create(location)) : Paths.get(location);
		final String text;
		try {
			text = Files.readString(path);
		} catch (final IOException e) {
			throw new RuntimeException("Cannot read the query file " + location, e);
		}
		// QueryFactory.create raises Jena's parse exception on bad syntax; otherwise the mapped
		// query goes to the knowledge base, which reformulates it and returns SQL.
		return store.getKB().queryRewrite(toQuery(QueryFactory.create(text), store.getTBox()));
	}

	public static void close() {
		// A second call, or one made before connect, does nothing because store is null.
		if (store != null) store.close();
		store = null;
	}

	/**
	 * Maps the basic graph pattern of a SPARQL SELECT query onto the query model, by the terms of
	 * the TBox.
	 */
	static Query toQuery(final org.apache.jena.query.Query sparql, final DLLTBox tbox) {
		final Map<String, Variable> variables = new HashMap<String, Variable>();
		final List<Variable> resultVars = new ArrayList<Variable>();
		for (final String name : sparql.getResultVars()) {
			// Result variables are created first and marked distinguished, so DLLKB.unify never
			// binds them; names that appear only in the pattern become non-distinguished in term.
			final Variable v = new Variable(name, true);
			variables.put(name, v);
			resultVars.add(v);
		}
		final List<QueryAtom> atoms = new ArrayList<QueryAtom>();
		// Only triple blocks are accepted; any other element, such as FILTER or OPTIONAL, raises
		// the unsupported-pattern error.
		for (final Element e : ((ElementGroup) sparql.getQueryPattern()).getElements()) {
			if (!(e instanceof ElementPathBlock)) throw new RuntimeException("Unsupported SPARQL pattern: " + e);
			for (final TriplePath path : ((ElementPathBlock) e).getPattern()) {
				if (!path.isTriple()) throw new RuntimeException("Unsupported SPARQL pattern: " + path);
				atoms.add(toAtom(path.asTriple(), tbox, variables));
			}
		}
		final List<OrderCondition> orderBy = new ArrayList<OrderCondition>();
		if (sparql.getOrderBy() != null) {
			for (final SortCondition c : sparql.getOrderBy()) {
				// Only descending is tested for; any other direction, including the default,
				// becomes ASC.
				orderBy.add(new OrderCondition(variables.get(c.getExpression().getVarName()), c.getDirection() == org.apache.jena.query.Query.ORDER_DESCENDING ? OrderCondition.Direction.DESC : OrderCondition.Direction.ASC));
			}
		}
		// -1 marks an absent LIMIT or OFFSET, so LIMIT 0 stays distinct from no limit.
		final long limit = sparql.hasLimit() ? sparql.getLimit() : -1;
		final long offset = sparql.hasOffset() ? sparql.getOffset() : -1;
		return new Query(new ConjunctiveQuery(atoms), resultVars, sparql.isDistinct(), limit, offset, orderBy);
	}

	private static QueryAtom toAtom(final Triple t, final DLLTBox tbox, final Map<String, Variable> variables) {
		final String predicate = t.getPredicate().isURI() ? t.getPredicate().getURI() : t.getPredicate().toString();
		final QueryIndividual subject = (QueryIndividual) term(t.getSubject(), variables);
		final Object object = term(t.getObject(), variables);
		// rdf:type triples become concept atoms; for example, ?x rdf:type univ:Student gives
		// AtomicAtom(Student, ?x) if Student is declared.
		if (predicate.equals(RDF.type.getURI())) {
			final DLLAtomic concept = new DLLAtomic(t.getObject().isURI() ? t.getObject().getURI() : t.getObject().toString());
			if (!tbox.getConcepts().contains(concept)) throw new RuntimeException("Unknown concept in the query: " + concept);
			return new AtomicAtom(concept, subject);
		}
		// Object roles are checked before data and annotation roles, so a name declared as more
		// than one kind is read as the first match.
		if (tbox.getObjectRoles().contains(new DLLBasicObjectRole(predicate))) {
			return new ObjectRoleAtom(new DLLBasicObjectRole(predicate), subject, (QueryIndividual) object);
		}
		if (tbox.getDataRoles().contains(new DLLDataRole(predicate))) {
			return new DataRoleAtom(new DLLDataRole(predicate), subject, (QueryLiteral) object);
		}
		if (tbox.getAnnotationRoles().contains(new DLLAnnotationRoleBase(predicate))) {
			// An IRI object becomes an individual value, a literal becomes a literal value and a
			// variable stays a variable. The flag is true except for literal values, so a variable
			// starts in object form and DLLKB.reformulate adds its constant-form variant.
			final QueryAnnotation value = (object instanceof DLLIndividual) ? new DLLAnnotationIndividual((DLLIndividual) object)
					: (object instanceof DLLLiteral) ? new DLLAnnotationLiteral((DLLLiteral) object) : (Variable) object;
			return new AnnotationRoleAtom(new DLLAnnotationRoleBase(predicate), subject, value, !(value instanceof DLLAnnotationLiteral));
		}
		throw new RuntimeException("Unknown predicate in the query: " + predicate);
	}

	/**
	 * A variable, an individual for an IRI, or a literal: typed unless it is a plain string or
	 * has a language.
	 */
	private static Object term(final Node node, final Map<String, Variable> variables) {
		// computeIfAbsent keeps a result variable distinguished and creates any other name only
		// once, as non-distinguished.
		if (node.isVariable()) return variables.computeIfAbsent(node.getName(), name -> new Variable(name, false));
		if (node.isURI()) return new DLLIndividual(node.getURI());
		if (!node.isLiteral()) throw new RuntimeException("Unsupported SPARQL term: " + node);
		// A literal with no language and a datatype other than xsd:string becomes typed, as with
		// "40"^^xsd:int. "abc", "abc"^^xsd:string and "abc"@en become plain, the first two with an
		// empty language.
		if (node.getLiteralLanguage().isEmpty() && !XSD.xstring.getURI().equals(node.getLiteralDatatypeURI())) {
			return new DLLTypedLiteral(node.getLiteralLexicalForm(), new DLLDatatype(URI.create(node.getLiteralDatatypeURI())));
		}
		return new DLLPlainLiteral(node.getLiteralLexicalForm(), node.getLiteralLanguage());
	}
}
