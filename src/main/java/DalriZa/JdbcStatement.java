/*
 * Runs SQL through the handle's cursor and keeps the outcome of the last run. That outcome is a
 * wrapped JdbcResultSet when the result has column names, and otherwise an update count, with the
 * other reset to null or -1. A batch is two index-aligned lists of SQL text and parameter lists,
 * handed together to QueryRunner.executeBatch. Driver errors and any RuntimeException reach the
 * host as SQLException through JdbcProxy.toSqlException.
 */
package DalriZa;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.util.ArrayList;
import java.util.List;

/**
 * A JDBC statement: runs SQL text through QueryRunner and holds its result.
 */
public class JdbcStatement {

  protected final JdbcConnection connection;
  private ResultSet resultSet;
  /**
   * -1 means nothing has run or the last run gave rows.
   */
  private int updateCount = -1;
  /**
   * 0, the starting value, means no limit.
   */
  private int maxRows;
  private int queryTimeout;
  private boolean closed;
  private final List<String> batch = new ArrayList<>();
  private final List<List<Object>> batchParameters = new ArrayList<>();

  public JdbcStatement(JdbcConnection connection) {
    this.connection = connection;
  }

  public boolean execute(String sql) throws SQLException {
    return run(sql, new ArrayList<>());
  }

  public ResultSet executeQuery(String sql) throws SQLException {
    if (!execute(sql)) {
      throw new SqlFailure("The statement gives no rows; use executeUpdate.");
    }
    return resultSet;
  }

  public int executeUpdate(String sql) throws SQLException {
    if (execute(sql)) {
      throw new SqlFailure("The statement gives rows; use executeQuery.");
    }
    return updateCount;
  }

  protected boolean run(String sql, List<Object> parameters) throws SQLException {
    if (closed || connection.isClosed()) {
      throw new SqlFailure("The statement is closed.");
    }
    // Cleared first, so a failing run leaves no stale result from the run before.
    resultSet = null;
    updateCount = -1;
    try {
      QueryRunner.Result result = connection.getHandle().createCursor().execute(connection.getHandle(), sql, parameters);
      // A result without column names counts as an update, and its count is passed on.
      if (result.names == null) {
        updateCount = result.updateCount;
        return false;
      }
      // A positive maxRows cuts the list to a sublist view, e.g. 10 over 25 rows keeps the first
      // 10; 0 or a negative value keeps all.
      List<Object[]> rows = maxRows > 0 && result.rows.size() > maxRows ? result.rows.subList(0, maxRows) : result.rows;
      // The result set gets this statement, wrapped as java.sql.Statement, for its getStatement.
      resultSet = JdbcProxy.wrap(ResultSet.class, new JdbcResultSet(result.names, result.types, rows, JdbcProxy.wrap(java.sql.Statement.class, this)));
      return true;
    } catch (ItemException | RuntimeException e) {
      throw JdbcProxy.toSqlException(e);
    }
  }

  public void addBatch(String sql) {
    addBatch(sql, new ArrayList<>());
  }

  protected void addBatch(String sql, List<Object> parameters) {
    batch.add(sql);
    // Kept index-aligned with batch, since executeBatch takes both lists together.
    batchParameters.add(parameters);
  }

  public void clearBatch() {
    batch.clear();
    batchParameters.clear();
  }

  /** Runs the statements added, their requests together; the batch is empty after. */
  public int[] executeBatch() throws SQLException {
    if (closed || connection.isClosed()) {
      throw new SqlFailure("The statement is closed.");
    }
    try {
      return QueryRunner.executeBatch(connection.getHandle(), batch, batchParameters);
    } catch (ItemException | RuntimeException e) {
      throw JdbcProxy.toSqlException(e);
    } finally {
      // In finally, so the batch is emptied even when the run fails.
      clearBatch();
    }
  }

  public ResultSet getResultSet() {
    return resultSet;
  }

  public int getUpdateCount() {
    return updateCount;
  }

  public boolean getMoreResults() {
    // Each run gives one result, so this drops the current one and reports no more.
    resultSet = null;
    updateCount = -1;
    return false;
  }

  public Connection getConnection() {
    return JdbcProxy.wrap(Connection.class, connection);
  }

  public int getMaxRows() {
    return maxRows;
  }

  public void setMaxRows(int maxRows) {
    this.maxRows = maxRows;
  }

  public int getQueryTimeout() {
    return queryTimeout;
  }

  public void setQueryTimeout(int seconds) {
    this.queryTimeout = seconds;
  }

  public void setFetchSize(int rows) {
  }

  public int getFetchSize() {
    return 0;
  }

  public void setEscapeProcessing(boolean enable) {
  }

  public SQLWarning getWarnings() {
    return null;
  }

  public void clearWarnings() {
  }

  public void close() {
    closed = true;
  }

  public boolean isClosed() {
    return closed;
  }
}
