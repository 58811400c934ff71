/*
 * Accepts leveled log lines, and text written or appended to an id, optionally with a caret
 * position.
 */
package DalriZa;

public interface MessageSink {
   public void writeLine(int level, String msg);

   public void writeTo(String id, String text, int caretPos);

   public void appendTo(String id, String text, int caretPos);

   public void writeText(String id, String text);

   public void appendText(String id, String text);
}
