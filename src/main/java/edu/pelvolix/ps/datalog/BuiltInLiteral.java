package edu.pelvolix.ps.datalog;

/**
 * A three-term literal such as a comparison; only the terms, polarity and toString carry real
 * behaviour, the other members return fixed placeholder values.
 */
public class BuiltInLiteral implements ILiteral 
	{
	protected ITerm[] m_terms = new ITerm[3];   
	protected int m_hashCode;
	
	
	public BuiltInLiteral(ITerm termLeft, ITerm termMiddle, ITerm termRight)
		{      
	    this.m_terms[0] = termLeft;
	    this.m_terms[1] = termMiddle;
	    this.m_terms[2] = termRight;
	    
	    // Summed at construction, so every term must be non-null and should not change afterwards;
	    // the 10000 offset is added to the sum of the term hashes.
	    this.m_hashCode = 10000 + this.m_terms[0].hashCode() + this.m_terms[1].hashCode() + this.m_terms[2].hashCode ();
		}
	
	@Override
	public String getEntityAttribueNames ()
		{ //not implemented, just if needed
		return null;
		}
	@Override
	public boolean containsVariable(Variable var)
		{
		// Compares each term against the variable, so a Constant or function term in a slot never
		// matches.
		if(this.m_terms[0].equals(var) || this.m_terms[1].equals(var) || this.m_terms[2].equals(var))
		return true;
		
		return false;
		}

	@Override
	public Constant getArgumentConstant(int argumentIndex)
		{//not implemented, just if needed
		return null;
		}

	@Override
	public Variable getArgumentVariable(int argumentIndex)
		{//not implemented, just if needed
		return null;
		}

	@Override
	public int getArity()
		{//not implemented, just if needed
		return 0;
		}

	@Override
	public String getPredicatNameAsView()
		{//not implemented, just if needed
		return null;
		}

	@Override
	public Predicate getPredicate()
		{//not implemented, just if needed
		return null;
		}
	
	@Override
	public Predicate[] getEmbeddedPredicates ()
		{//not implemented, just if needed
		return null;
		}
	
	@Override
	public ITerm getTerm(int argumentIndex)
		{
		// No bounds check: only 0, 1 and 2 are valid, anything else throws
		// ArrayIndexOutOfBoundsException.
		return this.m_terms[argumentIndex];
		}

	@Override
	public ITerm[] getTerms()
		{
		// Returns the internal array itself, so a change made by the caller changes this literal.
		return this.m_terms;
		}

	@Override
	public boolean isArgumentBoundToConstant(int argumentIndex)
		{//not implemented, just if needed
		return false;
		}

	@Override
	public boolean isArgumentBoundToVariable(int argumentIndex)
		{//not implemented, just if needed
		return false;
		}

	@Override
	public boolean isPositive()
		{
		return true;
		}

	@Override
	public int positionOfVariable(Variable variable)
		{//not implemented, just if needed
		return 0;
		}
	
	@Override
	public boolean IsRecursive()
		{//not implemented, just if needed
		return false;
		}

	@Override
	public void setIsRecursive (boolean rec)
		{//not implemented, just if needed
		}

	@Override
	public String toString()
		{
		StringBuffer buffer = new StringBuffer();
		// The three terms are concatenated with no separator, so "X", "<", "Y" prints as "X<Y".
		for (int i=0; i<3; i++)
			buffer.append(this.m_terms[i].toString());
	
		return buffer.toString();
		}

	}
