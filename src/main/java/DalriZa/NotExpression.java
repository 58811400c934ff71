/*
 * Negates one child condition for a row and prints it as NOT followed by the operand.
 */
package DalriZa;

/**
 * NOT of a condition.
 */
public class NotExpression extends Expression {

  private Expression operand;

  public NotExpression(Expression operand) {
    this.operand = operand;
  }

  public Expression getOperand() {
    return operand;
  }

  @Override
  public Object evaluate(ResultRow row) throws ItemException {
    Boolean value = Values.toCondition(operand.evaluate(row));
    // Only TRUE and FALSE flip; an unknown (null) condition stays unknown.
    return value == null ? null : !value;
  }

  @Override
  protected void copyFrom(Expression src) {
    operand = (Expression) operand.clone();
  }

  @Override
  public String toString() {
    return "NOT " + operand;
  }
}
