/*
 * Pairs each comparison operator of a condition with the SQL text it is written as, which getSql
 * returns.
 */
package DalriZa;

/**
 * The comparison operators of a condition.
 */
public enum Operator {
  EQUAL("="), NOT_EQUAL("!="), SMALLER("<"), SMALLER_EQUAL("<="), BIGGER(">"), BIGGER_EQUAL(">="),
  LIKE("LIKE"), IN("IN"), NOT_IN("NOT IN"), IS("IS"), IS_NOT("IS NOT");

  private final String sql;

  Operator(String sql) {
    this.sql = sql;
  }

  public String getSql() {
    return sql;
  }
}
