package com.clarkparsia.owlgres.role;

import com.clarkparsia.owlgres.DLLTerm;

/**
 * An annotation role; its values are individuals or literals.
 */
public class DLLAnnotationRoleBase extends DLLTerm {

	/**
	 * The name is passed to DLLTerm unchanged.
	 */
	public DLLAnnotationRoleBase(final String name) {
		super(name);
	}
}
