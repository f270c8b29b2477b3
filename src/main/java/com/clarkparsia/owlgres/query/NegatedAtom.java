package com.clarkparsia.owlgres.query;

/**
 * The negation of an atom. It has no SQL translation.
 */
public class NegatedAtom extends QueryAtom {

	public NegatedAtom(final QueryAtom atom) {
		// The inner atom serves as predicate and shares its terms array with this atom.
		super(atom, atom.getTerms());
	}

	public QueryAtom getAtom() {
		return (QueryAtom) predicate;
	}

	/**
	 * Rebuilds the inner atom over the new terms, then negates it.
	 */
	@Override
	public QueryAtom withTerms(final Object[] newTerms) {
		return new NegatedAtom(getAtom().withTerms(newTerms));
	}

	@Override
	public void accept(final QueryAtomVisitor visitor) {
		visitor.visit(this);
	}
}
