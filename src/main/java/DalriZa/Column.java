package DalriZa;

/**
 * A column: in an expression it reads the row's value; in a column list it may carry the value
 * to write.
 */
public class Column extends Aggregate {

  private final String name;

  public Column(String name) {
    this(name, null);
  }

  public Column(String name, Expression value) {
    super(value, null);
    this.name = name;
  }

  public String getName() {
    return name;
  }

  @Override
  public String getColumnName() {
    return name;
  }

  @Override
  public String getLabel() {
    return name;
  }

  @Override
  public Object evaluate(ResultRow row) throws ItemException {
    if (getExpression() != null) {
      return getExpression().evaluate(row);
    }
    if (row == null || !row.has(name)) {
      throw ErrorFactory.create("Column '{0}' was not found.", name);
    }
    return row.getObject(name);
  }

  @Override
  public String toString() {
    return name;
  }
}
