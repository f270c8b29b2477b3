package com.clarkparsia.owlgres.concept;

/**
 * A basic concept of DL-Lite: an atomic concept or an unqualified existential over a role.
 */
public interface DLLBasicConcept {

	/**
	 * DLLKB picks the concept kind with instanceof, not through this visitor.
	 */
	void accept(DLLBasicConceptVisitor visitor);
}
