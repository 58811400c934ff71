package DalriZa;

import java.util.ArrayList;

/**
 * One side of a comparison as the query builder sees it: the column's metadata, and the value
 * (or, for IN, the values) it is compared with, as text. rawValue is the value as written; on the
 * column's side, the name the server knows the column by (other:internalname, else its name).
 */
public class ColumnCondition {

  public final TableMeta meta;
  public final String rawValue;
  private final String value;
  private final ArrayList<String> values;

  public ColumnCondition(TableMeta meta, String value, ArrayList<String> values) {
    this.meta = meta;
    this.rawValue = value;
    this.value = value;
    this.values = values;
  }

  public TableMeta meta() {
    return meta;
  }

  public String getValue() {
    return value;
  }

  public ArrayList<String> getValues() {
    return values;
  }
}
