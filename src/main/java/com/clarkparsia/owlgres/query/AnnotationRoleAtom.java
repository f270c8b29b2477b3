package com.clarkparsia.owlgres.query;

import com.clarkparsia.owlgres.role.DLLAnnotationRoleBase;

/**
 * An annotation of the subject. In its object form the value is an individual
 * (annotation_to_resource), in its constant form a literal (annotation_to_literal).
 */
public class AnnotationRoleAtom extends QueryAtom {

	/**
	 * True means the value is matched as a resource, false means it is matched as a literal. The
	 * caller sets this rather than deriving it from the value, because a variable may be either.
	 */
	private final boolean object;

	public AnnotationRoleAtom(final DLLAnnotationRoleBase role, final QueryIndividual subject, final QueryAnnotation value, final boolean object) {
		super(role, subject, value);
		this.object = object;
	}

	public DLLAnnotationRoleBase getRole() {
		return (DLLAnnotationRoleBase) predicate;
	}

	public QueryIndividual getSubject() {
		return (QueryIndividual) terms[0];
	}

	public QueryAnnotation getObject() {
		return (QueryAnnotation) terms[1];
	}

	public boolean isObject() {
		return object;
	}

	/**
	 * This is always the opposite of isObject.
	 */
	public boolean isConstant() {
		return !object;
	}

	@Override
	public QueryAtom withTerms(final Object[] newTerms) {
		// The form is kept across substitution and unification; only DLLKB switches it, by
		// building a new atom.
		return new AnnotationRoleAtom(getRole(), (QueryIndividual) newTerms[0], (QueryAnnotation) newTerms[1], object);
	}

	@Override
	public void accept(final QueryAtomVisitor visitor) {
		visitor.visit(this);
	}
}
