/*
 * A literal with a language tag, which may be empty.
 */
package com.clarkparsia.owlgres;

import com.clarkparsia.owlgres.query.QueryLiteralVisitor;

public class DLLPlainLiteral extends DLLLiteral {

	private final String language;

	public DLLPlainLiteral(final String value, final String language) {
		super(value);
		this.language = language;
	}

	public String getLanguage() {
		return language;
	}

	@Override
	public boolean isPlain() {
		return true;
	}

	@Override
	public boolean equals(final Object other) {
		// The cast holds because super.equals already requires the same class; the inherited name
		// hash stays consistent, since equal literals share a value.
		return super.equals(other) && language.equals(((DLLPlainLiteral) other).language);
	}

	@Override
	public void accept(final QueryLiteralVisitor visitor) {
		visitor.visit(this);
	}
}
