package DalriZa;

import java.util.List;
import java.util.Map;

/**
 * Gives a statement the settings of its table: the ViewDefinitions row of the table (for a
 * server the row described with "desc", in cloud the one with "description", else the first),
 * then the table attributes of its schema file, which win.
 */
public final class RequestFactory {

  private RequestFactory() {
  }

  /** The settings of the table of the statement that runs on the connection now. */
  public static RequestProperties create(ConnectionHandle connection, String host, String url, int maxRetryCount, boolean search, boolean write) throws ItemException {
    ExecutionContext running = (ExecutionContext) connection.getContext().get("ExecutionContext");
    RequestProperties properties = loadTableSettings(connection, connection.getCatalog(), connection.getSchema(), running.getParam("tableName"), search, write);
    properties.setProperty("MaxRetryCount", String.valueOf(maxRetryCount));
    return properties;
  }

  public static RequestProperties loadTableSettings(ConnectionHandle connection, String catalog, String schema, String tableName, boolean search, boolean write) throws ItemException {
    RequestProperties properties = new RequestProperties(tableName);
    String[] row = findRow(tableName, new SessionInfo(connection).isCloud() ? "description" : "desc");
    for (int i = 1; row != null && i + 1 < row.length; i += 2) {
      if (!row[i].equals("title") && !row[i].equals("desc") && !row[i].equals("description")) {
        properties.setProperty(row[i], row[i + 1]);
      }
    }
    MetaTable table = runningTable(connection, tableName);
    if (table != null) {
      for (Map.Entry<String, String> e : table.getAttributes().entrySet()) {
        properties.setProperty(e.getKey(), e.getValue());
      }
    }
    return properties;
  }

  private static String[] findRow(String tableName, String describedBy) throws ItemException {
    List<String[]> rows = ViewDefinitions.getConfluence().getRows();
    String[] first = null;
    for (String[] row : rows) {
      if (row.length > 2 && row[2].equalsIgnoreCase(tableName)) {
        if (row.length > 3 && row[3].equals(describedBy)) {
          return row;
        }
        first = first == null ? row : first;
      }
    }
    return first;
  }

  private static MetaTable runningTable(ConnectionHandle connection, String tableName) {
    ExecutionContext running = (ExecutionContext) connection.getContext().get("ExecutionContext");
    return running == null ? null : running.getTable(tableName);
  }

  /** The columns of a table the running statement has resolved, with the extra columns added. */
  public static ResultContext loadMetadata(ConnectionHandle connection, String tableName) throws ItemException {
    MetaTable table = runningTable(connection, tableName);
    if (table == null) {
      throw ErrorFactory.create("Table '{0}' does not exist.", tableName);
    }
    return new ResultContext(table.getName(), table.getColumns());
  }

  /** The connection's cache of values that are costly to find, such as the server's time zone. */
  public static RequestProperties getCache(RequestContext context) {
    return (RequestProperties) context.getSession().getContext().computeIfAbsent("Cache", k -> new RequestProperties(null));
  }

  public static Object getCached(RequestProperties cache, String key) {
    return cache.getProperty(key);
  }

  public static void putCached(RequestProperties cache, String key, String value) {
    cache.setProperty(key, value);
  }
}
