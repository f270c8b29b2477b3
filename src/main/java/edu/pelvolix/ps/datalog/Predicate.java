/*
 * Identifies a predicate by sign, name and arity, encoded once in the constructor as a full name
 * such as -name/2 for a negative one; equality and hashing use only that full name. The remaining
 * methods derive SQL names: an optional override of the entity name, a view name with a fixed
 * prefix, and one-based column names.
 */
package edu.pelvolix.ps.datalog;

import edu.pelvolix.ps.ConstantsDSR;

public class Predicate {

	protected boolean m_isPositive;
	protected String m_name;
	protected int m_arity;
	protected String m_fullName;
	protected String m_sqlName;
	
	public Predicate(boolean isPositive, String name, int arity) {
		m_isPositive = isPositive;
		m_name = name;
		m_arity = arity;
		createFullName();
	}
	
	public boolean isPositive(){
		return m_isPositive;
	}
	
	public String getName() {
		return m_name;
	}
	
	public String getNameAsView()
	{
	return new StringBuilder(ConstantsDSR.SQL_BASE_VIEW_NAME).append(this.m_name).toString ();
	}
	
	/**
	 * Falls back to the plain name until setSQLEntityName supplies a non-null override.
	 */
	public String getSQLEntityName() {
		if (m_sqlName != null)
			return m_sqlName;
		return m_name;
	}
	
	public void setSQLEntityName(String name) {
		m_sqlName = name;
	}
	
	private void createFullName() {
	    m_fullName = (m_isPositive?"":"-")+m_name+"/"+m_arity;
	}
	
	public String getSimpleName() {
		return (m_isPositive?"":"-")+m_name;
	}
	
	public String createSQLTableAttribute(int index, boolean useViews) {
		return createSQLTableAttribute(index, useViews, true);
	}
	
	/**
	 * The index is zero-based but the column suffix is one-based: index 0 with includeEntity gives
	 * the entity name, a dot and the attribute constant followed by 1, with the view prefix in
	 * front when useViews is set.
	 */
	public String createSQLTableAttribute(int index, boolean useViews, boolean includeEntity) {
		StringBuffer buf = new StringBuffer();
		if (includeEntity) {
			if (useViews)
				buf.append(ConstantsDSR.SQL_BASE_VIEW_NAME);
			buf.append(getSQLEntityName());
			buf.append(".");
		}
		buf.append(ConstantsDSR.TABLE_ATTRIBUTE_NAME).append(index+1);
		return buf.toString();
	}
	
	public String createSQLSimpleTableAttribute(int index) {
		return ConstantsDSR.TABLE_ATTRIBUTE_NAME+(index+1);
	}
	
	public String getFullName() {
		return m_fullName;
	}
	
	public int getArity() {
		return m_arity;
	}
	
	@Override
	public String toString(){
		return m_fullName;
	}

	@Override
	public boolean equals(Object that) {
		if (this == that) return true;
		if (!(that instanceof Predicate)) return false;
		return m_fullName.equals(((Predicate)that).m_fullName);
	}

	@Override
	public int hashCode() {
		return m_fullName.hashCode();
	}

	
}
