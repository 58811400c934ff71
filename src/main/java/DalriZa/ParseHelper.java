/*
 * Parses SQL by recursive descent over one TokenReader. parseStatement picks a statement class by
 * its first keyword, and those classes call back into the shared helpers here for names, column
 * lists and expressions. Expressions are read in layers: parseOr calls parseAnd, parseAnd calls
 * parseNot, parseNot calls parsePredicate, and parsePredicate reads its operands through
 * parseValue, so NOT binds tighter than AND, and AND tighter than OR. Every helper consumes tokens
 * from the shared reader in order, so each must leave it just past what it read.
 */
package DalriZa;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The parts of SQL that several statements share: statements, table names, column lists and
 * expressions (OR, AND, NOT, comparisons, LIKE, IN, IS [NOT] NULL, values, parameters, columns
 * and function calls).
 */
public final class ParseHelper {

  /** Words that end an expression or a select item, so they are never taken as aliases. */
  private static final Set<String> KEYWORDS = new HashSet<>(Arrays.asList(
      "SELECT", "FROM", "WHERE", "ORDER", "BY", "LIMIT", "OFFSET", "AND", "OR", "NOT", "IN", "IS", "LIKE",
      "NULL", "AS", "SET", "VALUES", "INTO", "ASC", "DESC", "GROUP", "HAVING", "DEFAULT"));

  private ParseHelper() {
  }

  /** Parses one statement; its first keyword picks the kind. */
  public static SqlStatement parseStatement(TokenReader reader, ParseContext context) throws Exception {
    Token first = reader.peek();
    // A parenthesised statement is unwrapped by recursion, and its closing parenthesis is
    // required, so ((SELECT ...)) yields the inner SELECT.
    if (first.equals(Token.OPEN_PAREN)) {
      reader.next();
      SqlStatement inner = parseStatement(reader, context);
      reader.expect(Token.CLOSE_PAREN.text);
      return inner;
    }
    if (first.is("SELECT")) {
      return new SelectStatement(reader, context);
    }
    if (first.is("INSERT")) {
      return new InsertStatement(reader, context);
    }
    if (first.is("UPDATE")) {
      return new UpdateStatement(reader, context);
    }
    if (first.is("DELETE")) {
      return new DeleteStatement(reader, context);
    }
    if (first.is("EXEC") || first.is("EXECUTE")) {
      return new ExecStatement(reader, context);
    }
    throw reader.error(StringUtils.format("Statements start with SELECT, INSERT, UPDATE, DELETE or EXEC. Found: {0}", first));
  }

  public static TableName parseTableName(TokenReader reader, ParseContext context) throws ItemException {
    // Empty input gives a TableName with all three parts null rather than an error.
    if (reader.atEnd()) {
      return new TableName(null, null, null);
    }
    // Up to three dotted names are read and fill from the right: x gives (null, null, x), a.x
    // gives (null, a, x), and a.b.x gives (a, b, x).
    String a = parseName(reader);
    if (!reader.consume(".")) {
      return new TableName(null, null, a);
    }
    String b = parseName(reader);
    if (!reader.consume(".")) {
      return new TableName(null, a, b);
    }
    return new TableName(a, b, parseName(reader));
  }

  /** A name: a word or a quoted name. */
  public static String parseName(TokenReader reader) throws ItemException {
    Token t = reader.next();
    // A quoted name is accepted even when it spells a keyword; a bare word is upper-cased only for
    // the keyword check, and the returned text keeps its case.
    if (t.type == Token.QUOTED_NAME || (t.type == Token.WORD && !KEYWORDS.contains(t.text.toUpperCase()))) {
      return t.text;
    }
    throw reader.error(StringUtils.format("Expected a name. Found: {0}", t));
  }

  /** Column names separated by commas. */
  public static ExpressionList<Aggregate> parseColumnList(TokenReader reader, SqlStatement statement) throws ItemException {
    ExpressionList<Aggregate> columns = new ExpressionList<>();
    // The do-while demands at least one name, so an empty list fails inside parseName.
    do {
      columns.add(new Column(parseName(reader)));
    } while (reader.consume(","));
    return columns;
  }

  /** What stands between an INSERT's column list and VALUES; the driver's SQL has nothing there. */
  public static ValuesSource parseValuesSource(TokenReader reader, SqlStatement statement) {
    return null;
  }

  /** The end of an INSERT: an optional ';' and nothing after it. */
  public static void finishInsert(InsertStatement statement, TokenReader reader) throws ItemException {
    SqlStatement.finish(reader);
  }

  /** An expression, or null when the statement has ended. */
  public static Expression parseExpression(TokenReader reader, SqlStatement statement) throws ItemException {
    // Returning null at the end lets a caller see that no expression follows, instead of getting
    // an error.
    if (reader.atEnd()) {
      return null;
    }
    return parseOr(reader);
  }

  private static Expression parseOr(TokenReader reader) throws ItemException {
    Expression left = parseAnd(reader);
    // The loop builds left-associative trees, so a OR b OR c becomes (a OR b) OR c.
    while (reader.consume("OR")) {
      left = new LogicalExpression(left, Connective.Or, parseAnd(reader));
    }
    return left;
  }

  private static Expression parseAnd(TokenReader reader) throws ItemException {
    Expression left = parseNot(reader);
    while (reader.consume("AND")) {
      left = new LogicalExpression(left, Connective.And, parseNot(reader));
    }
    return left;
  }

  private static Expression parseNot(TokenReader reader) throws ItemException {
    // Each NOT recurses, so NOT NOT x gives two nested NotExpressions around x.
    if (reader.consume("NOT")) {
      return new NotExpression(parseNot(reader));
    }
    return parsePredicate(reader);
  }

  private static Expression parsePredicate(TokenReader reader) throws ItemException {
    // The left side is a single value, so comparisons do not chain: for a = b = c only a = b is
    // built, and "= c" is left for the caller.
    Expression left = parseValue(reader);
    Token t = reader.peek();
    if (t.is("IS")) {
      reader.next();
      boolean not = reader.consume("NOT");
      reader.expect("NULL");
      // IS accepts only NULL after it, so the right side is always a NULL literal.
      return new Comparison(left, not ? Operator.IS_NOT : Operator.IS, new Literal(ValueType.NULL, null));
    }
    boolean not = false;
    // Here NOT must be followed by LIKE or IN; NOT LIKE becomes a NotExpression around the LIKE,
    // while NOT IN uses the NOT_IN operator.
    if (t.is("NOT")) {
      reader.next();
      not = true;
      t = reader.peek();
      if (!t.is("LIKE") && !t.is("IN")) {
        throw reader.error(StringUtils.format("Expected LIKE or IN after NOT. Found: {0}", t));
      }
    }
    if (t.is("LIKE")) {
      reader.next();
      Expression like = new Comparison(left, Operator.LIKE, parseValue(reader));
      return not ? new NotExpression(like) : like;
    }
    if (t.is("IN")) {
      reader.next();
      reader.expect(Token.OPEN_PAREN.text);
      ExpressionList<Expression> items = new ExpressionList<>();
      // The list needs at least one value; for IN () the ")" reaches parseValue and is reported as
      // "Expected a value".
      do {
        items.add(parseValue(reader));
      } while (reader.consume(","));
      reader.expect(Token.CLOSE_PAREN.text);
      return new Comparison(left, not ? Operator.NOT_IN : Operator.IN, new ValueList(items));
    }
    // With no comparison symbol after it, the bare value is the whole predicate, such as a column
    // or function call used alone.
    Operator op = comparison(t);
    if (op == null) {
      return left;
    }
    reader.next();
    return new Comparison(left, op, parseValue(reader));
  }

  private static Operator comparison(Token t) {
    // Only SYMBOL tokens can be operators; both "!=" and "<>" map to NOT_EQUAL.
    if (t.type != Token.SYMBOL) {
      return null;
    }
    switch (t.text) {
      case "=":
        return Operator.EQUAL;
      case "!=":
      case "<>":
        return Operator.NOT_EQUAL;
      case "<":
        return Operator.SMALLER;
      case "<=":
        return Operator.SMALLER_EQUAL;
      case ">":
        return Operator.BIGGER;
      case ">=":
        return Operator.BIGGER_EQUAL;
      default:
        return null;
    }
  }

  /** A value: a literal, a parameter, a column, a function call or an expression in parentheses. */
  public static Expression parseValue(TokenReader reader) throws ItemException {
    // The token is consumed before the switch, so an error names the token that was already read.
    Token t = reader.next();
    switch (t.type) {
      case Token.STRING:
        return new Literal(ValueType.STRING, t.text);
      case Token.NUMBER:
        return new Literal(ValueType.NUMBER, t.text);
      case Token.PARAMETER:
        return new Parameter(t.text);
      case Token.QUOTED_NAME:
        return new Column(t.text);
      case Token.SYMBOL:
        if (t.equals(Token.OPEN_PAREN)) {
          // Parentheses restart at parseOr, so the full precedence applies inside them.
          Expression inner = parseOr(reader);
          reader.expect(Token.CLOSE_PAREN.text);
          return inner;
        }
        // A minus directly before a number folds into one literal, so "-" then "5" gives NUMBER
        // "-5"; a minus before anything else falls through to the error.
        if (t.is("-") && reader.peek().type == Token.NUMBER) {
          return new Literal(ValueType.NUMBER, "-" + reader.next().text);
        }
        break;
      case Token.WORD:
        // NULL, TRUE and FALSE are checked before keywords are rejected; booleans are stored
        // upper-cased, so true gives "TRUE".
        if (t.is("NULL")) {
          return new Literal(ValueType.NULL, null);
        }
        if (t.is("TRUE") || t.is("FALSE")) {
          return new Literal(ValueType.BOOLEAN, t.text.toUpperCase());
        }
        // Any other keyword, such as FROM, cannot start a value and falls through to the error.
        if (KEYWORDS.contains(t.text.toUpperCase())) {
          break;
        }
        // A word followed by "(" is a function call; empty parentheses give an empty argument
        // list, and each argument is a full expression.
        if (reader.peek().equals(Token.OPEN_PAREN)) {
          reader.next();
          ExpressionList<Expression> args = new ExpressionList<>();
          if (!reader.consume(Token.CLOSE_PAREN.text)) {
            do {
              args.add(parseOr(reader));
            } while (reader.consume(","));
            reader.expect(Token.CLOSE_PAREN.text);
          }
          return new FunctionCall(t.text, args);
        }
        // A qualified column (table.column) is read as its last part.
        String name = t.text;
        // Each part after a dot must pass parseName, and only the last part is kept, so s.t.c
        // gives Column "c".
        while (reader.consume(".")) {
          name = parseName(reader);
        }
        return new Column(name);
      default:
        break;
    }
    throw reader.error(StringUtils.format("Expected a value. Found: {0}", t));
  }

  /** An alias after an item: AS name, or a bare name that is not a keyword. */
  static String parseAlias(TokenReader reader) throws ItemException {
    // After AS a name is required; without AS, only a quoted name or a non-keyword word is taken
    // as the alias, otherwise null is returned and nothing is consumed.
    if (reader.consume("AS")) {
      return parseName(reader);
    }
    Token t = reader.peek();
    if (t.type == Token.QUOTED_NAME || (t.type == Token.WORD && !KEYWORDS.contains(t.text.toUpperCase()))) {
      return reader.next().text;
    }
    return null;
  }
}
