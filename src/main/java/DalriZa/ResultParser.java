package DalriZa;

import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Turns a JSON answer into rows: one row for each element under the repeat path, or, with a
 * sub-repeat path, one for each element under it in each of those. A column's path
 * (other:xpath) is read from the element; a path that starts with the sub-repeat path is read
 * from the sub-element, and one that starts with "/" from the document.
 */
public class ResultParser {

  public List<ResultRow> parse(String json, String repeatPath, String subRepeat, TableMeta[] columns, Map<String, String> mirrorValues) throws ItemException {
    return parse(JsonQuery.parseDocument(json), repeatPath, subRepeat, columns, mirrorValues);
  }

  /** The rows of a document already parsed. */
  public List<ResultRow> parse(Object document, String repeatPath, String subRepeat, TableMeta[] columns, Map<String, String> mirrorValues) throws ItemException {
    List<ResultRow> rows = new ArrayList<>();
    String sub = StringUtils.isEmpty(subRepeat) ? null : StringUtils.trim(subRepeat, true, "/");
    for (Object element : elements(document, repeatPath)) {
      if (sub == null) {
        rows.add(row(document, element, null, null, columns, mirrorValues));
        continue;
      }
      for (Object child : elements(element, sub)) {
        rows.add(row(document, element, sub, child, columns, mirrorValues));
      }
    }
    return rows;
  }

  /** The elements a repeat path reaches: the items of the arrays it ends at, or the objects. */
  static List<Object> elements(Object document, String path) {
    List<Object> result = new ArrayList<>();
    for (Object node : JsonQuery.find(document, StringUtils.firstNonEmpty(path, "/json"))) {
      if (node instanceof JSONArray) {
        for (Object item : (JSONArray) node) {
          result.add(item);
        }
      } else if (node != JSONObject.NULL) {
        result.add(node);
      }
    }
    return result;
  }

  private ResultRow row(Object document, Object element, String sub, Object child, TableMeta[] columns, Map<String, String> mirrorValues) throws ItemException {
    ResultRow row = new ResultRow();
    for (TableMeta c : columns) {
      String path = c.getAttribute("other:xpath");
      if (mirrorValues != null && StringUtils.toBoolean(c.getAttribute("other:mirror"), false) && mirrorValues.containsKey(c.getName())) {
        row.put(c.getName(), convert(mirrorValues.get(c.getName()), c));
      } else if (StringUtils.isEmpty(path)) {
        row.put(c.getName(), null);
      } else if (path.startsWith("/")) {
        row.put(c.getName(), read(document, path, c));
      } else if (sub != null && (path.equals(sub) || path.startsWith(sub + "/"))) {
        row.put(c.getName(), read(child, path.substring(sub.length()), c));
      } else {
        row.put(c.getName(), read(element, path, c));
      }
    }
    return row;
  }

  private Object read(Object node, String path, TableMeta column) throws ItemException {
    List<Object> found = path.isEmpty() || path.equals("/") ? List.of(node) : JsonQuery.find(node, path);
    if (found.isEmpty() || found.get(0) == JSONObject.NULL) {
      return null;
    }
    if (found.size() > 1) {
      StringBuilder joined = new StringBuilder();
      for (Object f : found) {
        joined.append(joined.length() > 0 ? "," : "").append(f instanceof String ? f : JsonQuery.toJsonText(f));
      }
      return convert(joined.toString(), column);
    }
    Object value = found.get(0);
    return convert(value instanceof String ? (String) value : JsonQuery.toJsonText(value), column);
  }

  /** A value read as text, as the column's type. */
  public static Object convert(String text, TableMeta column) throws ItemException {
    if (text == null) {
      return null;
    }
    switch (column.getDataType()) {
      case Types.INTEGER:
      case Types.BIGINT:
      case Types.DOUBLE:
        return text.isEmpty() ? null : Values.toNumber(text);
      case Types.BOOLEAN:
        return StringUtils.toBoolean(text, false);
      case Types.DATE:
      case Types.TIMESTAMP:
        return text.isEmpty() ? null : new Timestamp(DateTime.parse(text).toMillis());
      default:
        return text;
    }
  }
}
