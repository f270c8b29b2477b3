/*
 * Holds one WHERE condition, given either as a whole text or as three parts.
 */
package edu.pelvolix.ps.sqlbuilder;

public class SqlWhereItem {
	String m_Left;
	String m_Middle;
	String m_Right;
	String m_Full;
	
	public SqlWhereItem(String full) {
		m_Full = full;
	}
	
	public SqlWhereItem(String left, String middle, String right) {
		m_Left = left;
		m_Middle = middle;
		m_Right = right;
	}

	@Override
	public String toString() {
		// The whole text wins when set. Otherwise the parts are joined with no separator, so "a",
		// "=", "b" gives "a=b".
		if (m_Full != null)
			return m_Full;
		
		return m_Left + m_Middle + m_Right;
	}
}
