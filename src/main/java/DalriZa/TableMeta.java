package DalriZa;

import java.sql.Types;
import java.util.Hashtable;

/**
 * A column of a table: its name, SQL type and attributes (the other:* attributes of its schema
 * file, names without regard to case).
 */
public class TableMeta {

  private final String table;
  private final String name;
  private final String label;
  private final int dataType;
  private final int size;
  private final Hashtable<String, String> attributes = new Hashtable<>();

  public TableMeta(String table, String entity, String name, String label, int dataType, int size) {
    this.table = table;
    this.name = name;
    this.label = label;
    this.dataType = dataType;
    this.size = size;
  }

  public TableMeta(String name, String label) {
    this(null, null, name, label, Types.VARCHAR, 2000);
  }

  public String getTable() {
    return table;
  }

  public String getName() {
    return name;
  }

  public String getLabel() {
    return label;
  }

  /** A java.sql.Types value. */
  public int getDataType() {
    return dataType;
  }

  public int getSize() {
    return size;
  }

  public String getAttribute(String name) {
    return attributes.get(StringUtils.normalize(name));
  }

  public void setAttribute(String name, String value) {
    if (value == null) {
      attributes.remove(StringUtils.normalize(name));
    } else {
      attributes.put(StringUtils.normalize(name), value);
    }
  }

  /** A key column identifies a row (attribute key=true). */
  public boolean isIdColumn() {
    return StringUtils.toBoolean(getAttribute("key"), false);
  }
}
