/*
 * Holds a ConnectionHandle and the URL it was opened with, and hands out metadata, statements and
 * prepared statements, each built over this object and wrapped by JdbcProxy as its java.sql
 * interface. A closed flag guards each of these factory methods. Transaction calls answer as fixed
 * auto-commit with no isolation. The read-only state is not a field here: it is stored on the
 * handle as its Readonly property, where statements run later over the same handle find it.
 */
package DalriZa;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;

/**
 * The JDBC connection over a ConnectionHandle. Statements run one at a time and every change is
 * sent at once, so the connection is always in auto-commit.
 */
public class JdbcConnection {

  private final ConnectionHandle handle;
  private final String url;
  private boolean closed;

  public JdbcConnection(ConnectionHandle handle, String url) {
    this.handle = handle;
    this.url = url;
  }

  public ConnectionHandle getHandle() {
    return handle;
  }

  public String getUrl() {
    return url;
  }

  public DatabaseMetaData getMetaData() throws SQLException {
    checkOpen();
    // The metadata object keeps this connection rather than the handle, so its getConnection,
    // getURL and isReadOnly answer through here.
    return JdbcProxy.wrap(DatabaseMetaData.class, new JdbcMetaData(this));
  }

  public java.sql.Statement createStatement() throws SQLException {
    checkOpen();
    return JdbcProxy.wrap(java.sql.Statement.class, new JdbcStatement(this));
  }

  public java.sql.Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
    // The type and concurrency arguments are ignored; every result is forward-only and read-only,
    // as JdbcResultSet reports.
    return createStatement();
  }

  public java.sql.PreparedStatement prepareStatement(String sql) throws SQLException {
    checkOpen();
    return JdbcProxy.wrap(java.sql.PreparedStatement.class, new JdbcPreparedStatement(this, sql));
  }

  /** A pooled connection goes back to its pool; another one closes. */
  public void close() throws SQLException {
    if (!closed) {
      // Set before the release, so a failing release still leaves the connection closed and a
      // second close does nothing.
      closed = true;
      try {
        ConnectionPoolManager.getInstance().releaseConnection(handle);
      } catch (Exception e) {
        // An SQLException passes through unchanged; any other error becomes an SqlFailure.
        throw JdbcProxy.toSqlException(e);
      }
    }
  }

  public boolean isClosed() {
    return closed;
  }

  public boolean isValid(int timeout) {
    return !closed;
  }

  public boolean getAutoCommit() {
    return true;
  }

  public void setAutoCommit(boolean autoCommit) throws SQLException {
    // Asking for auto-commit on is accepted and does nothing; only false is refused.
    if (!autoCommit) {
      throw new SqlFailure("The driver sends every change at once; transactions are not supported.");
    }
  }

  public void commit() {
  }

  public void rollback() throws SQLException {
    throw new SqlFailure("The driver sends every change at once; there is nothing to roll back.");
  }

  public int getTransactionIsolation() {
    return Connection.TRANSACTION_NONE;
  }

  public boolean isReadOnly() {
    // A handle without a Readonly property reads as not read-only.
    return handle.getBooleanProperty("Readonly", false);
  }

  /** Sets Readonly for the statements that follow. */
  public void setReadOnly(boolean readOnly) {
    handle.setProperty("Readonly", String.valueOf(readOnly));
  }

  public String getCatalog() {
    return null;
  }

  public String getSchema() {
    return null;
  }

  public SQLWarning getWarnings() {
    return null;
  }

  public void clearWarnings() {
  }

  public String nativeSQL(String sql) {
    return sql;
  }

  private void checkOpen() throws SQLException {
    if (closed) {
      throw new SqlFailure("The connection is closed.");
    }
  }
}
