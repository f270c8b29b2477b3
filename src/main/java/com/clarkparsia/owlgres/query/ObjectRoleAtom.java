package com.clarkparsia.owlgres.query;

import com.clarkparsia.owlgres.role.DLLBasicObjectRole;

/**
 * R(s, o) over a named object role; an atom over an inverse role is kept with its ends swapped.
 */
public class ObjectRoleAtom extends QueryAtom {

	public ObjectRoleAtom(final DLLBasicObjectRole role, final QueryIndividual subject, final QueryIndividual object) {
		// Subject is term 0 and object term 1; equality and hash depend on this order.
		super(role, subject, object);
	}

	public DLLBasicObjectRole getRole() {
		return (DLLBasicObjectRole) predicate;
	}

	public QueryIndividual getSubject() {
		return (QueryIndividual) terms[0];
	}

	public QueryIndividual getObject() {
		return (QueryIndividual) terms[1];
	}

	/**
	 * Keeps the role and reads the first two new terms as subject and object; both must be
	 * QueryIndividuals.
	 */
	@Override
	public QueryAtom withTerms(final Object[] newTerms) {
		return new ObjectRoleAtom(getRole(), (QueryIndividual) newTerms[0], (QueryIndividual) newTerms[1]);
	}

	@Override
	public void accept(final QueryAtomVisitor visitor) {
		visitor.visit(this);
	}
}
