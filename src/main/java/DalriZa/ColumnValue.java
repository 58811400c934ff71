package DalriZa;

/**
 * A value a write sets: the column and the value as text (null for NULL).
 */
public class ColumnValue {

  private final TableMeta meta;
  private final String value;

  public ColumnValue(TableMeta meta, String value) {
    this.meta = meta;
    this.value = value;
  }

  public TableMeta getMeta() {
    return meta;
  }

  public String getValue() {
    return value;
  }
}
