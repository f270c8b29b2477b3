/*
 * Wraps an individual so it can stand as an annotation value. Two wrappers are equal, and hash
 * alike, exactly when their individuals are equal. accept hands the wrapper to the visitor's
 * overload for this type.
 */
package com.clarkparsia.owlgres;

import com.clarkparsia.owlgres.query.QueryAnnotation;
import com.clarkparsia.owlgres.query.QueryAnnotationVisitor;

/**
 * An individual as the value of an annotation.
 */
public class DLLAnnotationIndividual implements QueryAnnotation {

	private final DLLIndividual individual;

	public DLLAnnotationIndividual(final DLLIndividual individual) {
		this.individual = individual;
	}

	public DLLIndividual getIndividual() {
		return individual;
	}

	@Override
	public boolean equals(final Object other) {
		return other instanceof DLLAnnotationIndividual && individual.equals(((DLLAnnotationIndividual) other).individual);
	}

	@Override
	public int hashCode() {
		return individual.hashCode();
	}

	@Override
	public void accept(final QueryAnnotationVisitor visitor) {
		visitor.visit(this);
	}
}
