package DalriZa;

/**
 * UPDATE table SET column = value, ... WHERE condition.
 */
public class UpdateStatement extends Statement2 {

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
}
