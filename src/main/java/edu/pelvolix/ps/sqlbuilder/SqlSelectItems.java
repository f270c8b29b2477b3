/*
 * Collects the pieces of one SQL SELECT, which callers fill through the getters, and renders them
 * as the comma-joined field list, the comma-joined FROM list and an AND-joined WHERE clause.
 */
package edu.pelvolix.ps.sqlbuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * This class stores all attributes that are required for a SqlSelect.
 *
 */
public class SqlSelectItems {
	String m_EntityName;
	/**
	 * Keyed by variable name. The TreeMap sorts the keys, so toFieldsString prints columns in key
	 * order (keys Y then X print X's column first). Putting the same key twice keeps only the last
	 * column.
	 */
	SortedMap<String, String> m_Fields;
	ArrayList<SqlWhereItem> m_Wheres = new ArrayList<SqlWhereItem>();
	ArrayList<String> m_Tables;
	
	public SqlSelectItems() {
		m_Fields = new TreeMap<String, String>();
		m_Tables = new ArrayList<String>();
	}
		
	public ArrayList<SqlWhereItem> getWhereItems() {
		return m_Wheres;
	}
	
	public SortedMap<String, String> getFields() {
		return m_Fields;
	}
	public ArrayList<String> getTables() {
		return m_Tables;
	}
	public String getEntityName() {
		return m_EntityName;
	}
	public void setEntityName(String val) {
		m_EntityName = val;
	}
	
	
	public String toFieldsString() {
		StringBuffer rets = new StringBuffer();
		
		Collection<String> vals = m_Fields.values();
		
		for(String field : vals) {

			if (rets.length() > 0)
				rets.append(", ");
			rets.append(field);
		}

		return rets.toString();
	}

	public String toWhereString() {
		StringBuffer rets = new StringBuffer();

		// An empty list returns an empty string, so a caller's "FROM %s %s" pattern just ends in a
		// trailing space.
		if (m_Wheres.size() > 0)
			rets.append(" WHERE ");
		
		for(int i = 0; i<m_Wheres.size(); i++) {
			if (i > 0) {
				rets.append(" AND ");
			}
			
			rets.append(m_Wheres.get(i).toString());
		}
		
		return rets.toString();		
	}

	public String toTablesString() {
		StringBuffer rets = new StringBuffer();
		for(String field : m_Tables) {

			if (rets.length() > 0)
				rets.append(", ");
			rets.append(field);
		}
		
		return rets.toString();
	}

}
