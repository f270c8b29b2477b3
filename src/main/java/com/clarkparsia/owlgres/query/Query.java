package com.clarkparsia.owlgres.query;

import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * A conjunctive query with its result variables and solution modifiers. The knowledge base sets
 * its reformulated queries, which are unioned when it is answered. A negative limit or offset
 * means none.
 */
public class Query {

	private final ConjunctiveQuery query;

	private final List<Variable> resultVars;

	private final boolean distinct;

	private final long limit;

	private final long offset;

	private final List<OrderCondition> orderBy;

	/**
	 * Null until setReformulatedQueries is called.
	 */
	private Set<ConjunctiveQuery> reformulatedQueries;

	/**
	 * Starts empty rather than null, so callers can iterate it before it is set.
	 */
	private Set<ConjunctiveQuery> constantAnnotationRoleAtoms = Collections.emptySet();

	/**
	 * The lists are kept as given, not copied; later changes to them show through the getters.
	 */
	public Query(final ConjunctiveQuery query, final List<Variable> resultVars, final boolean distinct, final long limit, final long offset, final List<OrderCondition> orderBy) {
		this.query = query;
		this.resultVars = resultVars;
		this.distinct = distinct;
		this.limit = limit;
		this.offset = offset;
		this.orderBy = orderBy;
	}

	public ConjunctiveQuery getQuery() {
		return query;
	}

	public List<Variable> getResultVars() {
		return resultVars;
	}

	public boolean isDistinct() {
		return distinct;
	}

	public long getLimit() {
		return limit;
	}

	public long getOffset() {
		return offset;
	}

	public List<OrderCondition> getOrderBy() {
		return orderBy;
	}

	public Set<ConjunctiveQuery> getReformulatedQueries() {
		return reformulatedQueries;
	}

	public void setReformulatedQueries(final Set<ConjunctiveQuery> reformulatedQueries) {
		this.reformulatedQueries = reformulatedQueries;
	}

	/**
	 * The reformulated queries whose annotation atoms with a variable value are taken in their
	 * constant form.
	 */
	public Set<ConjunctiveQuery> getConstantAnnotationRoleAtoms() {
		return constantAnnotationRoleAtoms;
	}

	public void setConstantAnnotationRoleAtoms(final Set<ConjunctiveQuery> constantAnnotationRoleAtoms) {
		this.constantAnnotationRoleAtoms = constantAnnotationRoleAtoms;
	}
}
