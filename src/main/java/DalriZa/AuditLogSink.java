/*
 * Declares a sink for audit and log output, with one method per shape of entry, from a single
 * message up to an eight-field record, plus flush; the parameter lists are all it fixes, and how
 * entries are buffered or written is up to each implementation.
 */
package DalriZa;

public interface AuditLogSink {

  void logEntry(String text, String author, int version, String value);

  void logPair(String text, String ip, String value);

  void flush();

  void logAudit(String text, String action, int version, String target);

  void logCode(int code, String author);

  void logText(String text, String author);

  void logRecord(String text, String value, String author, String category);

  void logTriple(String text, String action, String target);

  void logTrace(String ip, String level, String text);

  void logMessage(String text);

  void logDetail(String message, String severity, String method, String status);

  void logFull(int severity, String source, int level, String message, String value, String subject, String timestamp, int code);

}
