/*
 * Immutable annotation fact made of a role, a subject individual and a value, dispatched to
 * visitors through accept.
 */
package com.clarkparsia.owlgres.abox;

import com.clarkparsia.owlgres.DLLIndividual;
import com.clarkparsia.owlgres.query.QueryAnnotation;
import com.clarkparsia.owlgres.role.DLLAnnotationRoleBase;

/**
 * The subject is annotated by the role with a value: a DLLAnnotationIndividual or a
 * DLLAnnotationLiteral.
 */
public class DLLAnnotationAssertion implements DLLABoxAssertion {

	private final DLLAnnotationRoleBase role;

	private final DLLIndividual subject;

	/**
	 * Holds whatever QueryAnnotation was given; the constructor does not narrow it to an
	 * individual or a literal value.
	 */
	private final QueryAnnotation value;

	public DLLAnnotationAssertion(final DLLAnnotationRoleBase role, final DLLIndividual subject, final QueryAnnotation value) {
		this.role = role;
		this.subject = subject;
		this.value = value;
	}

	public DLLAnnotationRoleBase getRole() {
		return role;
	}

	public DLLIndividual getSubject() {
		return subject;
	}

	public QueryAnnotation getValue() {
		return value;
	}

	@Override
	public void accept(final DLLABoxAssertionVisitor visitor) {
		visitor.visit(this);
	}
}
