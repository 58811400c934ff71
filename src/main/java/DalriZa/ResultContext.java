/*
 * Holds a table's name and an ordered, growable list of its columns. Name lookups ignore case and
 * stop at the first match, so a column added later under a name already present is never found.
 */
package DalriZa;

import java.util.ArrayList;
import java.util.List;

/**
 * The columns of the table a statement works on.
 */
public class ResultContext {

  private final String tableName;
  private final List<TableMeta> columns = new ArrayList<>();

  /**
   * Copies the array's entries into its own list, so addColumn leaves the caller's array
   * unchanged.
   */
  public ResultContext(String tableName, TableMeta[] columns) {
    this.tableName = tableName;
    for (TableMeta c : columns) {
      this.columns.add(c);
    }
  }

  public String getTableName() {
    return tableName;
  }

  public TableMeta[] getColumns() {
    return columns.toArray(new TableMeta[0]);
  }

  public void addColumn(TableMeta column) {
    columns.add(column);
  }

  public boolean hasColumn(String name) {
    return find(name) != null;
  }

  /** The column of that name; it must exist. */
  public TableMeta column(String name) throws ItemException {
    TableMeta c = find(name);
    if (c == null) {
      throw ErrorFactory.create("Column '{0}' was not found in table '{1}'.", name, tableName);
    }
    return c;
  }

  /**
   * Linear scan with equalsIgnoreCase, so "ID" finds a column named "id"; gives null when nothing
   * matches.
   */
  private TableMeta find(String name) {
    for (TableMeta c : columns) {
      if (c.getName().equalsIgnoreCase(name)) {
        return c;
      }
    }
    return null;
  }
}
