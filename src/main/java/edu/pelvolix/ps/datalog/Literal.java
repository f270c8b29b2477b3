/*
 * Represents a predicate applied to a list of terms, possibly negated, as used in rule heads and
 * bodies. The constructor checks the term count against the predicate's arity and fixes the hash
 * from predicate, sign and terms, which equals then compares one field at a time. Index-based
 * accessors classify each argument as a Variable or a Constant, and getEntityAttribueNames and
 * getPredicatNameAsView supply the SQL column list and view name for the literal.
 */
package edu.pelvolix.ps.datalog;

import edu.pelvolix.ps.ConstantsDSR;

public class Literal implements ILiteral {

	protected Predicate m_predicate;
	protected boolean m_isPositive;
	protected ITerm[] m_terms;       
	protected int m_hashCode;
	protected boolean m_isRecursive;
	
	public Literal(Predicate predicate, boolean isPositive, ITerm[] terms) {
		this(predicate, isPositive, terms, false);
	}
	
	/**
	 * With hasDisjunctionVariable one extra term is expected beyond the predicate's arity, so a
	 * binary predicate then takes three terms; any other count throws IllegalArgumentException.
	 */
	public Literal(Predicate predicate, boolean isPositive, ITerm[] terms, boolean hasDisjunctionVariable) {
		m_predicate = predicate;
		m_isPositive = isPositive;
		m_terms = terms;
		if (m_terms.length != m_predicate.getArity() + (hasDisjunctionVariable ? 1 : 0)) 
			throw new IllegalArgumentException("Incorrect number of terms in the literal.");

		// The hash is computed once here, so the terms must not change afterwards or equal
		// literals could hash differently. For a positive literal with predicate hash h and two
		// terms it is ((3h+1)*7 + hash(t0))*7 + hash(t1).
		m_hashCode = m_predicate.hashCode()*3 + (m_isPositive ? 1 : 0);
		for (int i=0; i<m_terms.length; i++)
			m_hashCode = 7*m_hashCode + m_terms[i].hashCode();
	}

	@Override
	public String getEntityAttribueNames ()
		{
		StringBuffer argFields = new StringBuffer();
		
		// Columns are numbered from 1, so three terms give the attribute-name constant followed by
		// 1, 2 and 3, separated by a comma and a space.
		for (int i = 0; i < m_terms.length; i++) {
	      if (i > 0) 
		      argFields.append(", ");

	      argFields.append(ConstantsDSR.TABLE_ATTRIBUTE_NAME).append(i+1);
		}
		return argFields.toString();
		}
	
	@Override
	public boolean IsRecursive()
		{
		return m_isRecursive;
		}

	@Override
	public void setIsRecursive (boolean rec)
		{
		m_isRecursive = rec;
		}
	
	@Override
	public Predicate getPredicate()
		{
		return m_predicate;
		}
	
	@Override
	public Predicate[] getEmbeddedPredicates ()
		{//not implemented, just if needed
		return null;
		}
	
	@Override
	public String getPredicatNameAsView()
	{	
	return this.m_predicate.getNameAsView();
	}

	@Override
	public boolean isPositive() {
		return m_isPositive;
	}
	
	@Override
	public int getArity() {
		// Counts the stored terms, including an extra disjunction term, so this can exceed the
		// predicate's arity by one.
		return m_terms.length;
	}
	
	@Override
	public boolean isArgumentBoundToVariable(int argumentIndex) {
		return (m_terms[argumentIndex] instanceof Variable);
	}
	
	@Override
	public boolean isArgumentBoundToConstant(int argumentIndex) {
		return (m_terms[argumentIndex] instanceof Constant);
	}
	
	@Override
	public ITerm getTerm(int argumentIndex) {
		return m_terms[argumentIndex];
	}
		
	@Override
	public Variable getArgumentVariable(int argumentIndex) {
		ITerm term = m_terms[argumentIndex];	  
		if (term instanceof Variable)
			return (Variable)term;
		else return null;
	}
	
	@Override
	public Constant getArgumentConstant(int argumentIndex) {
		ITerm term = m_terms[argumentIndex];	  
		if (term instanceof Constant)
			return (Constant) term;
		else return null;
	}
		
	@Override
	public ITerm[] getTerms() {
		return m_terms;
	}
	
	@Override
	public boolean containsVariable(Variable variable) {
		for (int i=m_terms.length-1; i>=0; i--) {
			if (m_terms[i].equals(variable))
				return true;
		}
		return false;
	}
	
	@Override
	public int positionOfVariable (Variable variable) {
		// Returns the first matching zero-based index, or -1 when the variable does not occur.
		for (int i=0;i < m_terms.length; i++) {
		if (m_terms[i].equals(variable))
			return i;
	}
	return -1;
	}
	
	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		if (!m_isPositive)
			buffer.append("not ");
	
		buffer.append(m_predicate.getSimpleName());
		// Uses the predicate's arity rather than the term count, so an extra disjunction term is
		// not printed; a negative literal over p with terms X and Y prints as not p(X,Y).
		int arity = m_predicate.getArity();
		if (arity > 0) {
		buffer.append("(");
		for (int i=0; i<arity; i++){ 
			if (i > 0) 
				buffer.append(",");
			buffer.append(m_terms[i].toString());
		}
		buffer.append(")");
		}
		return buffer.toString();
	}
	
	@Override
	public boolean equals(Object that) {
		if (this == that)
			return true;
		if (!(that instanceof Literal))
			return false;
		
		Literal thatLiteral = (Literal) that;
		if (!m_predicate.equals(thatLiteral.getPredicate()) || m_isPositive != thatLiteral.m_isPositive || m_terms.length != thatLiteral.m_terms.length)
			return false;
		for (int i=m_terms.length-1; i>=0; i--) {
			if (!m_terms[i].equals(thatLiteral.m_terms[i]))
				return false;
		}
		return true;
	}
	
	@Override
	public int hashCode() {
		return m_hashCode;
	}
}
