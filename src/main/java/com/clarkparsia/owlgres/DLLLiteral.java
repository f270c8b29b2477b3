package com.clarkparsia.owlgres;

import com.clarkparsia.owlgres.query.QueryLiteral;

/**
 * A literal value, either plain (with a language, possibly empty) or typed.
 */
public abstract class DLLLiteral extends DLLTerm implements QueryLiteral {

	/**
	 * The value is kept as the term name, so equality is by class and value, and the subclasses
	 * add a language or a datatype.
	 */
	protected DLLLiteral(final String value) {
		super(value);
	}

	public String getValue() {
		return getName();
	}

	/**
	 * Both are false here; each subclass turns one of them on.
	 */
	public boolean isTyped() {
		return false;
	}

	public boolean isPlain() {
		return false;
	}
}
