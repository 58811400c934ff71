package DalriZa;

/**
 * One token of an SQL text: a word, a quoted name, a string or number literal, a parameter or a
 * symbol.
 */
public class Token {

  public static final int WORD = 0;
  public static final int QUOTED_NAME = 1;
  public static final int STRING = 2;
  public static final int NUMBER = 3;
  public static final int PARAMETER = 4;
  public static final int SYMBOL = 5;
  public static final int END = 6;

  public static final Token OPEN_PAREN = new Token(SYMBOL, "(");
  public static final Token CLOSE_PAREN = new Token(SYMBOL, ")");
  public static final Token EOF = new Token(END, "");

  public final int type;
  public final String text;

  public Token(int type, String text) {
    this.type = type;
    this.text = text;
  }

  /** A word or symbol with this text, without regard to case; quoted names and strings never match. */
  public boolean is(String value) {
    return (type == WORD || type == SYMBOL) && text.equalsIgnoreCase(value);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof Token && ((Token) o).type == type && ((Token) o).text.equals(text);
  }

  @Override
  public int hashCode() {
    return type * 31 + text.hashCode();
  }

  @Override
  public String toString() {
    return type == END ? "end of statement" : text;
  }
}
