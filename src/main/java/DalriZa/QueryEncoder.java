package DalriZa;

/**
 * A statement as the query builders take it: the statement and the operation it is.
 */
public class QueryEncoder {

  private final Statement2 statement;

  public QueryEncoder(Statement2 statement) {
    this.statement = statement;
  }

  public Statement2 getBase() {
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
