/*
 * Pairs one query variable with an ascending or descending direction, giving one sort key of a
 * query's order.
 */
package com.clarkparsia.owlgres.query;

public class OrderCondition {

	public enum Direction {
		ASC, DESC
	}

	private final Variable variable;

	private final Direction direction;

	public OrderCondition(final Variable variable, final Direction direction) {
		this.variable = variable;
		this.direction = direction;
	}

	public Variable getVariable() {
		return variable;
	}

	public Direction getDirection() {
		return direction;
	}
}
