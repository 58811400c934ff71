/*
 * Evaluates AND or OR over two child conditions for one row, using SQL's three-valued logic. The
 * right side is skipped once the left decides the result, and the expression prints in
 * parentheses.
 */
package DalriZa;

/**
 * Two conditions joined by AND or OR.
 */
public class LogicalExpression extends Expression {

  private Expression left;
  private final Connective connective;
  private Expression right;

  public LogicalExpression(Expression left, Connective connective, Expression right) {
    this.left = left;
    this.connective = connective;
    this.right = right;
  }

  public Expression getLeft() {
    return left;
  }

  public Connective getConnective() {
    return connective;
  }

  public Expression getRight() {
    return right;
  }

  /** SQL's three-valued logic: null is unknown. */
  @Override
  public Object evaluate(ResultRow row) throws ItemException {
    Boolean a = Values.toCondition(left.evaluate(row));
    // A false left side decides AND and a true one decides OR, so the right side is not evaluated
    // then.
    if (connective == Connective.And && Boolean.FALSE.equals(a) || connective == Connective.Or && Boolean.TRUE.equals(a)) {
      return a;
    }
    Boolean b = Values.toCondition(right.evaluate(row));
    if (connective == Connective.And) {
      // For AND, a false right side gives false; otherwise any unknown side gives null, so TRUE
      // AND null is null.
      return Boolean.FALSE.equals(b) ? Boolean.FALSE : a == null || b == null ? null : Boolean.TRUE;
    }
    // For OR, a true right side gives true; otherwise any unknown side gives null, so FALSE OR
    // null is null.
    return Boolean.TRUE.equals(b) ? Boolean.TRUE : a == null || b == null ? null : Boolean.FALSE;
  }

  @Override
  protected void copyFrom(Expression src) {
    // Replaces both children with clones of them, so the copy does not share subtrees by
    // reference.
    left = (Expression) left.clone();
    right = (Expression) right.clone();
  }

  @Override
  public String toString() {
    return "(" + left + " " + connective.name().toUpperCase() + " " + right + ")";
  }
}
