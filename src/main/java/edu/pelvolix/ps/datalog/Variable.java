/*
 * Names a logic variable; equality and hashing use only the name, so two instances with the same
 * name are the same variable.
 */
package edu.pelvolix.ps.datalog;

public class Variable  implements ITerm {
	
	protected static volatile int s_unnamedVariableCounter;
	
	protected String m_variableName;
	
	public Variable(String variableName) {
		// Each anonymous "_" gets a fresh name such as _unnamed0, then _unnamed1, so no two
		// anonymous variables are equal.
		if ("_".equals(variableName))
			this.m_variableName = "_unnamed"+(s_unnamedVariableCounter++);
		else this.m_variableName = variableName;
	}
	
	public String getVariableName() {
		return this.m_variableName;
	}
	
	@Override
	public int getDepth() {
		return 0;
	}
	
	@Override
	public String toString() {
		return m_variableName;
	}

	@Override
	public boolean equals(Object other) {
		if (this == other) return true;
		if (!(other instanceof Variable)) return false;
		return this.m_variableName.equals(((Variable)other).m_variableName);
	}

	@Override
	public int hashCode() {
		return this.m_variableName.hashCode();
	}
}
