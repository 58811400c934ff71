package DalriZa;

/**
 * One key of ORDER BY: a column (or the item of the select list it names) and its direction.
 */
public class OrderByItem {

  private final String column;
  private final Expression expression;
  private final SortDirection direction;

  public OrderByItem(String column, Expression expression, SortDirection direction) {
    this.column = column;
    this.expression = expression;
    this.direction = direction;
  }

  /** The column name, or null when the key is an expression. */
  public String getColumn() {
    return column;
  }

  public Expression getExpression() {
    return expression;
  }

  public SortDirection getDirection() {
    return direction;
  }
}
