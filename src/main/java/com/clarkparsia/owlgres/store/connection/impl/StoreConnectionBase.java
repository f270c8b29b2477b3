/*
 * Talks to a relational database over one JDBC connection. It opens the connection from host, db,
 * user and password; creates, clears, counts and drops the TBox and ABox relations; turns a Query
 * into SQL through an SQLQueryBuilder and reads the rows back as strings; and inserts ABox
 * assertions without duplicates. connect must run before any method that touches the connection.
 * Each SQLException is rethrown unchecked, except from prepareStatement and createStatement, which
 * leave it to the caller. The names in TBOX_RELATIONS and ABOX_RELATIONS drive formatting,
 * clearing and counting, so they must match the CREATE TABLE statements.
 */
package com.clarkparsia.owlgres.store.connection.impl;

import com.clarkparsia.owlgres.query.Query;
import com.clarkparsia.owlgres.query.QueryResultSet;
import com.clarkparsia.owlgres.query.Variable;
import com.clarkparsia.owlgres.store.DatabaseType;
import com.clarkparsia.owlgres.store.Store;
import com.clarkparsia.owlgres.store.StoreFormatter;
import com.clarkparsia.owlgres.store.connection.StoreConnection;
import com.clarkparsia.owlgres.store.formatter.impl.StoreFormatterImpl;
import com.clarkparsia.owlgres.store.impl.ABoxAdditionProcessor;
import com.clarkparsia.owlgres.store.impl.StoreBase;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A store connection over JDBC. Where a database needs its own way, a subclass overrides the
 * method; this class holds PostgreSQL's.
 */
public abstract class StoreConnectionBase implements StoreConnection {

	/**
	 * The TBox relation names. createTBoxRelations must create exactly these, because the
	 * formatter drops them and clearTBox empties them by this list.
	 */
	public static final String[] TBOX_RELATIONS = { "tbox_name", "tbox_concept_inclusion", "tbox_data_role_inclusion", "tbox_object_role_inclusion" };

	/** individual_name, then the relations of the assertions. */
	public static final String[] ABOX_RELATIONS = { "individual_name", "concept_assertion", "object_role_assertion", "data_role_assertion", "annotation_to_resource", "annotation_to_literal" };

	/**
	 * Set by connect and null until then, so any call that uses it before connect throws a
	 * NullPointerException.
	 */
	protected Connection connection;

	protected String host;

	protected String db;

	protected String user;

	protected String password;

	/**
	 * Created around this connection, so formatting runs its drops and creates here.
	 */
	protected StoreFormatter formatter;

	protected ABoxAdditionProcessor additionProcessor;

	public StoreConnectionBase(final String host, final String db, final String user, final String password) {
		this.host = host;
		this.db = db;
		this.user = user;
		this.password = password;
		// This connection is handed out before the constructor finishes; StoreFormatterImpl's
		// constructor only stores it, and it must not call back into the connection.
		formatter = new StoreFormatterImpl(this);
		additionProcessor = new ABoxAdditionProcessor();
	}

	@Override
	public void connect() {
		try {
			// Loads the driver class by name. A subclass targets another database by overriding
			// getDriverClassName and getUrl, together with getDatabaseType.
			Class.forName(getDriverClassName());
			connection = DriverManager.getConnection(getUrl(), user, password);
		} catch (final SQLException | ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public DatabaseType getDatabaseType() {
		return DatabaseType.PostgreSQL;
	}

	public String getUrl() {
		return "jdbc:postgresql://" + host + "/" + db;
	}

	public String getDriverClassName() {
		return "org.postgresql.Driver";
	}

	@Override
	public StoreFormatter getStoreFormatter() {
		return formatter;
	}

	@Override
	public ABoxAdditionProcessor getABoxAdditionProcessor() {
		return additionProcessor;
	}

	@Override
	public void execute(final String sql) {
		// try-with-resources closes the statement even when execution throws.
		try (Statement stmt = connection.createStatement()) {
			stmt.execute(sql);
		} catch (final SQLException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public PreparedStatement prepareStatement(final String sql) throws SQLException {
		return connection.prepareStatement(sql);
	}

	@Override
	public Statement createStatement() throws SQLException {
		return connection.createStatement();
	}

	/**
	 * Overridable factory. queryRewrite, and through it query, build their SQL here, which lets a
	 * subclass return a builder such as SQLQueryBuilderSameAs.
	 */
	public SQLQueryBuilder getSQLQueryBuilder(final Query query, final Collection<Variable> resultVars, final Store store) {
		return new SQLQueryBuilder(query, resultVars, store);
	}

	@Override
	public String queryRewrite(final Query query, final Collection<Variable> resultVars, final Store store) {
		return getSQLQueryBuilder(query, resultVars, store).getSQL();
	}

	@Override
	public QueryResultSet query(final Query query, final Collection<Variable> resultVars, final Store store) {
		final QueryResultSet result = new QueryResultSet();
		// The SQL from queryRewrite runs on a new statement, and the statement and result set both
		// close when reading ends or throws.
		try (Statement stmt = createStatement(); ResultSet rs = stmt.executeQuery(queryRewrite(query, resultVars, store))) {
			// Each row gets as many values as the SQL selects, read by position. JDBC columns
			// count from 1, so column k+1 fills row[k], and a SQL NULL is stored as null.
			final int columns = rs.getMetaData().getColumnCount();
			while (rs.next()) {
				final String[] row = new String[columns];
				for (int k = 0; k < columns; k++) {
					row[k] = rs.getString(k + 1);
				}
				result.add(row);
			}
		} catch (final SQLException e) {
			throw new RuntimeException(e);
		}
		return result;
	}

	@Override
	public void updateStatistics(final StoreBase store) {
		// Merges the concept, data role and object role id maps into one lookup, because the
		// statistics counts are keyed by terms of any of these kinds.
		final Map<Object, Integer> ids = new HashMap<Object, Integer>(store.getAtomicIds());
		ids.putAll(store.getDataRoleIds());
		ids.putAll(store.getObjectRoleIds());
		// One prepared statement serves every count. Example: a count of 3 for a concept with id 7
		// runs frequency = frequency + 3 on the row with id 7.
		try (PreparedStatement stmt = prepareStatement("UPDATE tbox_name SET frequency = frequency + ? WHERE id = ?")) {
			for (final Map.Entry<Object, Integer> e : store.getTBox().getStatisticsHandler().getCounts().entrySet()) {
				stmt.setInt(1, e.getValue());
				stmt.setInt(2, ids.get(e.getKey()));
				stmt.executeUpdate();
			}
			// Counts are cleared only after every update succeeds, so a later call does not add
			// them twice; when an update throws, the counts are kept.
			store.getTBox().getStatisticsHandler().getCounts().clear();
		} catch (final SQLException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void createTBoxRelations() {
		// Creates the four TBOX_RELATIONS tables; tbox_name.frequency is the column that
		// updateStatistics adds to.
		execute("CREATE TABLE tbox_name (id INTEGER NOT NULL, type SMALLINT NOT NULL, auxiliary SMALLINT NOT NULL, frequency INTEGER NOT NULL, name TEXT NOT NULL)");
		execute("CREATE TABLE tbox_concept_inclusion (sub INTEGER NOT NULL, super INTEGER NOT NULL, positive SMALLINT NOT NULL)");
		execute("CREATE TABLE tbox_data_role_inclusion (sub INTEGER NOT NULL, super INTEGER NOT NULL)");
		execute("CREATE TABLE tbox_object_role_inclusion (sub INTEGER NOT NULL, super INTEGER NOT NULL)");
	}

	@Override
	public void createABoxRelations() {
		// Creates the six ABOX_RELATIONS tables. Their column names must match the column lists
		// that the add methods below give insertNew.
		execute("CREATE TABLE individual_name (id INTEGER NOT NULL, name TEXT NOT NULL)");
		execute("CREATE TABLE concept_assertion (concept INTEGER NOT NULL, individual INTEGER NOT NULL)");
		execute("CREATE TABLE object_role_assertion (object_role INTEGER NOT NULL, a INTEGER NOT NULL, b INTEGER NOT NULL)");
		execute("CREATE TABLE data_role_assertion (data_role INTEGER NOT NULL, individual INTEGER NOT NULL, value TEXT NOT NULL, datatype TEXT NOT NULL, language TEXT NOT NULL)");
		execute("CREATE TABLE annotation_to_resource (annotation_role INTEGER NOT NULL, a INTEGER NOT NULL, b INTEGER NOT NULL)");
		execute("CREATE TABLE annotation_to_literal (annotation_role INTEGER NOT NULL, individual INTEGER NOT NULL, value TEXT NOT NULL, datatype TEXT NOT NULL, language TEXT NOT NULL)");
	}

	/**
	 * Drops the relation when the database has one of that name; the lookup matches the name as
	 * given, which PostgreSQL keeps in lower case.
	 */
	@Override
	public void dropIfExists(final String relation) {
		try (ResultSet rs = connection.getMetaData().getTables(null, null, relation, null)) {
			// Drops only when the metadata lookup returns a row, so formatting a fresh database
			// does not fail on a missing table.
			if (rs.next()) execute("DROP TABLE " + relation);
		} catch (final SQLException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void clearTBox() {
		// DELETE keeps the tables and removes only their rows.
		for (final String relation : TBOX_RELATIONS) {
			execute("DELETE FROM " + relation);
		}
	}

	@Override
	public void clearABox() {
		// Empties individual_name along with the assertion relations.
		for (final String relation : ABOX_RELATIONS) {
			execute("DELETE FROM " + relation);
		}
	}

	@Override
	public long sizeABox() {
		long size = 0;
		// Starts at index 1 to skip individual_name, so the size is the sum of rows over the five
		// assertion relations only.
		for (int i = 1; i < ABOX_RELATIONS.length; i++) {
			try (Statement stmt = createStatement(); ResultSet rs = stmt.executeQuery("SELECT COUNT(*) FROM " + ABOX_RELATIONS[i])) {
				// COUNT(*) always yields exactly one row, so the result of next is not checked.
				rs.next();
				size += rs.getLong(1);
			} catch (final SQLException e) {
				throw new RuntimeException(e);
			}
		}
		return size;
	}

	@Override
	public void close() {
		try {
			connection.close();
		} catch (final SQLException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public int addConceptAssertion(final Integer conceptId, final Integer individualId) {
		// Each add method names its relation and lists the columns in the order of the values it
		// passes.
		return insertNew("concept_assertion", "concept, individual", conceptId, individualId);
	}

	@Override
	public int addObjectRoleAssertion(final Integer roleId, final Integer aId, final Integer bId) {
		return insertNew("object_role_assertion", "object_role, a, b", roleId, aId, bId);
	}

	@Override
	public int addDataRoleAssertion(final Integer roleId, final Integer aId, final String value, final String datatype, final String language) {
		return insertNew("data_role_assertion", "data_role, individual, value, datatype, language", roleId, aId, value, datatype, language);
	}

	@Override
	public int addObjectAnnotationAssertion(final Integer roleId, final Integer aId, final Integer bId) {
		return insertNew("annotation_to_resource", "annotation_role, a, b", roleId, aId, bId);
	}

	@Override
	public int addConstantAnnotationAssertion(final Integer roleId, final Integer aId, final String value, final String datatype, final String language) {
		return insertNew("annotation_to_literal", "annotation_role, individual, value, datatype, language", roleId, aId, value, datatype, language);
	}

	/**
	 * Inserts the row in one statement unless the relation holds it already.
	 *
	 * @return the number of rows inserted, 1 or 0
	 */
	protected int insertNew(final String relation, final String columns, final Object... values) {
		// The columns must be separated by exactly a comma and one space, since the split and the
		// WHERE clause rely on it, and values needs one entry per column. Example for
		// concept_assertion: INSERT INTO concept_assertion (concept, individual) SELECT ?, ? WHERE
		// NOT EXISTS (SELECT 1 FROM concept_assertion WHERE concept = ? AND individual = ?).
		final String[] names = columns.split(", ");
		final String sql = "INSERT INTO " + relation + " (" + columns + ") SELECT " + String.join(", ", Collections.nCopies(names.length, "?"))
				+ " WHERE NOT EXISTS (SELECT 1 FROM " + relation + " WHERE " + String.join(" = ? AND ", names) + " = ?)";
		try (PreparedStatement stmt = connection.prepareStatement(sql)) {
			for (int k = 0; k < values.length; k++) {
				// Each value is bound twice, once in the SELECT list and once in the NOT EXISTS
				// test; for values 5 and 9 the parameters are 5, 9, 5, 9.
				stmt.setObject(k + 1, values[k]);
				stmt.setObject(values.length + k + 1, values[k]);
			}
			// The insert and the existence test form one statement, so the update count is 1 when
			// the row was added and 0 when it was already there.
			return stmt.executeUpdate();
		} catch (final SQLException e) {
			throw new RuntimeException(e);
		}
	}
}
