package DalriZa;

/**
 * An item of a select list or column list: an expression and the name it is shown under.
 */
public class Aggregate extends Expression {

  private Expression expression;
  private final String alias;

  public Aggregate(Expression expression, String alias) {
    this.expression = expression;
    this.alias = alias;
  }

  /** The column the item reads, when it is a plain column; else its alias. */
  public String getColumnName() {
    return expression instanceof Column ? ((Column) expression).getName() : alias;
  }

  public Expression getExpression() {
    return expression;
  }

  public String getAlias() {
    return alias;
  }

  /** The name the item has in a result: its alias, else its column, else its text. */
  public String getLabel() {
    return alias != null ? alias : getColumnName() != null ? getColumnName() : String.valueOf(expression);
  }

  public void accept(Visitor visitor) throws Exception {
    visitor.visit(this);
  }

  @Override
  public Object evaluate(ResultRow row) throws ItemException {
    return expression.evaluate(row);
  }

  @Override
  protected void copyFrom(Expression src) {
    Aggregate a = (Aggregate) src;
    expression = a.expression == null ? null : (Expression) a.expression.clone();
  }

  @Override
  public String toString() {
    return alias == null ? String.valueOf(expression) : expression + " AS " + alias;
  }
}
