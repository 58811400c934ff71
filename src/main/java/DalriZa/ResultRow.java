package DalriZa;

import java.util.LinkedHashMap;

/**
 * One row of a table: values by column name, without regard to case.
 */
public class ResultRow {

  private final LinkedHashMap<String, Object> values = new LinkedHashMap<>();
  private boolean caseSensitive;

  public void put(String column, Object value) {
    values.put(StringUtils.normalize(column), value);
  }

  public boolean has(String column) {
    return values.containsKey(StringUtils.normalize(column));
  }

  public Object getObject(String column) {
    return values.get(StringUtils.normalize(column));
  }

  /** The value as text, or null. */
  public String get(String column) {
    return StringUtils.valueOf(getObject(column));
  }

  /** Whether text compares with regard to case (QueryEngineMode=CaseSensitive). */
  public boolean isCaseSensitive() {
    return caseSensitive;
  }

  public void setCaseSensitive(boolean caseSensitive) {
    this.caseSensitive = caseSensitive;
  }
}
