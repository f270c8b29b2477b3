/*
 * Common type of ABox assertions, dispatched to a visitor by kind.
 */
package com.clarkparsia.owlgres.abox;

public interface DLLABoxAssertion {

	void accept(DLLABoxAssertionVisitor visitor);
}
