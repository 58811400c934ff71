package DalriZa;

/**
 * A call of an SQL function in a statement: its name and arguments.
 */
public class FunctionCall extends RawExpression {

  private final String name;
  private ExpressionList<Expression> arguments;

  public FunctionCall(String name, ExpressionList<Expression> arguments) {
    this.name = name;
    this.arguments = arguments;
  }

  public String getName() {
    return name;
  }

  public ExpressionList<Expression> getArguments() {
    return arguments;
  }

  @Override
  public Object evaluate(ResultRow row) throws ItemException {
    throw ErrorFactory.unsupported("The function {0} is not supported.", name.toUpperCase());
  }

  @Override
  @SuppressWarnings("unchecked")
  protected void copyFrom(Expression src) {
    arguments = (ExpressionList<Expression>) arguments.clone();
  }

  @Override
  public String toString() {
    StringBuilder s = new StringBuilder(name.toUpperCase()).append('(');
    for (int i = 0; i < arguments.size(); i++) {
      s.append(i > 0 ? ", " : "").append(arguments.get(i));
    }
    return s.append(')').toString();
  }
}
