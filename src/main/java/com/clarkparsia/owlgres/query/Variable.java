package com.clarkparsia.owlgres.query;

/**
 * A query variable. A distinguished variable is a result variable of the query. Variables are
 * equal by name.
 */
public class Variable implements QueryIndividual, QueryLiteral, QueryAnnotation {

	/** Stands for a variable that occurs once and is not distinguished: "some individual". */
	public static final Variable UNBOUND = new Variable("_", false);

	private final String name;

	private final boolean distinguished;

	public Variable(final String name, final boolean distinguished) {
		this.name = name;
		this.distinguished = distinguished;
	}

	public boolean isDistinguished() {
		return distinguished;
	}

	@Override
	public boolean equals(final Object other) {
		// Only the name counts: a distinguished and a plain variable with one name are equal.
		return other instanceof Variable && name.equals(((Variable) other).name);
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}

	@Override
	public String toString() {
		// UNBOUND prints as ?_.
		return "?" + name;
	}

	/**
	 * Three accept methods let one variable stand in an individual, literal or annotation
	 * position.
	 */
	@Override
	public void accept(final QueryIndividualVisitor visitor) {
		visitor.visit(this);
	}

	@Override
	public void accept(final QueryLiteralVisitor visitor) {
		visitor.visit(this);
	}

	@Override
	public void accept(final QueryAnnotationVisitor visitor) {
		visitor.visit(this);
	}
}
