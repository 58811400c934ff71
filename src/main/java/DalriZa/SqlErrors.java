package DalriZa;

import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

/**
 * Builds the SQL errors of the JDBC objects (SimpleRef); unsupported calls fail as JdbcProxy's do.
 */
public final class SqlErrors {

  private SqlErrors() {
  }

  public static SQLException unsupported(String message) {
    return new SQLFeatureNotSupportedException(message);
  }
}
