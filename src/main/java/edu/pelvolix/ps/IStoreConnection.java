/*
 * Database access for the strategies: connect, run statements, load or clear a program's facts,
 * close.
 */
package edu.pelvolix.ps;

import edu.pelvolix.ps.datalog.Program;

import java.sql.Statement;

public interface IStoreConnection {
	
	void connect();
	
	void close();
	
	Statement createStatement();
	
	void executeStatement(String query);

	void fillFacts(Program pgm);

	void clearFacts(Program pgm);

}
