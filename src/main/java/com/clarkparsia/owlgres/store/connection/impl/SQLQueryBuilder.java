/*
 * Translates a reformulated query into one SQL statement over the store's assertion tables. The
 * constructor takes the query's set of conjunctive queries, and init runs an inner visitor-based
 * builder on each; that builder walks the atoms, hands out table aliases, collects join
 * constraints and variable bindings, then prints one SELECT/FROM/WHERE. The outer getSQL joins
 * those strings with UNION. When some result variable is bound to an individual id, it wraps the
 * union in an outer select that joins individual_name to return the name. It then appends the
 * constant annotation branches, and ORDER BY, LIMIT and OFFSET last. The variable maps and name
 * attributes merged in init are shared with getSQL, so init must run first.
 */
package com.clarkparsia.owlgres.store.connection.impl;

import com.clarkparsia.owlgres.DLLAnnotationIndividual;
import com.clarkparsia.owlgres.DLLAnnotationLiteral;
import com.clarkparsia.owlgres.DLLIndividual;
import com.clarkparsia.owlgres.DLLLiteral;
import com.clarkparsia.owlgres.DLLPlainLiteral;
import com.clarkparsia.owlgres.DLLTypedLiteral;
import com.clarkparsia.owlgres.concept.DLLBasicConcept;
import com.clarkparsia.owlgres.query.AnnotationRoleAtom;
import com.clarkparsia.owlgres.query.AtomicAtom;
import com.clarkparsia.owlgres.query.ConjunctiveQuery;
import com.clarkparsia.owlgres.query.DataRoleAtom;
import com.clarkparsia.owlgres.query.NegatedAtom;
import com.clarkparsia.owlgres.query.ObjectRoleAtom;
import com.clarkparsia.owlgres.query.OrderCondition;
import com.clarkparsia.owlgres.query.Query;
import com.clarkparsia.owlgres.query.QueryAnnotation;
import com.clarkparsia.owlgres.query.QueryAnnotationVisitor;
import com.clarkparsia.owlgres.query.QueryAtom;
import com.clarkparsia.owlgres.query.QueryAtomVisitor;
import com.clarkparsia.owlgres.query.QueryIndividual;
import com.clarkparsia.owlgres.query.QueryIndividualVisitor;
import com.clarkparsia.owlgres.query.QueryLiteral;
import com.clarkparsia.owlgres.query.QueryLiteralVisitor;
import com.clarkparsia.owlgres.query.Variable;
import com.clarkparsia.owlgres.role.DLLAnnotationRoleBase;
import com.clarkparsia.owlgres.role.DLLBasicObjectRole;
import com.clarkparsia.owlgres.role.DLLDataRole;
import com.clarkparsia.owlgres.store.Store;
import com.clarkparsia.owlgres.store.impl.InclusionIdConverter;
import com.clarkparsia.owlgres.store.impl.StoreBase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * SQLQueryBuilder is able to accept a Query object and translate it to SQL for execution
 * within the datastore.
 * 
 * TODO: if the role is known/bound, use individual_<role>(a, b) instead of role_assertion
 */
public class SQLQueryBuilder {

	/**
	 * Cast from the constructor's Store; each inner builder passes it to an InclusionIdConverter
	 * to turn concepts and roles into integer ids.
	 */
	protected StoreBase store;

	protected Query query;

	/**
	 * Reformulated conjunctive queries; each one becomes one UNION branch.
	 */
	protected Set<ConjunctiveQuery> queries;

	/**
	 * Copied list whose order fixes the column order of every branch and of the outer wrapper
	 * select.
	 */
	protected Collection<Variable> resultVars;

	/**
	 * Result variables whose branch column holds an individual id rather than a name, so the outer
	 * select must join individual_name to return the name.
	 */
	protected Set<Variable> individualNameAttributes;

	/**
	 * Variable to column alias (x1, x2, ...), merged from every inner builder in init and used by
	 * getSQL and ORDER BY.
	 */
	protected Map<Variable, String> varToSqlVar;
	/**
	 * Variable to outer individual_name alias (name_0, name_1, ...), filled by getNameTableAlias
	 * while getSQL builds the wrapper.
	 */
	protected Map<Variable, String> nameRelationAliases;

	/**
	 * Negative limit or offset means the clause is left out (see appendLimit and appendOffset).
	 */
	protected long limit;
	protected long offset;
	/**
	 * Applied to the outer wrapper and also passed to each inner builder.
	 */
	protected boolean distinct;
	protected List<OrderCondition> orderBy;

	/**
	 * Branch SQL text; as a HashSet, identical branches appear once and UNION order follows hash
	 * iteration.
	 */
	protected Set<String> sql;

	/**
	 * Builders for the queries holding constant annotation role atoms.
	 * Their SQL is unioned with the SQL of the reformulated queries.
	 */
	protected Set<SQLSingleQueryBuilder> unionSql;


	/**
	 * Column suffixes appended to a table alias, e.g. "name_0" + ".name".
	 */
	protected String INDIVIDUAL_NAME = ".name";
	protected String INDIVIDUAL_ID = ".id";

	/**
	 * Helper class for building individual SQL queries in the
	 * context of a more complete query, turning a conjunctive query into SQL.
	 */
	protected class SQLSingleQueryBuilder implements QueryAtomVisitor {

		/**
		 * Each alias list's size gives the next alias number, and getSQL lists every entry in
		 * FROM.
		 */
		private Collection<String> conceptAssertionTableAliases;
		/**
		 * Conjuncts joined by AND in the WHERE clause.
		 */
		private Collection<String> constraints;
		private Collection<String> dataRoleAssertionTableAliases;
		
		private Collection<String> objectAnnotationTableAliases; 
		private Collection<String> constantAnnotationTableAliases; 
		
		private Collection<String> nameRelationAliases;
		private ConjunctiveQuery query;
		private Collection<Variable> resultVars;
		private Collection<String> roleAssertionTableAliases;
		private InclusionIdConverter toId;
		/**
		 * Column that first held a variable's individual id; later occurrences become equality
		 * constraints against it.
		 */
		private Map<Variable, String> varABoxId;
		/**
		 * Column that first held a variable's literal value; it is checked before varABoxId when
		 * selecting.
		 */
		private Map<Variable, String> varColumnDescriptor;
		/**
		 * Counter behind the x1, x2, ... aliases; starts at 0 in every builder.
		 */
		private int varCount;
		private Map<Variable, String> varToSqlVar;
		private Set<Variable> individualNameAttributes;
		private boolean distinct;

		/**
		 * Column suffixes of the assertion tables, appended to the per-atom alias.
		 */
		protected String CONCEPT = ".concept";
		protected String INDIVIDUAL = ".individual";
		protected String VALUE = ".value";
		protected String DATATYPE = ".datatype";
		protected String LANGUAGE = ".language";
		
		protected String DATA_ROLE = ".data_role";
		protected String OBJECT_ROLE = ".object_role";
		
		protected String ANNOTATION_ROLE = ".annotation_role";
		
		protected String INDIVIDUAL_NAME = ".name";
		protected String INDIVIDUAL_ID = ".id";
		protected String INDIVIDUAL_A = ".a";
		protected String INDIVIDUAL_B = ".b";
		
		/**
		 * Only sets up empty state; aliases, constraints and bindings are filled when getSQL
		 * visits the atoms.
		 */
		protected SQLSingleQueryBuilder(ConjunctiveQuery query, Collection<Variable> resultVars, boolean distinct) {
			this.query = query;
			this.resultVars = resultVars;
			this.distinct = distinct;
			this.varCount = 0;
			varToSqlVar = new HashMap<Variable, String>();
			varABoxId = new HashMap<Variable, String>();
			varColumnDescriptor  = new HashMap<Variable, String>();
			conceptAssertionTableAliases = new ArrayList<String>();
			nameRelationAliases = new ArrayList<String>();
			roleAssertionTableAliases = new ArrayList<String>();
			dataRoleAssertionTableAliases = new ArrayList<String>();
			
			objectAnnotationTableAliases = new ArrayList<String>();
			constantAnnotationTableAliases = new ArrayList<String>();
			
			toId = new InclusionIdConverter(store);

			constraints = new ArrayList<String>();
			individualNameAttributes = new HashSet<Variable>();
		}

		/**
		 * Add an additional binding of the individual variable to the column
		 * describes as columnDescriptor.  This will either set the variable
		 * to the column, or constrain that it equals columnDescriptor
		 * @param v
		 * @param columnDescriptor
		 */
		protected void addIndividualVariableBinding(Variable v, String columnDescriptor) {
			// The first column seen becomes the binding and each later one becomes a join. E.g.
			// C(?x) then R(?x,?y): ?x binds to ca_0.individual, then R adds
			// "ca_0.individual=ora_0.a".
			String firstDescriptor = varABoxId.get(v);
			if (firstDescriptor == null) {
				varABoxId.put(v, columnDescriptor);
			}
			else {
				constraints.add(firstDescriptor + "=" + columnDescriptor);
			}
		}
		
		/**
		 * Add an additional binding of the literal variable to the column
		 * describes as columnDescriptor.  This will either set the variable
		 * to the column, or constrain that it equals columnDescriptor
		 * @param v
		 * @param columnDescriptor
		 */
		protected void addLiteralVariableBinding(Variable v, String columnDescriptor) {
			// Same first-wins rule as individual bindings, but for literal value columns, kept in
			// a separate map.
			String firstDescriptor = varColumnDescriptor.get(v);
			if (firstDescriptor == null) {
				varColumnDescriptor.put(v, columnDescriptor);
			}
			else {
				constraints.add(firstDescriptor + "=" + columnDescriptor);
			}
		}
		
		/**
		 * Constraint the query to join the use of the individual_name table into this one
		 * @param individual
		 * @param joinColumnDescriptor
		 */
		protected void boundNameRelationJoin(DLLIndividual individual, String joinColumnDescriptor) {
			// Joins on the individual_name id column, which is what assertion tables store for
			// individuals.
			boundNameRelationJoin(INDIVIDUAL_ID, individual, joinColumnDescriptor);
		}
		
		/**
		 * Constraint the query to join the use of the individual_name table into this one
		 * @param attribute
		 * @param individual
		 * @param joinColumnDescriptor
		 */
		protected void boundNameRelationJoin(String attribute, DLLIndividual individual, String joinColumnDescriptor) {
			// Each constant gets its own fresh name_k alias and two conjuncts. E.g. a constant a
			// against ca_0 gives "name_0.name='a'" and "name_0.id=ca_0.individual", with the name
			// SQL-escaped.
			String nameRelation = getNameTableAlias();
			constraints.add((nameRelation + INDIVIDUAL_NAME + "='"+ StringEscapeUtils.escapeSql(individual.toString()) + "'"));
			constraints.add((nameRelation + attribute + "=" + joinColumnDescriptor));
		}

		protected String getConceptAssertionTableAlias() {
			// Numbered by list size, so the first call returns ca_0 and the next ca_1; the other
			// alias getters work the same way.
			String ret = "ca_" + conceptAssertionTableAliases.size();
			conceptAssertionTableAliases.add(ret);
			return ret;
		}

		protected String getDataRoleAssertionTableAlias() {
			String ret = "dra_" + dataRoleAssertionTableAliases.size();
			dataRoleAssertionTableAliases.add(ret);
			return ret;
		}

		public String getNameTableAlias() {
			String ret = "name_" + nameRelationAliases.size();
			nameRelationAliases.add(ret);
			return ret;
		}

		public Set<Variable> getIndividualNameAttributes() {
			return individualNameAttributes;
		}

		private String getObjectRoleAssertionTableAlias() {
			String ret = "ora_" + roleAssertionTableAliases.size();
			roleAssertionTableAliases.add(ret);
			return ret;
		}
		
		private String getObjectAnnotationAssertionTableAlias() {
			String ret = "oaa_" + objectAnnotationTableAliases.size();
			objectAnnotationTableAliases.add(ret);
			return ret;
		}
		
		private String getConstantAnnotationAssertionTableAlias() {
			String ret = "caa_" + constantAnnotationTableAliases.size();
			constantAnnotationTableAliases.add(ret);
			return ret;
		}

		/**
		 * Visiting every atom first fills the alias lists, constraints and bindings that the
		 * SELECT, FROM and WHERE text below is printed from.
		 */
		public String getSQL() {
			for (QueryAtom a : query.getAtoms()) {
				a.accept(this);
			}
			StringBuffer buf = new StringBuffer();
			buf.append("SELECT ");
			if (distinct) {
				buf.append("DISTINCT ");
			}
			boolean first = true;
			for (Variable v : resultVars) {
				String columnDescriptor = varColumnDescriptor.get(v);
				// An individual variable's column holds an id, so variableNameRelationJoin records
				// it for the outer name join and selects the id column.
				if (columnDescriptor == null && varABoxId.containsKey(v)) {
					columnDescriptor = variableNameRelationJoin(v);
				}
				// A result variable must occur in at least one atom that binds it; otherwise the
				// whole build fails here.
				if (columnDescriptor == null) {
					throw new RuntimeException("Result variable with no binding: " + v);
				}
				// Called once per result variable in list order, so with three result variables
				// they become x1, x2, x3 in every builder.
				String alias = sqlNameFor(v);
				if (!first) {
					buf.append(", ");
				}
				else {
					first = false;
				}
				buf.append(columnDescriptor);
				buf.append(" AS ");
				buf.append(alias);
			}
			// Tables are listed comma-separated, forming a cross product; all joins are expressed
			// as WHERE conjuncts.
			buf.append("\nFROM ");
			first = true;
			for (String a : conceptAssertionTableAliases) {
				if (!first) {
					buf.append(", ");
				}
				else {
					first = false;
				}
				buf.append(" concept_assertion ");
				buf.append(a);
			}
			for (String a : roleAssertionTableAliases) {
				if (!first) {
					buf.append(", ");
				}
				else {
					first = false;
				}
				buf.append(" object_role_assertion ");
				buf.append(a);
			}
			for (String a : dataRoleAssertionTableAliases) {
				if (!first) {
					buf.append(", ");
				}
				else {
					first = false;
				}
				buf.append(" data_role_assertion ");
				buf.append(a);
			}
			for (String a : nameRelationAliases) {
				if (!first) {
					buf.append(", ");
				}
				else {
					first = false;
				}
				buf.append(" individual_name ");
				buf.append(a);
			}
			
			// --- annotation roles
			for (String a : constantAnnotationTableAliases) {
				if (!first) {
					buf.append(", ");
				}
				else {
					first = false;
				}
				buf.append(" annotation_to_literal ");
				buf.append(a);
			}
			for (String a : objectAnnotationTableAliases) {
				if (!first) {
					buf.append(", ");
				}
				else {
					first = false;
				}
				buf.append(" annotation_to_resource ");
				buf.append(a);
			}

			// Constraints are ANDed, each on its own line.
			buf.append("\nWHERE ");
			first = true;
			for (String s : constraints) {
				if (!first) {
					buf.append("\nAND ");
				}
				else {
					first = false;
				}
				buf.append(s);
			}
			return buf.toString();
		}

		public Map<Variable, String> getVariableMap() {
			return varToSqlVar;
		}

		protected String sqlNameFor(Variable v) {
			// Only distinguished variables should reach the select list; with assertions on,
			// anything else fails here.
			assert v.isDistinguished() : "Non-distinguished var shouldn't be named in SQL";
			String name = varToSqlVar.get(v);
			if (name == null) {
				name = "x" + (++varCount);
				varToSqlVar.put(v, name);
			}
			return name;
		}

		/**
		 * Returns the id column unchanged; recording the variable is what later makes the outer
		 * getSQL wrap the branch in a name lookup.
		 */
		protected String variableNameRelationJoin(Variable v) {
			String columnDescriptor = varABoxId.get(v);
			assert columnDescriptor != null : "Attempt to join for name on unbound variable";
			individualNameAttributes.add(v);
			return columnDescriptor;
		}

		@Override
		public void visit(AtomicAtom a) {
			DLLBasicConcept c = a.getAtomic();
			QueryIndividual i = a.getIndividual();

			Integer cId = toId.getId(c);
			String conceptRelation = getConceptAssertionTableAlias();
			constraints.add(conceptRelation + CONCEPT + "=" + cId);
			final String individualId = conceptRelation + INDIVIDUAL;

			i.accept(new QueryIndividualVisitor() {
				@Override
				public void visit(DLLIndividual i) {
					boundNameRelationJoin(i, individualId);
				}

				@Override
				public void visit(Variable v) {
					// Only variables the query reports as bound get a binding; otherwise the
					// column is left unconstrained.
					if (query.isBound(v)) {
						addIndividualVariableBinding(v, individualId);
					}
				}
			});
		}
		

		@Override
		public void visit(DataRoleAtom a) {
			DLLDataRole r = a.getRole();
			QueryIndividual s = a.getIndividual();
			QueryLiteral o = a.getValue();

			Integer rId = toId.getId(r);
			String roleRelation = getDataRoleAssertionTableAlias();
			final String individualId = roleRelation + INDIVIDUAL;
			final String literalValueCol = roleRelation + VALUE;
			final String literalDatatypeCol = roleRelation + DATATYPE;
			final String literalLanguageCol = roleRelation + LANGUAGE;
			constraints.add((roleRelation) + DATA_ROLE + "=" + rId);
			
			s.accept(new QueryIndividualVisitor() {
				@Override
				public void visit(DLLIndividual i) {
					boundNameRelationJoin(i, individualId);
				}

				@Override
				public void visit(Variable v) {
					if (query.isBound(v)) {
						addIndividualVariableBinding(v, individualId);
					}
				}
			});
			
			o.accept(new QueryLiteralVisitor() {
				
				public void visit(DLLLiteral l) {
					constraints.add(literalValueCol + "='" + StringEscapeUtils.escapeSql(l.getValue()) + "'");
				}
				
				public void visit(DLLPlainLiteral l) {
					String language = l.getLanguage();
					constraints.add(literalValueCol + "='" + StringEscapeUtils.escapeSql(l.getValue()) + "'");
					// An empty language string adds no language constraint, so any language
					// matches.
					if (language.length() > 0) {
						constraints.add(literalLanguageCol + "='" + StringEscapeUtils.escapeSql(language) + "'");
					}
				}

				@Override
				public void visit(DLLTypedLiteral l) {
					String type = l.getDatatype().getURI().toASCIIString();
					constraints.add(literalValueCol + "='" + StringEscapeUtils.escapeSql(l.getValue()) + "'");
					constraints.add(literalDatatypeCol + "='" + StringEscapeUtils.escapeSql(type) + "'");
				}

				@Override
				public void visit(Variable v) {
					if (query.isBound(v)) {
						addLiteralVariableBinding(v, literalValueCol);
					}
				}
			});
		}

		@Override
		public void visit(NegatedAtom a) {
			throw new UnsupportedOperationException();
		}

		@Override
		public void visit(ObjectRoleAtom a) {
			DLLBasicObjectRole r = a.getRole();
			QueryIndividual s = a.getSubject();
			QueryIndividual o = a.getObject();

			Integer rId = toId.getId(r);
			String roleRelation = getObjectRoleAssertionTableAlias();
			constraints.add(roleRelation + OBJECT_ROLE + "=" + rId);
			final String subjectId = roleRelation + INDIVIDUAL_A;
			final String objectId = roleRelation + INDIVIDUAL_B;

			s.accept(new QueryIndividualVisitor() {
				@Override
				public void visit(DLLIndividual i) {
					boundNameRelationJoin(i, subjectId);
				}

				@Override
				public void visit(Variable v) {
					if (query.isBound(v)) {
						addIndividualVariableBinding(v, subjectId);
					}
				}

			});
			o.accept(new QueryIndividualVisitor() {
				@Override
				public void visit(DLLIndividual i) {
					boundNameRelationJoin(i, objectId);
				}

				@Override
				public void visit(Variable v) {
					if (query.isBound(v)) {
						addIndividualVariableBinding(v, objectId);
					}
				}
			});
		}

		@Override
		public void visit(AnnotationRoleAtom a) {
			boolean 
			
				isObject = false, 
				isConstant = false;

			DLLAnnotationRoleBase r = a.getRole();
			QueryIndividual s = a.getSubject();
			QueryAnnotation o = a.getObject();
			Integer rId = toId.getId(r);

			String 
				
				subjectId, 
				
				objectId,
				
				datatypeId, 
				
				languageId;
			
			if(a.isObject()) {
				isObject = true;
				
				String roleRelation = getObjectAnnotationAssertionTableAlias();
				constraints.add(roleRelation +  ANNOTATION_ROLE + "=" + rId);
				
				subjectId = roleRelation +  INDIVIDUAL_A;
				objectId = roleRelation +  INDIVIDUAL_B;
				
				// The object case has no datatype or language columns; ObjectVisitor only reads
				// them for literals.
				datatypeId = null; languageId = null;
			
			} else if(a.isConstant()) {
				
				isConstant = true;
				String roleRelation = getConstantAnnotationAssertionTableAlias();
				constraints.add(roleRelation + ANNOTATION_ROLE + "=" + rId);
				
				subjectId = roleRelation + INDIVIDUAL;
				  objectId = roleRelation + VALUE; datatypeId = roleRelation + DATATYPE; languageId = roleRelation + LANGUAGE;
			
			} else {
				throw new RuntimeException("Error on identifying the role type (object or constant) of the annotation role atom: " + a);
			}
			
			// The flags tell ObjectVisitor whether a variable object binds as an individual id or
			// as a literal value.
			s.accept(new SubjectVisitor(subjectId));
			o.accept(new ObjectVisitor(objectId, languageId, datatypeId, isObject, isConstant));
		}
		
		/**
		 * Binds or joins the annotation subject the same way other atoms treat their subject.
		 */
		private class SubjectVisitor implements QueryIndividualVisitor {
			
			private String subjectId;
			
			public SubjectVisitor(String subjectId) {
				this.subjectId = subjectId;
			}

			public void visit(DLLIndividual i) {
				boundNameRelationJoin(INDIVIDUAL_ID, i, subjectId);				
			}

			public void visit(Variable v) {
				if (query.isBound(v)) {
					addIndividualVariableBinding(v, subjectId);
				}	
			}			
		}
		
		private class ObjectVisitor implements QueryAnnotationVisitor {
			
			private String objectId, languageId, datatypeId;
			private boolean isObject, isConstant;
			
			public ObjectVisitor(String objectId, String languageId, String datatypeId, boolean isObject, boolean isConstant) {
				this.objectId = objectId; 
				this.languageId = languageId;
				this.datatypeId = datatypeId;
				this.isObject = isObject;
				this.isConstant = isConstant;
			}
			
			@Override
			public void visit(final DLLAnnotationIndividual i) {
				// The annotated individual is matched by name against the object column.
				boundNameRelationJoin(i.getIndividual(), objectId);
			}

			@Override
			public void visit(DLLAnnotationLiteral l) {

			
				l.getLiteral().accept(new QueryLiteralVisitor() {

				public void visit(DLLLiteral l) {
					constraints.add(objectId + "='" + 
								
								StringEscapeUtils.escapeSql(l.getValue()) + "'");
				}
				
				// For annotation literals, a plain literal constrains its value and its language,
				// and a typed literal its value and its datatype.
				public void visit(DLLPlainLiteral l) {
					visit((DLLLiteral) l);
					String language = l.getLanguage();
							if (language.length() > 0) {
						constraints.add(languageId + "='" + StringEscapeUtils.escapeSql(language) + "'");
					}
				}

				@Override
				public void visit(DLLTypedLiteral l) {
					visit((DLLLiteral) l);
					String type = l.getDatatype().getURI().toASCIIString();
					constraints.add(datatypeId + "='" + StringEscapeUtils.escapeSql(type) + "'");
				}

				@Override
				public void visit(Variable v) {
					if (query.isBound(v)) {
						addLiteralVariableBinding(v, objectId);
					}
				}});				
			}

			/**
			 * In the object case the variable binds to an individual id, so it gets a name lookup
			 * later; in the constant case it binds to the literal value column.
			 */
			public void visit(Variable v) {
				if(query.isBound(v)) {
					
					if(isObject) {
						addIndividualVariableBinding(v, objectId);
					} else if(isConstant) {
						addLiteralVariableBinding(v, objectId);
					}
				}
			}
		}
	}

	/**
	 * 
	 * @param query ConjunctiveQueries to be executed in a disjunctive (union)
	 * @param resultVars The variables to be selected; all others are non-distinguished and will be dropped
	 * @param store the store whose tables the SQL is built against
	 */
	public SQLQueryBuilder(Query query, Collection<Variable> resultVars, Store store) {
		// resultVars is copied, so later changes to the caller's collection do not affect the
		// columns.
		this.query = query;
		this.queries = query.getReformulatedQueries();
		this.resultVars = new ArrayList<Variable>(resultVars);
		this.store = (StoreBase) store;
		// A null set means the query was not reformulated, and construction fails before any SQL
		// is built.
		if (queries == null) {
			throw new NullPointerException("Access KB.query() not ABox.query(), the KB does the reformulation");
		}
		sql = new HashSet<String>();
		varToSqlVar = new HashMap<Variable, String>();
		nameRelationAliases = new HashMap<Variable, String>();
		individualNameAttributes = new HashSet<Variable>();

		unionSql = new HashSet<SQLSingleQueryBuilder>();
		
		limit = query.getLimit();
		offset = query.getOffset();
		distinct = query.isDistinct();
		orderBy = query.getOrderBy();

		// Called last because createSingleQueryBuilder reads resultVars, distinct and store, which
		// must already be set.
		init();
	}


	/**
	 * Reformulated branches are printed here at once and their name attributes and variable maps
	 * merged. Constant annotation queries only get builders now; their SQL is printed in getSQL.
	 */
	protected void init() {
		for (ConjunctiveQuery q : queries) {
			SQLSingleQueryBuilder builder = createSingleQueryBuilder(q);
			sql.add(builder.getSQL());
			individualNameAttributes.addAll(builder.getIndividualNameAttributes());
			// Every successful builder names result variables x1..xn in list order, so merging the
			// maps gives each variable the same alias.
			varToSqlVar.putAll(builder.getVariableMap());
		}
		Set<ConjunctiveQuery> constantAnnotationRoleAtoms = query.getConstantAnnotationRoleAtoms();
		for (ConjunctiveQuery q : constantAnnotationRoleAtoms) {
			unionSql.add(createSingleQueryBuilder(q));
		}
	}

	/**
	 * Protected factory that a subclass can override to supply its own single-query builder.
	 */
	protected SQLSingleQueryBuilder createSingleQueryBuilder(ConjunctiveQuery q) {
		return new SQLSingleQueryBuilder(q, resultVars, distinct);
	}

	public Set<Variable> getIndividualNameAttributes() {
		return individualNameAttributes;
	}

	/**
	 * If some result variable holds an id, the union is wrapped. E.g. result vars [?x, ?y] with ?x
	 * individual gives "SELECT name_0.name AS x1, x2 FROM (...) as innerRel , individual_name
	 * name_0 WHERE innerRel.x1=name_0.id".
	 */
	public String getSQL() {
		boolean first = true;
		boolean subSelect = false;
		StringBuffer ret = new StringBuffer();
		
		if (individualNameAttributes.size() > 0) {
			first = true;
			subSelect = true;
			ret.append("SELECT ");
			if (distinct) {
				ret.append("DISTINCT ");
			}
			// getNameTableAlias registers name_k for each variable here. The FROM and WHERE below
			// rely on these registrations, so the select list must be built first. The columns
			// come in the order of the result variables.
			for (Variable v : resultVars) {
				if (!first) {
					ret.append(", ");
				}
				first = false;
				// A name variable selects the joined name under its x alias; any other variable
				// passes its inner column through.
				if (individualNameAttributes.contains(v)) {
					ret.append(getNameTableAlias(v) + INDIVIDUAL_NAME + " AS ");
				}
				ret.append(varToSqlVar.get(v));
			}
			ret.append("\nFROM (\n");
		}
		first = true;
		// Branches are joined by UNION, which also removes duplicate rows in SQL.
		for (String s : sql) {
			if (!first) {
				ret.append("\nUNION \n");
			}
			ret.append(s);
			first = false;
		}
		if (subSelect) {
			first = true;
			ret.append("\n) as innerRel ");
			// One individual_name table per wrapped variable, each joined to that variable's id
			// column in innerRel.
			for (Variable v : nameRelationAliases.keySet()) {
				ret.append(", individual_name " + nameRelationAliases.get(v));
			}
			ret.append("\nWHERE ");
			for (Variable v : individualNameAttributes) {
				if (!first) {
					ret.append("\nAND");
				}
				first = false;
				ret.append(" innerRel." + varToSqlVar.get(v) + "=");
				ret.append(nameRelationAliases.get(v) + INDIVIDUAL_ID + " ");
			}
		}
	
		// Each constant annotation branch is added as a further UNION part with its own wrapper.
		// Its local name attributes and variable map shadow the fields, but name aliases come from
		// the outer nameRelationAliases field.
		for(SQLSingleQueryBuilder builder : unionSql) {
			
			subSelect = false;
			String sql = builder.getSQL();
			Set<Variable> individualNameAttributes = builder.getIndividualNameAttributes();
			Map<Variable, String> varToSqlVar = builder.getVariableMap();
 			
			ret.append("\nUNION\n");
			
			if (individualNameAttributes.size() > 0) {
				first = true;
				subSelect = true;
				ret.append("SELECT ");
				if (distinct) {
					ret.append("DISTINCT ");
				}
				for (Variable v : resultVars) {
					if (!first) {
						ret.append(", ");
					}
					first = false;
					if (individualNameAttributes.contains(v)) {
						ret.append(nameRelationAliases.get(v) + INDIVIDUAL_NAME + " AS ");
					}
					ret.append(varToSqlVar.get(v));
				}
				ret.append("\nFROM (\n");
			}	
			ret.append(sql);				
			
			if (subSelect) {
				first = true;
				ret.append("\n) as innerRel ");
				for (Variable v : nameRelationAliases.keySet()) {
					ret.append(", individual_name " + nameRelationAliases.get(v));
				}
				ret.append("\nWHERE ");
				for (Variable v : individualNameAttributes) {
					if (!first) {
						ret.append("\nAND");
					}
					first = false;
					ret.append(" innerRel." + varToSqlVar.get(v) + "=");
					ret.append(nameRelationAliases.get(v) + INDIVIDUAL_ID + " ");
				}
			}
		}
		
		// Order, limit and offset follow every UNION part, so they apply to the whole result.
		appendOrderBy(ret);
		appendLimit(ret);
		appendOffset(ret);

		return ret.toString();
	}

	/**
	 * Sorts by each condition's x alias from varToSqlVar followed by its direction; an empty or
	 * null list adds nothing.
	 */
	public void appendOrderBy(StringBuffer buf) {

		if(orderBy != null && orderBy.size() > 0) {
			buf.append("\nORDER BY ");

			boolean first = true;
			for(OrderCondition condition : orderBy) { // TODO: will probably have to be modified in order to support renamings: e.g. if an order-by variable is aliased in a result variable.
				if(!first) {
					buf.append(", ");
				}

				first = false;
				buf.append(varToSqlVar.get(condition.getVariable()) + " " + condition.getDirection()); 

			}
		} 
	}

	/**
	 * E.g. limit 10 appends "LIMIT 10" on a new line; any negative value leaves the clause out.
	 */
	public void appendLimit(StringBuffer buf) {
		if(limit >= 0) {
			buf.append("\nLIMIT " + limit);
		}
	}

	/**
	 * Same rule as the limit: a negative offset adds no clause.
	 */
	public void appendOffset(StringBuffer buf) {
		if(offset >= 0) {
			buf.append("\nOFFSET " + offset);
		}
	}

	public Map<Variable, String> getVariableMap() {
		return varToSqlVar;
	}

	/**
	 * Numbered by the map's current size, so the first wrapped variable gets name_0 and the next
	 * name_1; the variable is mapped to its alias.
	 */
	private String getNameTableAlias(Variable v) {
		String ret = "name_" + nameRelationAliases.size();
		nameRelationAliases.put(v, ret);
		return ret;
	}
}
