/*
 * Walks a fixed list of rows with a cursor that starts at -1, before the first row, and stops one
 * past the last. getObject reads the current row's value and records whether it was null, for
 * wasNull. Each typed getter converts from that value, and each by-name getter finds the 1-based
 * column first. Metadata is built from the same names and types the result set was given.
 */
package DalriZa;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.List;

/**
 * The rows of a result, read forward; each value is a String, Long, Double, Boolean, Timestamp
 * or null, converted to what the host asks for.
 */
public class JdbcResultSet {

  private final String[] names;
  private final int[] types;
  private final List<Object[]> rows;
  private final Statement statement;
  private int position = -1;
  private boolean lastWasNull;
  private boolean closed;

  public JdbcResultSet(String[] names, int[] types, List<Object[]> rows, Statement statement) {
    this.names = names;
    this.types = types;
    this.rows = rows;
    this.statement = statement;
  }

  public boolean next() {
    // The cursor stops at rows.size(), so calls after the end keep returning false; with 2 rows it
    // goes 0, 1, then 2 and stays.
    if (position < rows.size()) {
      position++;
    }
    return position < rows.size();
  }

  public void close() {
    closed = true;
  }

  public boolean isClosed() {
    return closed;
  }

  public boolean wasNull() {
    return lastWasNull;
  }

  public Statement getStatement() {
    return statement;
  }

  public ResultSetMetaData getMetaData() {
    return JdbcProxy.wrap(ResultSetMetaData.class, new JdbcResultSetMetaData(names, types));
  }

  public int findColumn(String name) throws SQLException {
    for (int i = 0; i < names.length; i++) {
      // Names match ignoring case, and the first match wins.
      if (names[i].equalsIgnoreCase(name)) {
        return i + 1;
      }
    }
    throw new SqlFailure("Column '" + name + "' is not in the result.");
  }

  public int getType() {
    return ResultSet.TYPE_FORWARD_ONLY;
  }

  public int getConcurrency() {
    return ResultSet.CONCUR_READ_ONLY;
  }

  public int getFetchSize() {
    return 0;
  }

  public void setFetchSize(int rows) {
  }

  public int getFetchDirection() {
    return ResultSet.FETCH_FORWARD;
  }

  public int getRow() {
    // Both before the first row (-1) and after the last, this reports 0.
    return position < rows.size() ? position + 1 : 0;
  }

  public boolean rowUpdated() {
    return false;
  }

  public boolean rowInserted() {
    return false;
  }

  public boolean rowDeleted() {
    return false;
  }

  public SQLWarning getWarnings() {
    return null;
  }

  public void clearWarnings() {
  }

  public Object getObject(int column) throws SQLException {
    // Checked before the column, so a read before next() or after the end fails as having no
    // current row.
    if (position < 0 || position >= rows.size()) {
      throw new SqlFailure("The result set has no current row.");
    }
    if (column < 1 || column > names.length) {
      throw new SqlFailure("Column index " + column + " is out of range.");
    }
    Object value = rows.get(position)[column - 1];
    // Set on every successful read, typed getters included, so wasNull describes the last getter
    // called.
    lastWasNull = value == null;
    return value;
  }

  public Object getObject(String column) throws SQLException {
    return getObject(findColumn(column));
  }

  public String getString(int column) throws SQLException {
    Object value = getObject(column);
    return value == null ? null : String.valueOf(value);
  }

  public String getString(String column) throws SQLException {
    return getString(findColumn(column));
  }

  public long getLong(int column) throws SQLException {
    Object value = getObject(column);
    if (value == null) {
      // Null gives 0; wasNull tells it apart from a stored zero.
      return 0;
    }
    if (value instanceof Number) {
      // A fraction is cut toward zero, e.g. 2.9 gives 2.
      return ((Number) value).longValue();
    }
    if (value instanceof Boolean) {
      return (Boolean) value ? 1 : 0;
    }
    try {
      // Text goes through BigDecimal, so " 12.7 " gives 12 and "1e3" gives 1000.
      return new BigDecimal(String.valueOf(value).trim()).longValue();
    } catch (NumberFormatException e) {
      throw new SqlFailure("'" + value + "' is not a number.");
    }
  }

  public long getLong(String column) throws SQLException {
    return getLong(findColumn(column));
  }

  public int getInt(int column) throws SQLException {
    // The cast keeps only the low 32 bits of the long.
    return (int) getLong(column);
  }

  public int getInt(String column) throws SQLException {
    return getInt(findColumn(column));
  }

  public double getDouble(int column) throws SQLException {
    Object value = getObject(column);
    if (value == null) {
      return 0;
    }
    if (value instanceof Number) {
      return ((Number) value).doubleValue();
    }
    try {
      return Double.parseDouble(String.valueOf(value).trim());
    } catch (NumberFormatException e) {
      throw new SqlFailure("'" + value + "' is not a number.");
    }
  }

  public double getDouble(String column) throws SQLException {
    return getDouble(findColumn(column));
  }

  public boolean getBoolean(int column) throws SQLException {
    Object value = getObject(column);
    if (value instanceof Boolean) {
      return (Boolean) value;
    }
    if (value instanceof Number) {
      // Any nonzero number is true, e.g. 0.5.
      return ((Number) value).doubleValue() != 0;
    }
    // Text goes through StringUtils.toBoolean with false as its default; null gives false.
    return StringUtils.toBoolean(value == null ? null : String.valueOf(value), false);
  }

  public boolean getBoolean(String column) throws SQLException {
    return getBoolean(findColumn(column));
  }

  public Timestamp getTimestamp(int column) throws SQLException {
    Object value = getObject(column);
    if (value == null || value instanceof Timestamp) {
      return (Timestamp) value;
    }
    try {
      // Any other value is parsed as text; a parse error becomes an SqlFailure carrying its code.
      return new Timestamp(DateTime.parse(String.valueOf(value)).toMillis());
    } catch (ItemException e) {
      throw JdbcProxy.toSqlException(e);
    }
  }

  public Timestamp getTimestamp(String column) throws SQLException {
    return getTimestamp(findColumn(column));
  }

  public Date getDate(int column) throws SQLException {
    Timestamp t = getTimestamp(column);
    // Built from the same millisecond value, so the date keeps the timestamp's time of day.
    return t == null ? null : new Date(t.getTime());
  }

  public Date getDate(String column) throws SQLException {
    return getDate(findColumn(column));
  }

  /** The SQL type of a Java value as the driver holds it. */
  public static int typeOf(Object value) {
    // Integer also counts as BIGINT, alongside the Long values the driver holds.
    if (value instanceof Long || value instanceof Integer) {
      return Types.BIGINT;
    }
    if (value instanceof Double) {
      return Types.DOUBLE;
    }
    if (value instanceof Boolean) {
      return Types.BOOLEAN;
    }
    // Anything else, null, String and BigDecimal included, is VARCHAR.
    return value instanceof Timestamp ? Types.TIMESTAMP : Types.VARCHAR;
  }
}
