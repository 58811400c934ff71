package DalriZa;

/**
 * Where a connection writes its log lines: a level (0 information, 1 detail, 2 error), the
 * source and the message.
 */
public interface LogSink {

  void log(int level, String source, String message);
}
