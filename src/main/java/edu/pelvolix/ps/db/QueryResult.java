/*
 * Holds a query's result as rows of strings, copied from a JDBC ResultSet when constructed, and
 * prints them under the result's name.
 */
package edu.pelvolix.ps.db;

import edu.pelvolix.ps.IQueryResult;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class QueryResult implements IQueryResult {
	
	private ArrayList<String[]> m_results;
	private int m_columns;
	private String m_name;

	public QueryResult(String name,int columnCount,ResultSet rset) throws RuntimeException{
		m_columns=columnCount;
		m_name=name;
		m_results=new ArrayList<String[]>();
		try {
			String[] res;
			while (rset.next()) {
				// A new array is needed for each row because each one is stored in the list; JDBC
				// columns are numbered from 1, hence j+1.
				res=new String[columnCount];
				for (int j=0;j<columnCount;j++) {
					res[j]=rset.getString(j+1);
				}
				m_results.add(res);
			}
		}
		catch (SQLException e) {
			throw new RuntimeException(e.toString());
		}	
	}

	@Override
	public void printOut(boolean silent) {
		System.out.println("Result for: "+ m_name);
		// Non-silent output prints one line per row, with values joined by "; " as in a; b. Silent
		// output prints only the row count.
		if (!silent) {
			String[] colValues;
			StringBuffer s1;
			for (int i=0;i<m_results.size();i++) {
				colValues=m_results.get(i);
				s1=new StringBuffer();
				for (int j=0;j<m_columns;j++) {
					if (j>0) s1.append("; ");
					s1.append(colValues[j]);
				}
				System.out.println(s1.toString());
			}
		}
		else {
			System.out.println("Results: "+ m_results.size());
		}
		
	}

}
