/*
 * Shared JDBC plumbing for a store that keeps each predicate in a table of the same name. A
 * subclass must set connection in connect() before any statement method is used. fillFacts writes
 * each non-imported fact as one INSERT. clearFacts and clearRuleResults empty the tables of fact
 * predicates and rule heads, and close releases the connection.
 */
package edu.pelvolix.ps.db;

import edu.pelvolix.ps.IStoreConnection;
import edu.pelvolix.ps.datalog.Constant;
import edu.pelvolix.ps.datalog.ILiteral;
import edu.pelvolix.ps.datalog.ITerm;
import edu.pelvolix.ps.datalog.Predicate;
import edu.pelvolix.ps.datalog.Program;
import edu.pelvolix.ps.datalog.Rule;
import edu.pelvolix.ps.datalog.Variable;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

public abstract class StoreConnectionBase implements IStoreConnection {

	protected String driverClassName;
	protected String host;
	protected String db;
	protected String user;
	protected String password;
	protected Connection connection;


    public StoreConnectionBase() {   	
	}
	
	public StoreConnectionBase(String host,String db,String user,String password) {
		// A null host falls back to localhost.
		if (host==null) host="localhost";
		this.host=host;
		this.db=db;
		this.user=user;
		this.password=password;
	}

	@Override
	public void executeStatement(String sql)  {
		// try-with-resources closes the statement after it runs, and an SQLException is rethrown
		// unchecked.
		try (Statement stmt = connection.createStatement()) {
			stmt.execute(sql);			
		}
		catch (SQLException e) {
			throw new RuntimeException(e);
		}
		
	}

	@Override
	public Statement createStatement() {
		try {
			return connection.createStatement();
		}
		catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void clearFacts(Program pgm) {
		for (Rule fact : pgm.getFacts()) {
			// The tables of imported facts are left untouched. DELETE removes the rows but keeps
			// the table, and a predicate with several facts is emptied once per fact.
			if (fact.IsImported()) continue;
			deleteTable(fact.getHeadLiteral().getPredicate().getName());
		}
	}

	public void clearRuleResults(Program pgm) {		
		ILiteral lit;
		Rule rule;
		for (int i=0;i<pgm.getRules().size();i++) {
			rule = pgm.getRules().get(i);
			lit=rule.getHeadLiteral();
			deleteTable(lit.getPredicate().getName());
		}		
	}

	private void deleteTable(String predicate) {		
		String sql="DELETE FROM "+predicate+";";
		try {
			this.executeStatement(sql);
		}
		catch (Exception e) {
			throw new RuntimeException(e);
		}	
	}

	@Override
	public void fillFacts(Program pgm) {
		Predicate pred;		
		for (Rule fact : pgm.getFacts()) {
			if (fact.IsImported()) continue;
			StringBuffer argFields=new StringBuffer();
			StringBuffer argValues=new StringBuffer();
			pred = fact.getHeadLiteral().getPredicate();
			ITerm[] terms=fact.getHeadLiteral().getTerms();
			for (int j=0;j<terms.length;j++) {
				ITerm term=terms[j];
				if (argFields.length()>0) argFields.append(", ");
				if (argValues.length()>0) argValues.append(", ");
				argFields.append(pred.createSQLSimpleTableAttribute(j));
				// Each value is quoted, with any single quotes inside it doubled. A Variable, or
				// any term that is not a Constant, becomes an empty quoted value. For edge(a, 3)
				// this gives VALUES('a', '3').
				argValues.append("'");
				if (term instanceof Variable) {
					// variables are stored as an empty value
				}
				else {
					if (term instanceof Constant) {
						Constant cst=(Constant) term;
						argValues.append(String.valueOf(cst.getValue()).replace("'", "''"));
					}
				}
				argValues.append("'");
			}			

			String sql="INSERT INTO "+fact.getHeadLiteral().getPredicate().getName()+"("+argFields.toString()
					+") VALUES("+argValues.toString()+");";
			try {
				this.executeStatement(sql);
			}
			catch (Exception e) {
				System.out.println(e.toString());
				throw new RuntimeException(e);
			}
		}
	}

	
	@Override
	public void close() {
		try {
			// Does nothing if connect never set a connection.
			if (connection !=null) connection.close();
		} catch (SQLException e) {			
			throw new RuntimeException(e);
		}		
	}	
}
