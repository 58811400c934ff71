package DalriZa;

/**
 * A part of a statement the server was not asked for, so the driver applies it to the rows.
 */
public class UnsupportedExpression {

  private final Expression expression;
  private final ClauseType clause;

  public UnsupportedExpression(Expression expression, ClauseType clause) {
    this.expression = expression;
    this.clause = clause;
  }

  public Expression getExpression() {
    return expression;
  }

  public ClauseType getClause() {
    return clause;
  }
}
