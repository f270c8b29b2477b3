/*
 * Wraps a literal as an annotation value, with equality and hash taken from the literal, so a
 * typed and a plain literal with the same text stay distinct.
 */
package com.clarkparsia.owlgres;

import com.clarkparsia.owlgres.query.QueryAnnotation;
import com.clarkparsia.owlgres.query.QueryAnnotationVisitor;

/**
 * A literal as the value of an annotation.
 */
public class DLLAnnotationLiteral implements QueryAnnotation {

	private final DLLLiteral literal;

	public DLLAnnotationLiteral(final DLLLiteral literal) {
		this.literal = literal;
	}

	public DLLLiteral getLiteral() {
		return literal;
	}

	@Override
	public boolean equals(final Object other) {
		return other instanceof DLLAnnotationLiteral && literal.equals(((DLLAnnotationLiteral) other).literal);
	}

	@Override
	public int hashCode() {
		return literal.hashCode();
	}

	@Override
	public void accept(final QueryAnnotationVisitor visitor) {
		visitor.visit(this);
	}
}
