/*
 * PostgreSQL connection: the constructor builds the JDBC URL and the driver name, and connect()
 * loads that driver and opens the connection that the base class uses.
 */
package edu.pelvolix.ps.db;

import java.sql.DriverManager;
import java.sql.SQLException;

public class StoreConnectionPostgreSQL extends StoreConnectionBase {
	
	protected String url;


	public StoreConnectionPostgreSQL(String host,String db,String user,String password) {
		super(host,db,user,password);
		url="jdbc:postgresql://"+this.host+"/"+this.db;
		driverClassName="org.postgresql.Driver";
	}

	@Override
	public void connect()  {
		try {						
			Class.forName(getDriverClassName());  
			connection = DriverManager.getConnection(url, user, password);
		}	
		catch (SQLException e) {
			throw new RuntimeException(e);
		} catch (ClassNotFoundException e) {			
			throw new RuntimeException(e);
		}		
	}

	public String getUrl() {
		return url;
	}

	public String getDriverClassName() {
		return driverClassName;
	}

}
