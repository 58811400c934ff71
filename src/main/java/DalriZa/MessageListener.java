package DalriZa;

/**
 * The message listener methods interface.
 */
public interface MessageListener {
    /**
     * Sets the log message.
     *
     * @param level   the message log level
     * @param message the message log
     */
    void onMessage(int level, String message);
}
