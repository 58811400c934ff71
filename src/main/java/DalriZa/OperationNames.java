package DalriZa;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The pieces a request is built from: operators a column supports, the path with its
 * placeholders filled, the query text, and the helpers that tie a request to its connection.
 */
public final class OperationNames {

  private static final Pattern PLACEHOLDER = Pattern.compile("\\{([A-Za-z_][A-Za-z0-9_]*)\\}");

  private OperationNames() {
  }

  public static String nameOf(Operation operation) {
    return operation.name();
  }

  /** Whether the operator is in a column's other:supportedoperators list ("=" when it has none). */
  public static boolean isSupportedOperator(String supportedOperators, Operator operator) {
    String list = StringUtils.isEmpty(supportedOperators) ? "=" : supportedOperators;
    for (String op : list.split(",")) {
      if (op.trim().equalsIgnoreCase(operator.getSql())) {
        return true;
      }
    }
    return false;
  }

  /** The JSON options a value of an SQL type is written with. */
  public static int resolveAggregate(int sqlType, int options) {
    switch (sqlType) {
      case Types.INTEGER:
      case Types.BIGINT:
      case Types.SMALLINT:
      case Types.DOUBLE:
      case Types.DECIMAL:
        return options | JsonOption.NUMBER;
      case Types.BOOLEAN:
      case Types.BIT:
        return options | JsonOption.BOOLEAN;
      default:
        return options;
    }
  }

  public static TableMeta findColumn(String name, ResultContext columns) throws ItemException {
    return columns.column(name);
  }

  /**
   * Of the paths whose named placeholders the filters fill, the one that takes the most filters
   * (the single item's path before the list's), the first of equals; the filters used are taken
   * out of the list. Positional placeholders ({0}) are filled only when asked (with nothing).
   */
  public static String fillPath(String[] paths, ArrayList<Filter> list, boolean fillPositional) throws ItemException {
    String missing = null;
    String best = null;
    ArrayList<Filter> bestUsed = null;
    for (String path : paths) {
      Matcher m = PLACEHOLDER.matcher(path);
      StringBuffer filled = new StringBuffer();
      ArrayList<Filter> used = new ArrayList<>();
      boolean complete = true;
      while (m.find()) {
        Filter f = find(list, m.group(1));
        if (f == null || f.getOperator() != Operator.EQUAL || f.getValue() == null) {
          complete = false;
          missing = missing == null ? m.group(1) : missing;
          break;
        }
        used.add(f);
        m.appendReplacement(filled, Matcher.quoteReplacement(encode(f.getValue()).replace("+", "%20")));
      }
      if (complete && (bestUsed == null || used.size() > bestUsed.size())) {
        m.appendTail(filled);
        best = filled.toString();
        bestUsed = used;
      }
    }
    if (best != null) {
      list.removeAll(bestUsed);
      return fillPositional ? best.replaceAll("\\{\\d+\\}", "") : best;
    }
    throw ErrorFactory.create("A value for '{0}' is required in the WHERE clause (Column = value).", missing);
  }

  private static Filter find(ArrayList<Filter> list, String name) {
    for (Filter f : list) {
      if (f.getName().equalsIgnoreCase(name) || (f.getMeta() != null && f.getMeta().getName().equalsIgnoreCase(name))) {
        return f;
      }
    }
    return null;
  }

  /** The request path of a select, from the first path the filters fill. */
  public static String buildSelect(ArrayList<Filter> list, String[] paths, boolean encode, boolean fill, Options options) throws ItemException {
    return fillPath(paths, list, fill);
  }

  /** The filters as query parameters (name=value&...), after a '?' when asked. */
  public static String buildWhere(ArrayList<Filter> list, boolean encode, boolean withQuestionMark) {
    StringBuilder query = new StringBuilder();
    for (Iterator<Filter> i = list.iterator(); i.hasNext(); ) {
      Filter f = i.next();
      if (f.getValue() == null) {
        continue;
      }
      query.append(query.length() > 0 ? "&" : "").append(f.getName()).append('=').append(encode ? encode(f.getValue()) : f.getValue());
    }
    return query.length() == 0 ? "" : (withQuestionMark ? "?" : "") + query;
  }

  private static String encode(String value) {
    return URLEncoder.encode(value, StandardCharsets.UTF_8);
  }

  /** The connection's authenticated request properties, copied into a request's bag. */
  public static void applyConnection(MutableProperties properties, ConnectionHandle handle) {
    properties.putAll(handle.getAuthProperties(), false);
  }

  /** The client that sends a handler's requests. */
  public static HttpClient createClient(MutableProperties settings) {
    return new HttpClient();
  }

  /** The attributes of the connection a procedure call runs on. */
  public static ConnectionAttributes fromCall(RequestContext call) {
    return call.getSession().getContext();
  }
}
