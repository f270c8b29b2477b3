package com.clarkparsia.owlgres;

import java.net.URI;

/**
 * The datatype of a typed literal.
 */
public class DLLDatatype {

	/**
	 * There is no equals here, so DLLTypedLiteral compares datatypes by this URI.
	 */
	private final URI uri;

	public DLLDatatype(final URI uri) {
		this.uri = uri;
	}

	public URI getURI() {
		return uri;
	}
}
