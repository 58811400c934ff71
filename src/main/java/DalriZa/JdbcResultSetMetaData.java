/*
 * Describes result columns from two parallel arrays, names and java.sql.Types codes, indexed from
 * 1 as JDBC counts. An index outside 1..length throws, and through the proxy that reaches the host
 * as an SqlFailure. Every answer is either fixed or derived from the type code alone.
 */
package DalriZa;

import java.sql.ResultSetMetaData;
import java.sql.Types;

/**
 * The columns of a JdbcResultSet.
 */
public class JdbcResultSetMetaData {

  private final String[] names;
  private final int[] types;

  public JdbcResultSetMetaData(String[] names, int[] types) {
    this.names = names;
    this.types = types;
  }

  public int getColumnCount() {
    return names.length;
  }

  public String getColumnName(int column) {
    return names[column - 1];
  }

  public String getColumnLabel(int column) {
    // The label is always the name; no separate aliases are kept.
    return names[column - 1];
  }

  public int getColumnType(int column) {
    return types[column - 1];
  }

  public String getColumnTypeName(int column) {
    switch (types[column - 1]) {
      case Types.BIGINT:
        return "BIGINT";
      case Types.INTEGER:
        return "INTEGER";
      case Types.DOUBLE:
        return "DOUBLE";
      case Types.BOOLEAN:
        return "BOOLEAN";
      case Types.TIMESTAMP:
        return "TIMESTAMP";
      case Types.DATE:
        return "DATE";
      default:
        // Any code not listed, VARCHAR included, is named VARCHAR.
        return "VARCHAR";
    }
  }

  public String getColumnClassName(int column) {
    switch (types[column - 1]) {
      case Types.BIGINT:
      case Types.INTEGER:
        // INTEGER maps to Long, matching the Long values the result set holds for whole numbers.
        return Long.class.getName();
      case Types.DOUBLE:
        return Double.class.getName();
      case Types.BOOLEAN:
        return Boolean.class.getName();
      case Types.TIMESTAMP:
      case Types.DATE:
        // DATE also reports Timestamp, since getObject returns the stored Timestamp.
        return java.sql.Timestamp.class.getName();
      default:
        return String.class.getName();
    }
  }

  public int getColumnDisplaySize(int column) {
    // VARCHAR gets 2000 and every other type 30; getPrecision returns the same number.
    return types[column - 1] == Types.VARCHAR ? 2000 : 30;
  }

  public int getPrecision(int column) {
    return getColumnDisplaySize(column);
  }

  public int getScale(int column) {
    return 0;
  }

  public int isNullable(int column) {
    return ResultSetMetaData.columnNullableUnknown;
  }

  public boolean isAutoIncrement(int column) {
    return false;
  }

  public boolean isCaseSensitive(int column) {
    // Only VARCHAR columns are reported as case-sensitive.
    return types[column - 1] == Types.VARCHAR;
  }

  public boolean isSearchable(int column) {
    return true;
  }

  public boolean isCurrency(int column) {
    return false;
  }

  public boolean isSigned(int column) {
    return types[column - 1] == Types.BIGINT || types[column - 1] == Types.DOUBLE;
  }

  public boolean isReadOnly(int column) {
    return true;
  }

  public boolean isWritable(int column) {
    return false;
  }

  public boolean isDefinitelyWritable(int column) {
    return false;
  }

  public String getTableName(int column) {
    return "";
  }

  public String getSchemaName(int column) {
    return "";
  }

  public String getCatalogName(int column) {
    return "";
  }
}
