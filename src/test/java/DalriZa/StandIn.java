package DalriZa;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import standin.ConfluenceStandIn;

/**
 * The Confluence stand-in the tests share (started once, on a free port), and the driver
 * connected to it.
 */
final class StandIn {

  private static ConfluenceStandIn server;
  private static ConfluenceStandIn cloud;

  private StandIn() {
  }

  static synchronized ConfluenceStandIn server() throws Exception {
    if (server == null) {
      server = ConfluenceStandIn.start(0);
    }
    return server;
  }

  /** The stand-in as a cloud site, its API gateway on the same port. */
  static synchronized ConfluenceStandIn cloud() throws Exception {
    if (cloud == null) {
      cloud = ConfluenceStandIn.start(0, true);
    }
    return cloud;
  }

  static Connection connect(String properties) throws Exception {
    return DriverManager.getConnection("jdbc:confluence:URL=" + server().url() + ";" + properties);
  }

  static Connection admin() throws Exception {
    return connect("User=admin;Password=admin");
  }

  /** The rows of a query, each a list of its values. */
  static List<List<Object>> rows(Connection c, String sql) throws SQLException {
    try (Statement s = c.createStatement(); ResultSet rs = s.executeQuery(sql)) {
      return read(rs);
    }
  }

  static List<List<Object>> read(ResultSet rs) throws SQLException {
    List<List<Object>> rows = new ArrayList<>();
    int n = rs.getMetaData().getColumnCount();
    while (rs.next()) {
      List<Object> row = new ArrayList<>();
      for (int i = 1; i <= n; i++) {
        row.add(rs.getObject(i));
      }
      rows.add(row);
    }
    return rows;
  }

  /** The first column of each row. */
  static List<Object> column(Connection c, String sql) throws SQLException {
    List<Object> values = new ArrayList<>();
    for (List<Object> row : rows(c, sql)) {
      values.add(row.get(0));
    }
    return values;
  }
}
