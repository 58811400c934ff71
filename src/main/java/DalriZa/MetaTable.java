package DalriZa;

import java.util.Hashtable;

/**
 * A table read from its schema file: its columns and its table-level attributes.
 */
public class MetaTable {

  private final String name;
  private final TableMeta[] columns;
  private final Hashtable<String, String> attributes;

  public MetaTable(String name, TableMeta[] columns, Hashtable<String, String> attributes) {
    this.name = name;
    this.columns = columns;
    this.attributes = attributes;
  }

  public String getName() {
    return name;
  }

  public TableMeta[] getColumns() {
    return columns;
  }

  /** Table-level attributes, names in lower case. */
  public Hashtable<String, String> getAttributes() {
    return attributes;
  }
}
