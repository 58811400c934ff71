package DalriZa;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds a JSON request body from values at paths ("/json/a/b", with "[n]" for the n-th item of
 * an array), creating the objects and arrays on the way.
 */
public class JsonBodyBuilder {

  private final JSONObject root = new JSONObject();

  /**
   * @param options JsonOption flags: how the text is written, and whether a null is written
   */
  public void put(String path, String value, int options) throws ItemException {
    if (value == null && (options & JsonOption.REQUIRED) == 0) {
      return;
    }
    String[] steps = path.replaceFirst("^/json/?", "").split("/");
    Object node = root;
    for (int i = 0; i < steps.length; i++) {
      boolean last = i == steps.length - 1;
      Object child = last ? toJson(value, options) : steps[i + 1].startsWith("[") ? new JSONArray() : new JSONObject();
      node = step(node, steps[i], child, last);
    }
  }

  private static Object step(Object node, String step, Object child, boolean last) {
    if (step.startsWith("[")) {
      JSONArray array = (JSONArray) node;
      int index = StringUtils.toInt(step.substring(1, step.length() - 1), 1) - 1;
      if (last || array.opt(index) == null) {
        array.put(index, child);
      }
      return array.get(index);
    }
    JSONObject object = (JSONObject) node;
    if (last || !object.has(step)) {
      object.put(step, child);
    }
    return object.get(step);
  }

  private static Object toJson(String value, int options) throws ItemException {
    if (value == null) {
      return JSONObject.NULL;
    }
    if ((options & JsonOption.NUMBER) != 0) {
      return Values.toNumber(value);
    }
    if ((options & JsonOption.BOOLEAN) != 0) {
      return StringUtils.toBoolean(value, false);
    }
    String t = value.trim();
    if ((options & JsonOption.REQUIRED) == 0 && (t.startsWith("{") || t.startsWith("["))) {
      return JsonQuery.parseDocument(t);
    }
    return value;
  }

  @Override
  public String toString() {
    return root.toString();
  }
}
