/*
 * Keeps the SQL text and a positional parameter list. Every setter funnels into setObject, which
 * stores the value at index minus one after converting it to the driver's value types. The run,
 * query, update and batch calls hand the text and the list to JdbcStatement. Parameters stay set
 * across runs until clearParameters.
 */
package DalriZa;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * A statement with ? parameters, set by position before each run.
 */
public class JdbcPreparedStatement extends JdbcStatement {

  private final String sql;
  private final List<Object> parameters = new ArrayList<>();

  public JdbcPreparedStatement(JdbcConnection connection, String sql) {
    super(connection);
    this.sql = sql;
  }

  public boolean execute() throws SQLException {
    return run(sql, parameters);
  }

  public ResultSet executeQuery() throws SQLException {
    if (!execute()) {
      throw new SqlFailure("The statement gives no rows; use executeUpdate.");
    }
    return getResultSet();
  }

  public int executeUpdate() throws SQLException {
    if (execute()) {
      throw new SqlFailure("The statement gives rows; use executeQuery.");
    }
    return getUpdateCount();
  }

  /** Keeps the parameters set so far as one row of the batch. */
  public void addBatch() {
    // A copy, so parameters set for the next batch row do not alter rows already added.
    addBatch(sql, new ArrayList<>(parameters));
  }

  public void clearParameters() {
    parameters.clear();
  }

  public void setObject(int index, Object value) throws SQLException {
    if (index < 1) {
      throw new SqlFailure("Parameter indexes start at 1.");
    }
    // Pads with nulls: setting index 3 first gives [null, null, value], and any position left
    // unset goes as null.
    while (parameters.size() < index) {
      parameters.add(null);
    }
    // A java.util.Date that is not a Timestamp, java.sql.Date included, is stored as a Timestamp
    // of the same millisecond, the form results hold.
    parameters.set(index - 1, value instanceof java.util.Date && !(value instanceof Timestamp) ? new Timestamp(((java.util.Date) value).getTime()) : value);
  }

  public void setObject(int index, Object value, int sqlType) throws SQLException {
    // The SQL type is ignored; the value is kept as given.
    setObject(index, value);
  }

  public void setString(int index, String value) throws SQLException {
    setObject(index, value);
  }

  public void setInt(int index, int value) throws SQLException {
    // Widened to Long, the whole-number type the driver's results use.
    setObject(index, (long) value);
  }

  public void setLong(int index, long value) throws SQLException {
    setObject(index, value);
  }

  public void setDouble(int index, double value) throws SQLException {
    setObject(index, value);
  }

  public void setBigDecimal(int index, BigDecimal value) throws SQLException {
    setObject(index, value);
  }

  public void setBoolean(int index, boolean value) throws SQLException {
    setObject(index, value);
  }

  public void setTimestamp(int index, Timestamp value) throws SQLException {
    setObject(index, value);
  }

  public void setDate(int index, java.sql.Date value) throws SQLException {
    setObject(index, value);
  }

  public void setNull(int index, int sqlType) throws SQLException {
    setObject(index, null);
  }
}
