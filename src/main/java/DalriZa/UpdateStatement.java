package DalriZa;

/**
 * UPDATE table SET column = value, ... WHERE condition.
 */
public class UpdateStatement extends Statement2 {

  private ExpressionList<Aggregate> rows = new ExpressionList<>();

  public UpdateStatement(TokenReader reader, ParseContext client) throws Exception {
    super(client);
    reader.expect("UPDATE");
    readTable(reader);
    reader.expect("SET");
    do {
      String column = ParseHelper.parseName(reader);
      reader.expect("=");
      rows.add(new Column(column, ParseHelper.parseExpression(reader, this)));
    } while (reader.consume(","));
    if (reader.consume("WHERE")) {
      condition = ParseHelper.parseExpression(reader, this);
    }
    finish(reader);
  }

  @Override
  public ExpressionList<Aggregate> getRows() {
    return rows;
  }

  @Override
  public void accept(Visitor visitor) throws Exception {
    visitor.visit(this);
    for (Aggregate a : rows) {
      a.accept(visitor);
    }
    visitor.visit(fullTableName);
  }
}
