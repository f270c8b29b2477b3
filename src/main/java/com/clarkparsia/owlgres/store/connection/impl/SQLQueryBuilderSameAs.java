package com.clarkparsia.owlgres.store.connection.impl;

import com.clarkparsia.owlgres.query.ConjunctiveQuery;
import com.clarkparsia.owlgres.query.Query;
import com.clarkparsia.owlgres.query.Variable;
import com.clarkparsia.owlgres.store.Store;

import java.util.Collection;

/**
 * Builds the SQL of a query over the relations of a sameAs store. Assertions are joined, and
 * named individuals matched, through canonical ids, so an individual answers for every individual
 * it is the same as; each answer is named by its canonical individual.
 */
public class SQLQueryBuilderSameAs extends SQLQueryBuilder {

	public SQLQueryBuilderSameAs(final Query query, final Collection<Variable> resultVars, final Store store) {
		super(query, resultVars, store);
	}

	@Override
	protected SQLSingleQueryBuilder createSingleQueryBuilder(final ConjunctiveQuery q) {
		final SQLSingleQueryBuilder builder = new SQLSingleQueryBuilder(q, resultVars, distinct);
		builder.INDIVIDUAL = ".canonical_individual";
		builder.INDIVIDUAL_A = ".canonical_a";
		builder.INDIVIDUAL_B = ".canonical_b";
		builder.INDIVIDUAL_ID = ".canonical_id";
		return builder;
	}
}
