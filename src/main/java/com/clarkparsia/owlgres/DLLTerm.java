package com.clarkparsia.owlgres;

/**
 * A named term of the knowledge base. Terms are equal when they are of the same kind and have the
 * same name, so they can serve as keys of the store's id maps.
 */
public abstract class DLLTerm {

	private final String name;

	protected DLLTerm(final String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	@Override
	public boolean equals(final Object other) {
		// getClass is used rather than instanceof, so a concept and a role with the same IRI are
		// different map keys.
		return other != null && other.getClass() == getClass() && name.equals(((DLLTerm) other).name);
	}

	@Override
	public int hashCode() {
		// The hash comes from the name alone, so subclasses that add fields to equals stay
		// consistent with it.
		return name.hashCode();
	}

	@Override
	public String toString() {
		return name;
	}
}
