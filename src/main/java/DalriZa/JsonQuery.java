package DalriZa;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Reads values out of a JSON document with the driver's paths: "/json" is the document, a name
 * steps into an object, "[n]" takes the n-th element of an array (from 1; [-1] is the last), and "*" takes every
 * child. A name applied to an array applies to each element.
 */
public class JsonQuery {

  private String json;
  private boolean lenient;
  private Object document;
  private Object selected;

  public void setJson(String json) {
    this.json = json;
  }

  /** Lenient parsing takes what can be read and treats an unreadable document as empty. */
  public void setLenient(boolean lenient) {
    this.lenient = lenient;
  }

  public void parse() throws ItemException {
    try {
      document = parseDocument(json);
    } catch (ItemException e) {
      if (!lenient) {
        throw e;
      }
      document = new JSONObject();
    }
  }

  public boolean hasPath(String path) {
    return !find(document, path).isEmpty();
  }

  public void select(String path) {
    List<Object> found = find(document, path);
    selected = found.isEmpty() ? null : found.get(0);
  }

  /** The selected value as JSON text (strings keep their quotes), or null when nothing matched. */
  public String getValue() {
    return selected == null ? null : toJsonText(selected);
  }

  public static Object parseDocument(String text) throws ItemException {
    try {
      return new JSONTokener(text == null ? "" : text.trim()).nextValue();
    } catch (JSONException e) {
      throw new ItemException("Parse", "The response is not valid JSON: " + e.getMessage());
    }
  }

  public static String toJsonText(Object value) {
    if (value instanceof String) {
      return JSONObject.quote((String) value);
    }
    return value == JSONObject.NULL ? "null" : String.valueOf(value);
  }

  /** Every node the path reaches from the document. */
  public static List<Object> find(Object document, String path) {
    List<Object> current = new ArrayList<>();
    if (document == null) {
      return current;
    }
    current.add(document);
    for (String step : steps(path)) {
      List<Object> next = new ArrayList<>();
      for (Object node : current) {
        step(node, step, next);
      }
      current = next;
    }
    return current;
  }

  private static List<String> steps(String path) {
    List<String> steps = new ArrayList<>();
    for (String part : path.split("/")) {
      if (!part.isEmpty()) {
        steps.add(part);
      }
    }
    // The first step names the document itself.
    if (!steps.isEmpty() && steps.get(0).equals("json")) {
      steps.remove(0);
    }
    return steps;
  }

  private static void step(Object node, String step, List<Object> out) {
    if (step.startsWith("[") && step.endsWith("]")) {
      int n = StringUtils.toInt(step.substring(1, step.length() - 1), 0);
      int index = node instanceof JSONArray && n < 0 ? ((JSONArray) node).length() + n : n - 1;
      if (node instanceof JSONArray && index >= 0 && index < ((JSONArray) node).length()) {
        out.add(((JSONArray) node).get(index));
      }
    } else if (step.equals("*")) {
      if (node instanceof JSONObject) {
        for (Iterator<String> keys = ((JSONObject) node).keys(); keys.hasNext(); ) {
          out.add(((JSONObject) node).get(keys.next()));
        }
      } else if (node instanceof JSONArray) {
        for (Object item : (JSONArray) node) {
          out.add(item);
        }
      }
    } else if (node instanceof JSONObject) {
      Object value = ((JSONObject) node).opt(step);
      if (value != null) {
        out.add(value);
      }
    } else if (node instanceof JSONArray) {
      for (Object item : (JSONArray) node) {
        step(item, step, out);
      }
    }
  }
}
