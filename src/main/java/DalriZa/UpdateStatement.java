/*
 * Parses an UPDATE: the table, then one or more comma-separated column = expression pairs added to
 * the inherited columns list, an optional WHERE condition, and last finish on the reader.
 */
package DalriZa;

/**
 * UPDATE table SET column = value, ... WHERE condition.
 */
public class UpdateStatement extends SqlStatement {

  public UpdateStatement(TokenReader reader, ParseContext context) throws Exception {
    super(context);
    reader.expect("UPDATE");
    readTable(reader);
    reader.expect("SET");
    do {
      String column = ParseHelper.parseName(reader);
      reader.expect("=");
      columns.add(new Column(column, ParseHelper.parseExpression(reader, this)));
    } while (reader.consume(","));
    if (reader.consume("WHERE")) {
      condition = ParseHelper.parseExpression(reader, this);
    }
    finish(reader);
  }
}
