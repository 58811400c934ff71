package DalriZa;

/**
 * A reusable text buffer of the parser state; ParserState clears it, reads its text and copies it.
 */
public class Buffer {

  private final StringBuilder text = new StringBuilder();

  public void clear() {
    text.setLength(0);
  }

  public String getText() {
    return text.toString();
  }

  public Buffer copy() {
    Buffer copy = new Buffer();
    copy.text.append(text);
    return copy;
  }
}
