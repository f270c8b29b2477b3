/*
 * Defines the operations that rule code uses on a literal: its predicate and sign, its argument
 * terms addressed by zero-based index, lookups of variables and constants among those terms, and a
 * recursion flag that Rule's constructor sets when a body predicate matches a head predicate.
 */
package edu.pelvolix.ps.datalog;

/**
 * An ILiteral represents a literal.
 * 
 */
public interface ILiteral {
	public String getEntityAttribueNames();
	
	public Predicate getPredicate();
	
	public Predicate[] getEmbeddedPredicates();

	public String getPredicatNameAsView();
	
	public boolean IsRecursive();

	public void setIsRecursive(boolean rec);

	public boolean isPositive();
	
	public int getArity();
	
	public boolean isArgumentBoundToVariable(int argumentIndex);
	
	public boolean isArgumentBoundToConstant(int argumentIndex);
	
	public ITerm getTerm(int argumentIndex);
	
	public Variable getArgumentVariable(int argumentIndex); 
	
	public Constant getArgumentConstant(int argumentIndex);
	
	public ITerm[] getTerms();
	
	public boolean containsVariable(Variable variable);
	
	public int positionOfVariable(Variable variable);
	
	
	
}
