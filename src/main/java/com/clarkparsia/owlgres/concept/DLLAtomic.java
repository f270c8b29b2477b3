/*
 * A named concept; equality and hashing come from DLLTerm, by class and name.
 */
package com.clarkparsia.owlgres.concept;

import com.clarkparsia.owlgres.DLLTerm;

public class DLLAtomic extends DLLTerm implements DLLBasicConcept {

	public DLLAtomic(final String name) {
		super(name);
	}

	@Override
	public void accept(final DLLBasicConceptVisitor visitor) {
		visitor.visit(this);
	}
}
