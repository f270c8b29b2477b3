/*
 * Existential over a data role. Its name wraps the role's text in some(...), and DLLTerm compares
 * and hashes by that name and class.
 */
package com.clarkparsia.owlgres.concept;

import com.clarkparsia.owlgres.DLLTerm;
import com.clarkparsia.owlgres.role.DLLDataRole;

public class DLLDataExistential extends DLLTerm implements DLLBasicConcept {

	private final DLLDataRole role;

	public DLLDataExistential(final DLLDataRole role) {
		super("some(" + role + ")");
		this.role = role;
	}

	public DLLDataRole getRole() {
		return role;
	}

	@Override
	public void accept(final DLLBasicConceptVisitor visitor) {
		visitor.visit(this);
	}
}
