/*
 * Registers itself with DriverManager when the class loads and answers only URLs that begin with
 * jdbc:confluence:, in any letter case. connect turns the caller's Properties into a Hashtable
 * with normalised names and hands it, together with the text after the prefix, to
 * ConnectionPoolManager under this class's name. The returned handle is wrapped as a
 * JdbcConnection behind a JdbcProxy. Any failure on the way is rethrown as an SQLException.
 * getPropertyInfo reads the shared connection-property catalogue as a flat array of 19-string
 * records.
 */
package DalriZa;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * The JDBC driver: jdbc:confluence:Prop=value;Prop=value;... Properties given beside the URL
 * add to those in it, and the URL's win.
 */
public class ConfluenceDriver implements Driver {

  public static final String PREFIX = "jdbc:confluence:";

  static {
    try {
      // A failed registration aborts class initialisation instead of leaving the driver
      // unregistered.
      DriverManager.registerDriver(new ConfluenceDriver());
    } catch (SQLException e) {
      throw new ExceptionInInitializerError(e);
    }
  }

  @Override
  public boolean acceptsURL(String url) {
    // regionMatches with ignoreCase true, so JDBC:Confluence:Url=x is accepted as well.
    return url != null && url.regionMatches(true, 0, PREFIX, 0, PREFIX.length());
  }

  @Override
  public Connection connect(String url, Properties info) throws SQLException {
    if (!acceptsURL(url)) {
      // Returning null rather than throwing lets DriverManager go on to other drivers for foreign
      // URLs.
      return null;
    }
    try {
      // With UseConnectionPooling the manager hands out a pooled connection, else a new one.
      Hashtable<String, Object> given = new Hashtable<>();
      for (String name : info.stringPropertyNames()) {
        // Names are normalised so that they are keyed the same way as ConnectionHandle's
        // properties.
        given.put(StringUtils.normalize(name), info.getProperty(name));
      }
      // Only the part after the prefix is passed on: jdbc:confluence:Url=a;User=b gives
      // Url=a;User=b.
      ConnectionHandle handle = ConnectionPoolManager.getInstance().getConnection(getClass().getName(), url.substring(PREFIX.length()), given);
      return JdbcProxy.wrap(Connection.class, new JdbcConnection(handle, url));
    } catch (Exception e) {
      throw JdbcProxy.toSqlException(e);
    }
  }

  /** The described properties of the catalogue, with their defaults and choices. */
  @Override
  public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
    String[] catalogue = ConfluenceConnectionProperties.instance.getConnectionProperties();
    ArrayList<DriverPropertyInfo> result = new ArrayList<>();
    // Each record takes 19 strings, and a trailing incomplete record is skipped. Only records
    // whose ninth string is exactly "true" are listed.
    for (int i = 0; i + 19 <= catalogue.length; i += 19) {
      if (!"true".equals(catalogue[i + 8])) {
        continue;
      }
      // The value is the caller's setting for that name, else the record's fourth string, its
      // default.
      DriverPropertyInfo p = new DriverPropertyInfo(catalogue[i], info.getProperty(catalogue[i], catalogue[i + 3]));
      p.description = catalogue[i + 5];
      // An empty fifth string gives no choices; "a,b" gives the choices a and b.
      p.choices = catalogue[i + 4].isEmpty() ? null : catalogue[i + 4].split(",");
      result.add(p);
    }
    return result.toArray(new DriverPropertyInfo[0]);
  }

  @Override
  public int getMajorVersion() {
    return 1;
  }

  @Override
  public int getMinorVersion() {
    return 0;
  }

  @Override
  public boolean jdbcCompliant() {
    return false;
  }

  @Override
  public Logger getParentLogger() throws SQLFeatureNotSupportedException {
    throw new SQLFeatureNotSupportedException("The driver does not log through java.util.logging.");
  }
}
