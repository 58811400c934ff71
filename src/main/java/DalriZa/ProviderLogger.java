/*
 * Formats messages and exceptions into entries tagged with a type and script path, sending each to
 * a log transport when a target is configured and to a Java logger when one is set. Exceptions
 * produce two entries: an error summary, then a debug entry with the full cause chain's stack
 * traces.
 */
package DalriZa;

import java.util.logging.Logger;

/**
 * Provides methods for logging message data.
 */
public class ProviderLogger {
   public static String providerName = "Confluence Data Provider";

   /**
    * logEntry writes to it only when non-null.
    */
   private static Logger log = null;

   private LogSink transport = null;

   ProviderLogger(LogSink transport) {
      this.transport = transport;
   }

   /**
    * The script argument becomes the message and the filename is left empty.
    */
   public void logException(String script, Exception e) {
      logWithTrace("", script, e);
   }

   public void logWithTrace(String filename, String message, Throwable e) {
      String s = "";

      if (message != null) {
         s = s + message + " \n";
      }

      // Cancellations are dropped entirely: neither the summary nor the stack trace is logged.
      if (e instanceof CancelException) {
         return;
      } else if (e instanceof LocatedException) {
         LocatedException le = (LocatedException)e;
         s += le.getCode() + ": " + le.getMessage() + " \n" + le.getLocation();
      } else if (e instanceof ItemException) {
         ItemException ie = (ItemException)e;
         s += ie.getCode() + ": " + ie.getMessage();
      } else {
         s += ThrowableFormatter.format(e);
      }

      logEntry(filename, "error", s);

      Throwable cause = e;
      String trace = CaseUtils.stackTrace(e);

      // Each nested cause adds its message and stack trace, innermost last.
      while ((cause.getCause() != null)) {
         cause = cause.getCause();

         trace += System.getProperty("line.separator");

         String inner = "InnerException: " + cause.getMessage();

         trace += inner + System.getProperty("line.separator");

         trace += CaseUtils.stackTrace(cause);
      }

      logEntry(filename, "debug", "StackTrace: " + trace);
   }

   /**
    * Logs a message line of the given type.
    */
   public void logMessage(String type, String message) {
      logEntry("", type, message);
   }

   public void logEntry(String filename, String type, String message) {
      // Null or empty messages produce no entry at all.
      if ((message != null) && (message.length() > 0)) {
         // Paths are normalised to a tilde-rooted form: \a\b becomes ~/a/b, a/b becomes ~/a/b, and
         // an empty name becomes ~/.
         String file = CaseUtils.emptyIfNull(filename).replaceAll("\\\\", "/");

         if (file.startsWith("/")) {
            file = "~" + file;
         }
         if (!file.startsWith("~")) {
            file = "~/" + file;
         }

         // The transport is used only when a log target name is configured.
         if ((transport != null) && !Strings.isEmpty(Config.logTarget)) {
            final LogMessage lm = new LogMessage();
            lm.set("script", file);
            lm.set("type", type);
            lm.set("message", message);
            lm.set("timestamp", currentTimestamp());
            lm.set("skipjul", "true");
            if (transport != null) {
               transport.send(Config.logTarget,lm,null);
            }
         }

         if (log != null) {
            // Types map to levels case-insensitively; verbose and any unknown type both go to
            // finer.
            if (CaseUtils.equalsIgnoreCase(type, "info")) {
               log.info(message);
            } else if (CaseUtils.equalsIgnoreCase(type, "error")) {
               log.severe(message);
            } else if (CaseUtils.equalsIgnoreCase(type, "warning")) {
               log.warning(message);
            } else if (CaseUtils.equalsIgnoreCase(type, "debug")) {
               log.fine(message);
            } else if (CaseUtils.equalsIgnoreCase(type, "verbose")) {
               log.finer(message);
            } else {
               log.finer(message);
            }
         }
      }
   }

   public static String currentTimestamp() {
      final DateFormatter df = new DateFormatter();

      return df.format("yyyy-MM-dd'T'HH:mm:ss.fff");
   }
}
