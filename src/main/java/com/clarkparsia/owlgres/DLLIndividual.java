package com.clarkparsia.owlgres;

import com.clarkparsia.owlgres.query.QueryIndividual;
import com.clarkparsia.owlgres.query.QueryIndividualVisitor;

/**
 * A named individual; its name is the one kept in individual_name.
 */
public class DLLIndividual extends DLLTerm implements QueryIndividual {

	/**
	 * Equal only to another individual of the same name, never to a concept or literal with that
	 * name.
	 */
	public DLLIndividual(final String name) {
		super(name);
	}

	@Override
	public void accept(final QueryIndividualVisitor visitor) {
		visitor.visit(this);
	}
}
