package DalriZa;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Reads and writes the stores of a connection, and parses "Name=Value;Name=Value" lists. A value
 * may be quoted with " or ' to hold ';' or '='; a doubled quote inside stands for one quote.
 */
public final class PropertyUtils {

  private PropertyUtils() {
  }

  public static Object getProperty(Hashtable<String, Object> store, String key) {
    return store.get(key);
  }

  /** A null value removes the key. */
  public static void setProperty(Hashtable<String, Object> store, String key, Object value) {
    if (value == null) {
      store.remove(key);
    } else {
      store.put(key, value);
    }
  }

  public static PropertyEntry[] parseProperties(String text) throws ItemException {
    ArrayList<PropertyEntry> entries = new ArrayList<>();
    if (text == null) {
      return new PropertyEntry[0];
    }
    int i = 0;
    int n = text.length();
    while (i < n) {
      int eq = text.indexOf('=', i);
      int semi = text.indexOf(';', i);
      if (eq < 0 || (semi >= 0 && semi < eq)) {
        String rest = (semi < 0 ? text.substring(i) : text.substring(i, semi)).trim();
        if (!rest.isEmpty()) {
          throw ErrorFactory.create("Invalid property '{0}': expected Name=Value.", rest);
        }
        i = semi < 0 ? n : semi + 1;
        continue;
      }
      String name = text.substring(i, eq).trim();
      i = eq + 1;
      while (i < n && text.charAt(i) == ' ') {
        i++;
      }
      StringBuilder value = new StringBuilder();
      if (i < n && (text.charAt(i) == '"' || text.charAt(i) == '\'')) {
        char quote = text.charAt(i++);
        while (i < n) {
          char c = text.charAt(i++);
          if (c == quote) {
            if (i < n && text.charAt(i) == quote) {
              value.append(quote);
              i++;
              continue;
            }
            break;
          }
          value.append(c);
        }
        int end = text.indexOf(';', i);
        i = end < 0 ? n : end + 1;
      } else {
        int end = text.indexOf(';', i);
        value.append(text, i, end < 0 ? n : end);
        i = end < 0 ? n : end + 1;
      }
      entries.add(new PropertyEntry(name, value.toString().trim()));
    }
    return entries.toArray(new PropertyEntry[0]);
  }

  /** The pairs of a list as a table; later pairs win, and names are lower-cased when asked. */
  public static Hashtable<String, Object> parseProperties(String text, boolean lowerCaseNames) throws ItemException {
    Hashtable<String, Object> table = new Hashtable<>();
    for (PropertyEntry entry : parseProperties(text)) {
      table.put(lowerCaseNames ? StringUtils.normalize(entry.name) : entry.name, entry.value());
    }
    return table;
  }

  /** Copies one bag into another; without overwrite the values the target holds stay. */
  public static void copyProperties(MutableProperties from, MutableProperties to, boolean overwrite) {
    to.putAll(from, !overwrite);
  }

  /** Copies every property the connection was given into a request's bag. */
  public static void populateProperties(MutableProperties props, ConnectionHandle connection) {
    Hashtable<String, Object> given = connection.getProperties();
    for (Enumeration<String> e = given.keys(); e.hasMoreElements(); ) {
      String key = e.nextElement();
      props.setProperty(key, StringUtils.valueOf(given.get(key)));
    }
  }
}
