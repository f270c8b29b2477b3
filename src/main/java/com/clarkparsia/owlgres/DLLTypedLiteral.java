/*
 * A literal with a datatype; isTyped lets callers branch without instanceof.
 */
package com.clarkparsia.owlgres;

import com.clarkparsia.owlgres.query.QueryLiteralVisitor;

public class DLLTypedLiteral extends DLLLiteral {

	private final DLLDatatype datatype;

	public DLLTypedLiteral(final String value, final DLLDatatype datatype) {
		super(value);
		this.datatype = datatype;
	}

	public DLLDatatype getDatatype() {
		return datatype;
	}

	@Override
	public boolean isTyped() {
		return true;
	}

	@Override
	public boolean equals(final Object other) {
		// Equal only with the same value, class and datatype URI, so "40" as xsd:int differs from
		// "40" as xsd:long.
		return super.equals(other) && datatype.getURI().equals(((DLLTypedLiteral) other).datatype.getURI());
	}

	@Override
	public void accept(final QueryLiteralVisitor visitor) {
		visitor.visit(this);
	}
}
