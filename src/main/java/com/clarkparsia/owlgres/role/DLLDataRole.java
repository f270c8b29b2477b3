/*
 * A data role: a named term with no extra state.
 */
package com.clarkparsia.owlgres.role;

import com.clarkparsia.owlgres.DLLTerm;

public class DLLDataRole extends DLLTerm {

	public DLLDataRole(final String name) {
		super(name);
	}
}
