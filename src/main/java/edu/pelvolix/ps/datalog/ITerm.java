package edu.pelvolix.ps.datalog;

/**
 * Common interface for terms (variables, constants and function terms).
 * 
 */
public interface ITerm {

	/**
	 * Returns the depth of the term. For example, the depth of a variable or a
	 * constant is 0; the depth of f(X) is 0+1=1; the depth of g(f(X)) is
	 * 1+1=2.
	 * 
	 * @return depth of the term
	 */
	public int getDepth();

}
