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

  /**
   * Runs the function's class on the arguments' text; INDEXOF's first argument is the list
   * (items separated by commas) it looks in. A numeric answer becomes a number.
   */
  @Override
  public Object evaluate(ResultRow row) throws ItemException {
    String[] args = new String[arguments.size()];
    for (int i = 0; i < args.length; i++) {
      args[i] = Values.toText(arguments.get(i).evaluate(row));
    }
    String value;
    switch (name.toUpperCase()) {
      case "ASIN":
        value = new AsinFunction().evaluate(args);
        break;
      case "COS":
        value = new CosineFunction().evaluate(args);
        break;
      case "INDEXOF":
        String[] source = args.length == 0 ? new String[0] : StringUtils.split(args[0], ",");
        value = new IndexOfFunction().evaluate(source, java.util.Arrays.copyOfRange(args, Math.min(1, args.length), args.length));
        break;
      default:
        throw ErrorFactory.unsupported("The function {0} is not supported.", name.toUpperCase());
    }
    try {
      return Values.toNumber(value);
    } catch (ItemException notANumber) {
      return value;
    }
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
