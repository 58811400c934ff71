/*
 * Tokenizes the whole SQL text once, in the constructor, and then serves the tokens through a
 * cursor. next advances, while peek and lookAhead only look; expect and consume test words and
 * symbols through Token.is. Past the end every read gives Token.EOF. error returns the exception
 * with the full statement text, and the caller throws it.
 */
package DalriZa;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits an SQL text into tokens and reads them in order. Names may be quoted with "..." or
 * [...], strings with '...' ('' stands for one quote); ? and @name are parameters.
 */
public class TokenReader {

  private final String sql;
  private final List<Token> tokens = new ArrayList<>();
  /**
   * Index of the next token to read; it never passes tokens.size().
   */
  private int position;
  private int parameterCount;

  public TokenReader(String sql) throws ItemException {
    this.sql = sql;
    tokenize();
  }

  private void tokenize() throws ItemException {
    int i = 0;
    int n = sql.length();
    while (i < n) {
      char c = sql.charAt(i);
      if (Character.isWhitespace(c)) {
        i++;
      } else if (c == '-' && i + 1 < n && sql.charAt(i + 1) == '-') {
        while (i < n && sql.charAt(i) != '\n') {
          i++;
        }
      } else if (c == '\'') {
        StringBuilder s = new StringBuilder();
        i++;
        while (true) {
          if (i >= n) {
            throw error("A string is not closed.");
          }
          char d = sql.charAt(i++);
          if (d == '\'') {
            // A doubled quote inside a string is one quote: 'it''s' gives the STRING it's.
            if (i < n && sql.charAt(i) == '\'') {
              s.append('\'');
              i++;
              continue;
            }
            break;
          }
          s.append(d);
        }
        tokens.add(new Token(Token.STRING, s.toString()));
      } else if (c == '"' || c == '[' || c == '`') {
        // Brackets close with ], double quotes and backticks with themselves; the name is taken as
        // written up to the first closer, so [Order Date] gives Order Date.
        char close = c == '[' ? ']' : c;
        int end = sql.indexOf(close, i + 1);
        if (end < 0) {
          throw error("A quoted name is not closed.");
        }
        tokens.add(new Token(Token.QUOTED_NAME, sql.substring(i + 1, end)));
        i = end + 1;
      } else if (Character.isDigit(c) || (c == '.' && i + 1 < n && Character.isDigit(sql.charAt(i + 1)))) {
        int start = i;
        while (i < n && (Character.isDigit(sql.charAt(i)) || sql.charAt(i) == '.')) {
          i++;
        }
        // An exponent with an optional sign stays in the token: 1.5e-3 is one NUMBER.
        if (i < n && (sql.charAt(i) == 'e' || sql.charAt(i) == 'E')) {
          i++;
          if (i < n && (sql.charAt(i) == '+' || sql.charAt(i) == '-')) {
            i++;
          }
          while (i < n && Character.isDigit(sql.charAt(i))) {
            i++;
          }
        }
        tokens.add(new Token(Token.NUMBER, sql.substring(start, i)));
      } else if (Character.isLetter(c) || c == '_') {
        int start = i;
        while (i < n && (Character.isLetterOrDigit(sql.charAt(i)) || sql.charAt(i) == '_')) {
          i++;
        }
        tokens.add(new Token(Token.WORD, sql.substring(start, i)));
      } else if (c == '?') {
        tokens.add(new Token(Token.PARAMETER, "@p" + (++parameterCount)));
        i++;
      } else if ((c == '@' || c == ':') && i + 1 < n && (Character.isLetter(sql.charAt(i + 1)) || sql.charAt(i + 1) == '_')) {
        int start = ++i;
        while (i < n && (Character.isLetterOrDigit(sql.charAt(i)) || sql.charAt(i) == '_')) {
          i++;
        }
        tokens.add(new Token(Token.PARAMETER, "@" + sql.substring(start, i)));
      } else {
        String two = i + 1 < n ? sql.substring(i, i + 2) : "";
        // Two-character operators are tested first, so that <= is not split into < and =.
        if (two.equals("<=") || two.equals(">=") || two.equals("<>") || two.equals("!=") || two.equals("||")) {
          tokens.add(new Token(Token.SYMBOL, two));
          i += 2;
        } else if ("(),.;=<>*+-/%".indexOf(c) >= 0) {
          tokens.add(new Token(Token.SYMBOL, String.valueOf(c)));
          i++;
        } else {
          throw error("Unexpected character '" + c + "'.");
        }
      }
    }
  }

  /** The number of ? parameters in the text. */
  public int getParameterCount() {
    return parameterCount;
  }

  public Token next() {
    Token t = peek();
    if (position < tokens.size()) {
      position++;
    }
    return t;
  }

  public Token peek() {
    return position < tokens.size() ? tokens.get(position) : Token.EOF;
  }

  public Token[] lookAhead(int count) {
    Token[] result = new Token[count];
    for (int i = 0; i < count; i++) {
      result[i] = position + i < tokens.size() ? tokens.get(position + i) : Token.EOF;
    }
    return result;
  }

  /** Reads the next token, which must be the given word or symbol. */
  public Token expect(String text) throws ItemException {
    Token t = next();
    if (!t.is(text)) {
      throw error(StringUtils.format("Expected '{0}'. Found: {1}", text, t));
    }
    return t;
  }

  /** Reads the next token when it is the given word or symbol. */
  public boolean consume(String text) {
    if (peek().is(text)) {
      next();
      return true;
    }
    return false;
  }

  /** The text of the token read last. */
  public String currentText() {
    return position > 0 ? tokens.get(position - 1).toString() : "";
  }

  public boolean atEnd() {
    return position >= tokens.size();
  }

  public ItemException error(String message) {
    return new ItemException("Parse", "Malformed SQL statement: " + message + " Statement: " + sql);
  }
}
