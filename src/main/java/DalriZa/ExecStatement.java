package DalriZa;

/**
 * EXEC procedure Input = value, ... : the procedure's name and its inputs.
 */
public class ExecStatement extends Statement2 {

  private ExpressionList<Aggregate> rows = new ExpressionList<>();

  public ExecStatement(TokenReader reader, ParseContext client) throws Exception {
    super(client);
    reader.next();
    readTable(reader);
    if (!reader.atEnd() && !reader.peek().is(";") && !reader.peek().equals(Token.CLOSE_PAREN)) {
      do {
        String input = reader.peek().type == Token.PARAMETER ? reader.next().text.substring(1) : ParseHelper.parseName(reader);
        reader.expect("=");
        rows.add(new Column(input, ParseHelper.parseValue(reader)));
      } while (reader.consume(","));
    }
    if (!reader.peek().equals(Token.CLOSE_PAREN)) {
      finish(reader);
    }
  }

  /** The inputs: a column each, named as the input, holding its value. */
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
  }
}
