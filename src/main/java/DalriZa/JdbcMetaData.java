/*
 * Answers DatabaseMetaData calls for a JdbcConnection, mostly with fixed values, and builds its
 * table and column lists from ViewDefinitions rows. tables() keeps a definition only when the
 * server table resolver yields a schema for it and the data-entity map has SELECT paths for it.
 * getColumns resolves each matching table again to list its columns. Every list comes back as a
 * JdbcResultSet made by rows(), which takes column types from the first row, wrapped by JdbcProxy.
 */
package DalriZa;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

/**
 * What the driver tells a host about itself and the site it is connected to.
 */
public class JdbcMetaData {

  private final JdbcConnection connection;

  public JdbcMetaData(JdbcConnection connection) {
    this.connection = connection;
  }

  public Connection getConnection() {
    // Each call wraps the same JdbcConnection in a new proxy.
    return JdbcProxy.wrap(Connection.class, connection);
  }

  public String getURL() {
    return connection.getUrl();
  }

  public String getUserName() {
    return connection.getHandle().getProperty("User");
  }

  public String getDatabaseProductName() {
    return "Confluence";
  }

  /** The server's version, from its applinks manifest; empty when it cannot be read. */
  public String getDatabaseProductVersion() {
    int[] version = ConfluenceHelper.getServerVersion(connection.getHandle());
    // getServerVersion marks an unreadable version with a negative first part; otherwise the three
    // parts are joined, e.g. {7, 19, 2} gives "7.19.2".
    return version[0] < 0 ? "" : version[0] + "." + version[1] + "." + version[2];
  }

  public String getDriverName() {
    return "Confluence JDBC Driver";
  }

  public String getDriverVersion() {
    return "1.0";
  }

  public int getDriverMajorVersion() {
    return 1;
  }

  public int getDriverMinorVersion() {
    return 0;
  }

  public String getIdentifierQuoteString() {
    return "\"";
  }

  public String getSQLKeywords() {
    return "";
  }

  public String getExtraNameCharacters() {
    return "";
  }

  public boolean isReadOnly() {
    return connection.isReadOnly();
  }

  public boolean storesUpperCaseIdentifiers() {
    return false;
  }

  public boolean storesLowerCaseIdentifiers() {
    return false;
  }

  public String getNumericFunctions() {
    return "ASIN,COS";
  }

  public String getStringFunctions() {
    return "INDEXOF";
  }

  public String getSystemFunctions() {
    return "";
  }

  public String getTimeDateFunctions() {
    return "";
  }

  public boolean supportsTransactionIsolationLevel(int level) {
    return level == Connection.TRANSACTION_NONE;
  }

  public boolean supportsTransactions() {
    return false;
  }

  public int getDefaultTransactionIsolation() {
    return Connection.TRANSACTION_NONE;
  }

  public ResultSet getTableTypes() {
    List<Object[]> rows = new ArrayList<>();
    rows.add(new Object[] {"TABLE"});
    rows.add(new Object[] {"VIEW"});
    return rows(new String[] {"TABLE_TYPE"}, rows);
  }

  /**
   * The tables of ViewDefinitions that the server resolver finds a schema for; hidden ones
   * (other:ishidden) are left out.
   */
  public ResultSet getTables(String catalog, String schemaPattern, String tablePattern, String[] types) {
    List<Object[]> rows = new ArrayList<>();
    for (String[] t : tables()) {
      // A null types array keeps every table; otherwise the table's type must be an exact,
      // case-sensitive element of the array, so {"VIEW"} leaves out TABLE rows.
      if (matches(t[0], tablePattern) && (types == null || Arrays.asList(types).contains(t[1]))) {
        // Only name, type and remarks are filled; the seven other standard columns stay null.
        rows.add(new Object[] {null, null, t[0], t[1], t[2], null, null, null, null, null});
      }
    }
    return rows(new String[] {"TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "TABLE_TYPE", "REMARKS", "TYPE_CAT", "TYPE_SCHEM", "TYPE_NAME",
        "SELF_REFERENCING_COL_NAME", "REF_GENERATION"}, rows);
  }

  public ResultSet getColumns(String catalog, String schemaPattern, String tablePattern, String columnPattern) throws ItemException {
    List<Object[]> rows = new ArrayList<>();
    for (String[] t : tables()) {
      if (!matches(t[0], tablePattern)) {
        continue;
      }
      // Each matching table is resolved again here, on top of the resolving tables() already did;
      // an ItemException from it reaches the host as an SqlFailure through the proxy.
      TableMeta[] columns = resolve(t[0]).getColumns();
      for (int i = 0; i < columns.length; i++) {
        TableMeta c = columns[i];
        if (matches(c.getName(), columnPattern)) {
          // A one-column metadata object is built only to turn the type code into its name, e.g.
          // Types.BIGINT gives "BIGINT" and an unlisted code "VARCHAR".
          JdbcResultSetMetaData type = new JdbcResultSetMetaData(new String[] {c.getName()}, new int[] {c.getDataType()});
          // Numbers are boxed as Long so rows() types those columns BIGINT. ORDINAL_POSITION is
          // the column's 1-based place in the resolved table, counted before the column filter, so
          // a pattern can leave gaps such as 1, 3.
          rows.add(new Object[] {null, null, t[0], c.getName(), (long) c.getDataType(), type.getColumnTypeName(1), (long) c.getSize(), null, null, 10L,
              (long) DatabaseMetaData.columnNullableUnknown, null, null, (long) c.getDataType(), null, (long) c.getSize(), (long) (i + 1), "", null, null, null, null, "NO", "NO"});
        }
      }
    }
    return rows(new String[] {"TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "COLUMN_NAME", "DATA_TYPE", "TYPE_NAME", "COLUMN_SIZE", "BUFFER_LENGTH",
        "DECIMAL_DIGITS", "NUM_PREC_RADIX", "NULLABLE", "REMARKS", "COLUMN_DEF", "SQL_DATA_TYPE", "SQL_DATETIME_SUB", "CHAR_OCTET_LENGTH",
        "ORDINAL_POSITION", "IS_NULLABLE", "SCOPE_CATALOG", "SCOPE_SCHEMA", "SCOPE_TABLE", "SOURCE_DATA_TYPE", "IS_AUTOINCREMENT",
        "IS_GENERATEDCOLUMN"}, rows);
  }

  /** Name, type and description of each table, in name order. */
  private List<String[]> tables() {
    // Case-insensitive keys drop a second definition whose name differs only in case, and they
    // also give the result its name order.
    TreeMap<String, String[]> found = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    try {
      TableAccess map = ConfluenceHelper.getDataEntities(connection.getHandle(), new SessionInfo(connection.getHandle()).isCloud());
      for (String[] row : ViewDefinitions.getConfluence().getRows()) {
        // The first definition of a name wins. A row carrying the other:ishidden marker in any of
        // its fields is left out.
        if (found.containsKey(row[2]) || Arrays.asList(row).contains("other:ishidden")) {
          continue;
        }
        try {
          resolve(row[2]);
          // Called only for its failure: a table with no SELECT paths throws here and is skipped.
          map.getPaths(row[2], Operation.SELECT);
          // Kept as name, type (the definition's first field) and description (its fifth).
          found.put(row[2], new String[] {row[2], row[0], row[4]});
        } catch (ItemException e) {
          // a table of another mode has no schema here, or no paths in this mode's table map
        }
      }
    } catch (ItemException e) {
      // no definitions: no tables
    }
    return new ArrayList<>(found.values());
  }

  private MetaTable resolve(String table) throws ItemException {
    // A fresh context per call carries the table name as its tableName parameter; after the
    // resolver returns, the table is read back from that same context.
    ExecutionContext exec = new ExecutionContext(null);
    exec.setParam("tableName", table);
    new ServerInternalTableResolver().resolveTable(connection.getHandle(), null, new ResolveContext(exec));
    return exec.getTable(table);
  }

  /** JDBC name patterns: % any run, _ any one character; null matches all. */
  private static boolean matches(String name, String pattern) {
    return pattern == null || Values.like(name, pattern, false);
  }

  private static ResultSet rows(String[] names, List<Object[]> rows) {
    int[] types = new int[names.length];
    for (int i = 0; i < names.length; i++) {
      // Each column's type comes from the first row's value: a Long gives BIGINT, while a null or
      // an empty list gives VARCHAR. For example, getColumns' DATA_TYPE becomes BIGINT and its
      // null BUFFER_LENGTH VARCHAR.
      types[i] = rows.isEmpty() || rows.get(0)[i] == null ? java.sql.Types.VARCHAR : JdbcResultSet.typeOf(rows.get(0)[i]);
    }
    // No owning statement is given, so getStatement on these results returns null.
    return JdbcProxy.wrap(ResultSet.class, new JdbcResultSet(names, types, rows, null));
  }

  public ResultSet getCatalogs() {
    // An empty result that still carries the standard column names.
    return empty("TABLE_CAT");
  }

  public ResultSet getSchemas() {
    return empty("TABLE_SCHEM", "TABLE_CATALOG");
  }

  private static ResultSet empty(String... names) {
    return rows(names, new ArrayList<>());
  }
}
