/*
 * Static helpers that build an existential concept over an object or data role, or the inverse of
 * a DLLBasicObjectRole; each call constructs a new term.
 */
package com.clarkparsia.owlgres.util;

import com.clarkparsia.owlgres.concept.DLLDataExistential;
import com.clarkparsia.owlgres.concept.DLLObjectExistential;
import com.clarkparsia.owlgres.role.DLLBasicObjectRole;
import com.clarkparsia.owlgres.role.DLLDataRole;
import com.clarkparsia.owlgres.role.DLLInverseObjectRole;
import com.clarkparsia.owlgres.role.DLLObjectRole;

public class TermFactory {

	public static DLLObjectExistential existential(final DLLObjectRole r) {
		return new DLLObjectExistential(r);
	}

	public static DLLDataExistential existential(final DLLDataRole r) {
		return new DLLDataExistential(r);
	}

	/**
	 * It takes only a DLLBasicObjectRole, so it cannot build an inverse of an inverse.
	 */
	public static DLLInverseObjectRole inverseOf(final DLLBasicObjectRole r) {
		return new DLLInverseObjectRole(r);
	}
}
