/*
 * Parses EXEC, a procedure name and comma-separated Name = value inputs into columns; the list is
 * skipped at the end, at ';' or at ')'.
 */
package DalriZa;

/**
 * EXEC procedure Input = value, ... : the procedure's name and its inputs.
 */
public class ExecStatement extends SqlStatement {

  public ExecStatement(TokenReader reader, ParseContext context) throws Exception {
    super(context);
    reader.next();
    readTable(reader);
    if (!reader.atEnd() && !reader.peek().is(";") && !reader.peek().equals(Token.CLOSE_PAREN)) {
      do {
        // A parameter token loses its first character to give the input's name.
        String input = reader.peek().type == Token.PARAMETER ? reader.next().text.substring(1) : ParseHelper.parseName(reader);
        reader.expect("=");
        columns.add(new Column(input, ParseHelper.parseValue(reader)));
      } while (reader.consume(","));
    }
    // Before a ')' finish is not called, leaving the ')' unread for the caller.
    if (!reader.peek().equals(Token.CLOSE_PAREN)) {
      finish(reader);
    }
  }
}
