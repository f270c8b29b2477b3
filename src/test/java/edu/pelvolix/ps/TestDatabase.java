package edu.pelvolix.ps;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The PostgreSQL database of the tests: 127.0.0.1, database test, user postgres, unless the
 * system properties pg.host, pg.db, pg.user and pg.passwd say otherwise.
 */
public class TestDatabase {

	public static final String HOST = System.getProperty("pg.host", "127.0.0.1");
	public static final String DB = System.getProperty("pg.db", "test");
	public static final String USER = System.getProperty("pg.user", "postgres");
	public static final String PASSWD = System.getProperty("pg.passwd", "");

	public static Connection connect() throws Exception {
		// An empty password is passed to the driver as it is.
		return DriverManager.getConnection("jdbc:postgresql://" + HOST + "/" + DB, USER, PASSWD);
	}

	/** Runs the statements of an SQL file of the examples. */
	public static void executeFile(String path) throws Exception {
		try (Connection c = connect(); Statement s = c.createStatement()) {
			// The whole file goes to a single execute, so it may hold several statements separated
			// by semicolons.
			s.execute(new String(Files.readAllBytes(Paths.get(path))));
		}
	}

	/** The first column of the query's rows, joined by commas. */
	public static String query(String sql) throws Exception {
		StringBuilder rows = new StringBuilder();
		try (Connection c = connect(); Statement s = c.createStatement(); ResultSet rs = s.executeQuery(sql)) {
			while (rs.next()) rows.append(rows.length() > 0 ? "," : "").append(rs.getString(1));
		}
		return rows.toString();
	}

	/** What main prints for these arguments and those of the database. */
	public static String run(String... args) {
		// The connection arguments come first and the test's own arguments follow them.
		ArrayList<String> all = new ArrayList<String>(Arrays.asList("--host", HOST, "--db", DB, "--user", USER, "--passwd", PASSWD));
		all.addAll(Arrays.asList(args));
		return capture(() -> DatalogSqlRewrite.main(all.toArray(new String[0])));
	}

	public static String capture(Runnable job) {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// Autoflush is on, so everything printed is already in the buffer when it is read.
		System.setOut(new PrintStream(buffer, true));
		try {
			job.run();
		} finally {
			// Restored in finally, so a job that throws, such as an unknown strategy, does not
			// leave System.out redirected.
			System.setOut(out);
		}
		return buffer.toString();
	}
}
