package com.clarkparsia.owlgres.store.connection.impl;

import com.clarkparsia.owlgres.query.AnnotationRoleAtom;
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
		final SQLSingleQueryBuilder builder = new SQLSingleQueryBuilder(q, resultVars, distinct) {
			// The annotation relations have no canonical columns and are read by their own.
			@Override
			public void visit(final AnnotationRoleAtom a) {
				// Switch to the plain columns for this atom, then back, since later atoms read the
				// canonical ones.
				readColumns(this, ".");
				super.visit(a);
				readColumns(this, ".canonical_");
			}
		};
		// Every other atom reads canonical_individual, canonical_a and canonical_b.
		readColumns(builder, ".canonical_");
		builder.INDIVIDUAL_ID = ".canonical_id";
		return builder;
	}

	/**
	 * The prefix starts with a dot to follow a table alias: prefix .canonical_ gives .canonical_a.
	 */
	private static void readColumns(final SQLSingleQueryBuilder builder, final String prefix) {
		builder.INDIVIDUAL = prefix + "individual";
		builder.INDIVIDUAL_A = prefix + "a";
		builder.INDIVIDUAL_B = prefix + "b";
	}
}
