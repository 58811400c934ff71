package DalriZa;

/**
 * A reusable text buffer of the parser state; ParserState clears it and reads its text.
 */
public class Buffer {

  private final StringBuilder text = new StringBuilder();

  public void clear() {
    text.setLength(0);
  }

  public String getText() {
    return text.toString();
  }
}
