package DalriZa;

/**
 * A statement as the query builders take it: the statement and the operation it is.
 */
public class QueryEncoder {

  private final SqlStatement statement;

  public QueryEncoder(SqlStatement statement) {
    this.statement = statement;
  }

  public SqlStatement getBase() {
    return statement;
  }

  public SelectStatement getSelect() {
    return (SelectStatement) statement;
  }

  public Operation getOperation() {
    if (statement instanceof InsertStatement) {
      return Operation.INSERT;
    }
    if (statement instanceof UpdateStatement) {
      return Operation.UPDATE;
    }
    return statement instanceof DeleteStatement ? Operation.DELETE : Operation.SELECT;
  }
}
