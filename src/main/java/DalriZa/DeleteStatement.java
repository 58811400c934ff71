/*
 * Parses DELETE FROM and a table, with an optional WHERE condition, then hands the reader to
 * finish.
 */
package DalriZa;

/**
 * DELETE FROM table WHERE condition.
 */
public class DeleteStatement extends SqlStatement {

  public DeleteStatement(TokenReader reader, ParseContext context) throws Exception {
    super(context);
    reader.expect("DELETE");
    reader.expect("FROM");
    readTable(reader);
    if (reader.consume("WHERE")) {
      condition = ParseHelper.parseExpression(reader, this);
    }
    finish(reader);
  }
}
