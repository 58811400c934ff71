/*
 * Evaluates a comparison against a row with SQL's three-valued result: Boolean.TRUE,
 * Boolean.FALSE, or null for unknown. IS and IS NOT test the left value for null and ignore the
 * right side; IN and NOT IN scan a ValueList; every other operator evaluates both sides, gives
 * null when either is null, and then matches them through Values.like or the sign of
 * Values.compare. Matching is case sensitive only when a row is given and reports itself case
 * sensitive. copyFrom replaces both operands with their own clones.
 */
package DalriZa;

/**
 * A comparison: a column or value, an operator and the value it is compared with (a ValueList
 * for IN, NULL for IS).
 */
public class Comparison extends Expression {

  private Expression left;
  private final Operator operator;
  private Expression right;

  public Comparison(Expression left, Operator operator, Expression right) {
    this.left = left;
    this.operator = operator;
    this.right = right;
  }

  public Expression getLeft() {
    return left;
  }

  public Operator getOperator() {
    return operator;
  }

  public Expression getRight() {
    return right;
  }

  public String getOperatorSql() {
    return operator.getSql();
  }

  @Override
  public Object evaluate(ResultRow row) throws ItemException {
    Object a = left.evaluate(row);
    // With no row (null) the comparison is case insensitive.
    boolean caseSensitive = row != null && row.isCaseSensitive();
    switch (operator) {
      case IS:
        return a == null;
      case IS_NOT:
        return a != null;
      case IN:
      case NOT_IN:
        // A null left value makes IN and NOT IN unknown, whatever the list holds.
        if (a == null) {
          return null;
        }
        boolean found = false;
        // For IN and NOT IN the right side is cast to ValueList, so any other right expression
        // fails here.
        for (Expression item : ((ValueList) right).getItems()) {
          Object b = item.evaluate(row);
          // Null list items never match: 'a' IN ('b', NULL) gives false, and 'a' NOT IN ('b',
          // NULL) gives true.
          if (b != null && Values.compare(a, b, caseSensitive) == 0) {
            found = true;
            break;
          }
        }
        return operator == Operator.IN ? found : !found;
      default:
        Object b = right.evaluate(row);
        // Any null operand makes the result unknown, so col = NULL is null, never true.
        if (a == null || b == null) {
          return null;
        }
        if (operator == Operator.LIKE) {
          // Both sides are turned to text first, so a numeric value is matched by its
          // String.valueOf form.
          return Values.like(String.valueOf(a), String.valueOf(b), caseSensitive);
        }
        // Only the sign of c matters: a negative c means the left value sorts first.
        int c = Values.compare(a, b, caseSensitive);
        switch (operator) {
          case EQUAL:
            return c == 0;
          case NOT_EQUAL:
            return c != 0;
          case SMALLER:
            return c < 0;
          case SMALLER_EQUAL:
            return c <= 0;
          case BIGGER:
            return c > 0;
          default:
            // Every operator not named above ends here and is treated as greater-or-equal.
            return c >= 0;
        }
    }
  }

  @Override
  protected void copyFrom(Expression src) {
    left = left == null ? null : (Expression) left.clone();
    right = right == null ? null : (Expression) right.clone();
  }

  @Override
  public String toString() {
    return left + " " + operator.getSql() + " " + right;
  }
}
