/*
 * Runs a Datalog program against PostgreSQL from the command line. parse stores the arguments in a
 * map; rewriteProgram then parses the program with the registered plugins, rejects non-Horn
 * programs and connects. It then picks a strategy from --str, reloads the facts, runs the EDB step
 * and then the IDB step, and prints the results. setParameter gives the same setup from code, so
 * parse or setParameter must run before rewriteProgram, which reads m_Cmd.
 */
package edu.pelvolix.ps;

import edu.pelvolix.ps.datalog.Program;
import edu.pelvolix.ps.datalog.parser.SimpleParser;
import edu.pelvolix.ps.db.StoreConnectionPostgreSQL;
import edu.pelvolix.ps.factory.StrategyFactory;
import edu.pelvolix.ps.onto.OntoPlugin;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class DatalogSqlRewrite {

	/**
	 * Every raw argument in order, flags and values alike, passed on to the strategy and its SQL
	 * builders.
	 */
	public ArrayList<String> m_CmdList;
	/**
	 * Option names without the leading dashes; the flags help, silent, keepviews and log map to
	 * Boolean true, and every other option maps to the argument after it.
	 */
	protected Map<String, Object> m_Cmd;
	protected ArrayList<IPlugin> m_registeredPlugins = null;

	/**
	 * --help prints usage and returns before any parsing of the program or database work;
	 * otherwise OntoPlugin is the only plugin registered.
	 */
	public static void main(String[] args) {
		DatalogSqlRewrite rewrite = new DatalogSqlRewrite();
		rewrite.parse(args);
		if (rewrite.m_Cmd.containsKey("help")) {
			System.out.println("Usage: --pgm <program> --host <host> --db <database> --user <user> [--passwd <password>]"
					+ " --str CLA|SEQ [--silent] [--keepviews] [--log]");
			return;
		}
		ArrayList<IPlugin> plugins = new ArrayList<IPlugin>();
		plugins.add(new OntoPlugin());
		rewrite.rewriteProgram(plugins);
	}

	public void rewriteProgram(ArrayList<IPlugin> registeredPlugins) {

		// A relative --pgm is taken from the working directory.
		String pgmLoc = new File((String) m_Cmd.get("pgm")).getAbsolutePath();
		boolean silent = m_Cmd.containsKey("silent");
		boolean keepViews = m_Cmd.containsKey("keepviews");
		boolean logSQL = m_Cmd.containsKey("log");

		if (!silent) {
			Calendar cal1 = Calendar.getInstance();
			System.out.println("Start: " + cal1.getTime().toString());
		}


		// parse the program and fetch the statements
		m_registeredPlugins = registeredPlugins;		
		SimpleParser parser = new SimpleParser(pgmLoc, m_registeredPlugins);
		Program pgm = parser.parseProgram();

		// A non-Horn program throws here, before any connection is opened.
		if (!pgm.isHorn())
			throw new RuntimeException("Only horn rules are supported.");

		// connect to the database
		IStoreConnection connection = new StoreConnectionPostgreSQL(
				(String) m_Cmd.get("host"),
				(String) m_Cmd.get("db"),
				(String) m_Cmd.get("user"),
				(String) m_Cmd.get("passwd"));

		connection.connect();

		IRewriteStrategy rewStrategy = StrategyFactory.CreateStrategy(pgm, (String) m_Cmd.get("str"), m_CmdList,
				m_registeredPlugins);

		// The factory returns null for an unknown --str, so the connection opened above is closed
		// before throwing.
		if (rewStrategy == null){
			connection.close();	
			throw new RuntimeException("Please choose a valid evaluation strategy.");
		}
		
		// Facts are cleared and reloaded before executeEDB builds views over them, and executeIDB
		// runs on those views. A RuntimeException from any step is printed, not rethrown, so the
		// connection below still gets closed.
		try {
			connection.clearFacts(pgm);
			connection.fillFacts(pgm);
			rewStrategy.executeEDB(connection, keepViews, silent);
			// The third slot gets the log flag here, while executeEDB above gets the silent flag.
			IQueryResult[] results = rewStrategy.executeIDB(connection, keepViews, logSQL);			
			// With --log the generated SQL is printed instead of the result rows.
			if (!logSQL){
				for (int i = 0; i < results.length; i++){
					results[i].printOut(silent);
				}
			}
		} catch (RuntimeException e) {
			System.out.println(e.toString());			
		}
		connection.close();

		if (!silent) {
			Calendar cal2 = Calendar.getInstance();
			System.out.println("End: " + cal2.getTime().toString());
		}

	}

	public void setParameter(String pgmUri, String dbHost, String dbName,
			String dbUser, String dbPassword, String strategy, Boolean silent, Boolean keepViews) {

		// Six option/value pairs fill slots 0 to 11 and the two flags fill 12 and 13; an unset
		// flag becomes "", which parse keeps in m_CmdList but does not treat as an option.
		String[] args = new String[14];

		args[0] = "--pgm";
		args[1] = pgmUri;
		args[2] = "--host";
		args[3] = dbHost;
		args[4] = "--db";
		args[5] = dbName;
		args[6] = "--user";
		args[7] = dbUser;
		args[8] = "--passwd";
		args[9] = dbPassword;
		args[10] = "--str";
		args[11] = strategy;
		args[12] = silent ? "--silent" : "";
		args[13] = keepViews ? "--keepviews" : "";
		parse(args);

	}

	/**
	 * If a value option is the last argument, reading args[i + 1] throws
	 * ArrayIndexOutOfBoundsException. A repeated option keeps its last value, and a value that
	 * itself starts with "--" is also read as an option.
	 */
	public void parse(String[] args) {
		// init
		m_Cmd = new HashMap<String, Object>();
		m_CmdList = new ArrayList<String>();

		// traverse all args
		for (int i = 0; i < args.length; i++) {
			m_CmdList.add(args[i]);

			// argument name starts with --, e.g., --prog
			if (args[i].startsWith("--")) {

				// fetch the key
				String key = args[i].substring(2);

				// check the value
				Object value = null;
				if (key.equals("help"))
					value = true;
				else if (key.equals("silent"))
					value = true;
				else if (key.equals("keepviews"))
					value = true;
				else if (key.equals("log"))
					value = true;
				else
					value = args[i + 1];

				// register
				m_Cmd.put(key, value);
			}
		}
	}

	/**
	 * Prints the message and ends the process with status 0.
	 */
	protected void exception(String e) {
		System.out.println(e);
		System.exit(0);
	}

	protected String toURI(String key) {
		String uri = null;

		String file = (String) m_Cmd.get(key);

		if (file == null) {
			exception("Parameter is not provided on command line: --" + key);
		} else if (file.startsWith("file://")) {
			uri = file;
		} else if (file.startsWith("http://")) {
			uri = file;
		} else if (file.startsWith("/")) {
			uri = "file://" + file;
		} else {
			uri = "file://" + System.getProperty("user.dir") + "/" + file;
		}

		if (uri == null)
			exception("URI is null");

		return uri;
	}
}
