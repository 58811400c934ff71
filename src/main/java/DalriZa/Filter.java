package DalriZa;

/**
 * A filter the server applies: the name it is sent under, its value and operator, and the column
 * it came from (null for request parameters such as limit).
 */
public class Filter {

  private final String name;
  private final String value;
  private final Operator operator;
  private final TableMeta meta;

  public Filter(String name, String value, Operator operator, TableMeta meta) {
    this.name = name;
    this.value = value;
    this.operator = operator;
    this.meta = meta;
  }

  public String getName() {
    return name;
  }

  public String getValue() {
    return value;
  }

  public Operator getOperator() {
    return operator;
  }

  public TableMeta getMeta() {
    return meta;
  }
}
