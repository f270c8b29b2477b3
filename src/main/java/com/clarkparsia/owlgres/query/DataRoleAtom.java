/*
 * Models a data role atom whose terms have a fixed order: the individual at index 0 and the value
 * at index 1. The getters cast them back, and withTerms keeps the role while replacing both terms.
 */
package com.clarkparsia.owlgres.query;

import com.clarkparsia.owlgres.role.DLLDataRole;

/**
 * U(i, v): the individual has the value for the data role.
 */
public class DataRoleAtom extends QueryAtom {

	public DataRoleAtom(final DLLDataRole role, final QueryIndividual individual, final QueryLiteral value) {
		super(role, individual, value);
	}

	public DLLDataRole getRole() {
		return (DLLDataRole) predicate;
	}

	public QueryIndividual getIndividual() {
		return (QueryIndividual) terms[0];
	}

	public QueryLiteral getValue() {
		return (QueryLiteral) terms[1];
	}

	@Override
	public QueryAtom withTerms(final Object[] newTerms) {
		// newTerms must keep the individual, value order, or a ClassCastException is thrown.
		return new DataRoleAtom(getRole(), (QueryIndividual) newTerms[0], (QueryLiteral) newTerms[1]);
	}

	@Override
	public void accept(final QueryAtomVisitor visitor) {
		visitor.visit(this);
	}
}
