package DalriZa;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * A request's property bag: names match without regard to case, and a name may hold several
 * values (addProperty), which stay paired by position with those of another name.
 */
public class MutableProperties {

  private final LinkedHashMap<String, List<String>> values = new LinkedHashMap<>();
  /** Each name as it was first written. */
  private final LinkedHashMap<String, String> spellings = new LinkedHashMap<>();

  /** The first value of a name, or null. */
  public String getProperty(String name) {
    List<String> list = values.get(StringUtils.normalize(name));
    return list == null || list.isEmpty() ? null : list.get(0);
  }

  /** Replaces every value of a name; a null value removes the name. */
  public void setProperty(String name, String value) {
    if (value == null) {
      values.remove(StringUtils.normalize(name));
      spellings.remove(StringUtils.normalize(name));
      return;
    }
    List<String> list = new ArrayList<>();
    list.add(value);
    values.put(StringUtils.normalize(name), list);
    spellings.putIfAbsent(StringUtils.normalize(name), name);
  }

  public void addProperty(String name, String value) {
    values.computeIfAbsent(StringUtils.normalize(name), k -> new ArrayList<>()).add(value);
    spellings.putIfAbsent(StringUtils.normalize(name), name);
  }

  public String[] getProperties(String name) {
    List<String> list = values.get(StringUtils.normalize(name));
    return list == null ? new String[0] : list.toArray(new String[0]);
  }

  public int count(String name) {
    return getProperties(name).length;
  }

  /** Copies every value of another bag; with keepExisting, names this bag holds are skipped. */
  public void putAll(MutableProperties source, boolean keepExisting) {
    for (String name : source.values.keySet()) {
      if (keepExisting && values.containsKey(name)) {
        continue;
      }
      values.put(name, new ArrayList<>(source.values.get(name)));
      spellings.putIfAbsent(name, source.spellings.get(name));
    }
  }

  /** The names as first written, in the order they were first set. */
  public String[] names() {
    return spellings.values().toArray(new String[0]);
  }
}
