package DalriZa;

import java.util.TimerTask;

/**
 * Base class for drivers that work through a protocol connection.
 */
public abstract class AbstractConnectionDriver {
    /**
     * String key for setting the verbosity level of debugging for the driver.
     */
    public static String verbosityKey = "Verbosity";

    /**
     * String key for setting the file name for the driver's log messages.
     */
    public static String logFileKey = "LogFile";

    /**
     * String key for setting the format for messages in the driver's log file.
     */
    public static String logFormatKey = "LogFormat";

    /**
     * String key for setting the runtime key.
     */
    public static String rtkKey = "RTK";

    /**
     * The product requesting a connection.
     */
    protected String product = "";

    /**
     * The protocol to use for the connection.
     */
    protected String protocol = "";

    /**
     * Flag indicating if the driver has been initialized.
     */
    protected boolean initialized = false;

    /**
     * Runtime key set through the RTK option.
     */
    protected String rtk = null;

    /**
     * Connection used to retrieve the data.
     */
    private volatile ProtocolConnection connection = null;

    /**
     * Handler passed to the connection when it is created.
     */
    private EventHandler eventHandler = new EventHandler( this );

    /**
     * Indicates the degree of verbosity for the logger.
     */
    private int verbosity = 1;

    /**
     * File path for a file to be used for logging.
     */
    private String logFile = null;

    /**
     * Value indicating the format for messages written to the log.
     */
    private int logFormat = 0;

    /**
     * Logger to use for log messages.
     */
    private LogSink logger;

    /**
     * A timer used to schedule Keep-Alive messages.
     */
    private RemotingTimer keepAliveTimer;

    /**
     * Creates the driver.
     */
    protected AbstractConnectionDriver() {
    }

    /**
     * Sets the Product name.
     * 
     * @param product The product name.
     */
    public void setProduct(final String product) {
        this.product = product;
    }

    /**
     * Sets the protocol that the driver will use for its connections.
     * 
     * @param protocol The name of the protocol.
     * 
     * @throws ItemException If the protocol cannot be set.
     */
    public void setProtocol(final String protocol) throws ItemException {
        this.protocol = protocol;
    }

    /**
     * Specifies the name for this driver.
     * 
     * @return The name of the driver.
     */
    public abstract String getDriverName();

    /**
     * Opens the connection, hands it the logger and starts it.
     * 
     * @exception Exception If there is a problem with the connection to the data
     *                      source.
     */
    public void start() throws Exception {
        // openConnection is expected to set connection. setLogger is called before the null check,
        // so a null connection throws here.
        openConnection();

        connection.setLogger( logger );

        // Now open the protocol connection.
        if ( connection != null )
        {
            connection.start();
        }
    }

    /**
     * Closes the connection and stops the keep alive timer.
     * 
     * @exception Exception If there is a problem with the connection to the data
     *                      source.
     */
    public void stop() throws Exception
    {
        // The finally blocks clear the fields even if close or stop throws, so a later start or
        // connect never reuses a half-closed object.
        try
        {
            if ( connection != null )
            {
                connection.close();
            }
        }
        finally
        {
            connection = null;
        }

        try
        {
            if ( keepAliveTimer != null )
            {
                keepAliveTimer.stop();
            }
        }
        finally
        {
            keepAliveTimer = null;
        }
    }

    /**
     * Checks whether a connection can be opened using the current
     * connection properties. An error with code 600 is ignored.
     *
     * @param initData The initialization data passed to the pool.
     * @throws Exception If the connection could not be opened.
     */
    public void testConnection( String initData ) throws Exception
    {
        // The handle comes from the shared pool and is always closed in finally, including after a
        // code-600 error. Errors from close are swallowed so they cannot hide the open result.
        ConnectionHandle handle = ( ConnectionHandle ) 
            ConnectionPoolManager.getInstance().getConnection(
                getConnectionString(), initData );
        try
        {
            handle.open();
        }
        catch ( ItemException e )
        {
            // Any ItemException other than code 600 is rethrown, and other exception types pass
            // through untouched.
            if ( !Strings.isEqual( "600", e.getCode() ) )
            {
                throw e;
            }
            // Error code 600 is not treated as a failure.
            return;
        }
        finally
        {
            try
            {
                handle.close();
            }
            catch ( Exception e )
            {
                // Ignore it.
            }
        }
    }

    /**
     * Sets a connection property on the current connection.
     *
     * @param key The name of the property to set.
     * @param value The new value for that property.
     * @throws Exception If there is a problem setting the property.
     */
    public void setConnectionProperty( String key, String value ) throws Exception
    {
        if ( connection != null )
        {
            connection.setProperty( key, value );
        }
    }

    /**
     * Logs a message through the connection, tagged with the product name.
     *
     * @param from The source of the message.
     * @param message The message to write to the log.
     * @exception Exception If there is a problem with the current connection. 
     */
    public void logWithProduct( String from, String message ) throws Exception
    {
        if ( connection != null )
        {
            connection.logMessage( from, message, product );
        }
    }

    /**
     * Logs a message through the connection using level 255.
     *
     * @param message The message to write to the log.
     * @exception Exception If there is a problem with the current connection. 
     */
    public void logFatal( String from, String message ) throws Exception
    {
        if ( connection != null )
        {
            // 255 is passed as the level argument of this logMessage overload.
            connection.logMessage( from, message, 255 );
        }
    }

    /**
     * Removes the given request ID from every log target, if the connection
     * supports log targets.
     *
     * @param reqId The ID of the request.
     *
     * @exception Exception if there is a problem removing the targets.
     */
    public void clearLogTargets( String reqId ) throws Exception
    {
        // The instanceof check also covers a null connection.
        if ( connection instanceof LogCapableConnection )
        {
            // A null first argument is passed for every target, so only the request ID picks what
            // gets removed.
            for ( LogTarget target : LogTargets.TARGETS )
            {
                ( ( LogCapableConnection ) connection ).removeTarget( null, reqId,
                                                                      target );
            }
        }
    }

    /**
     * Writes a message as a record to the current connection.
     *
     * @param priority The level of importance for the record 
     * @param message The message to write to the log.
     * @param category The category for the log event.
     * @param context Additional context for the message.
     *
     * @exception Exception If there is a problem with the current connection. 
     */
    public void logRecord( int priority, String message, String category,
                           String context ) throws Exception
    {
        if ( connection != null )
        {
            connection.logMessage( priority, message, category, context );
        }
    }

    /**
     * Sets the socket timeout on the current connection.
     *
     * @param interval The amount of time to use for the timeout.
     */
    public void setSocketTimeout( int interval ) throws Exception
    {
        if ( connection != null )
        {
            connection.setSocketTimeout( interval );
        }
    }

    /**
     * Sets the connect and read timeouts on the current connection and
     * enables them.
     *
     * @param interval The connect timeout in seconds.
     */
    public void setTimeouts( int interval ) throws Exception
    {
        // Always assume the time is in seconds, and convert to milliseconds.
        int connectTimeout = interval * 1000;

        // The read timeout is fixed at 1 second.
        int readTimeout = 1000;

        if ( connection != null )
        {
            // All three timeout calls are skipped when there is no connection, and the values are
            // not kept for a later connection.
            connection.setConnectTimeout( connectTimeout );
            connection.setReadTimeout( readTimeout );
            connection.enableTimeouts( true );
        }
    }

    /**
     * Sets the maximum number of connections to use for working with data.
     *
     * @param connectionCount The maximum number of connections.
     */
    public void setMaxConnections( int connectionCount ) throws Exception
    {
        if ( connection != null )
        {
            connection.setMaxConnections( connectionCount );
        }
    }

    /**
     * Sets the maximum number of threads to use for working with data.
     *
     * @param threadCount The maximum number of threads.
     */
    public void setMaxThreads( int threadCount ) throws Exception
    {
        if ( connection != null )
        {
            connection.setOption( "MaxThreads", Integer.valueOf( threadCount ) );
        }
    }

    /**
     * Establishes a key-value option. The logging and RTK options are kept by
     * the driver; any other option is passed on to the connection.
     *
     * @param option The option to change.
     * @param value The new value for the option.
     *
     * @exception Exception If the connection cannot set the option.
     */
    public void setOption( String option, Object value ) throws Exception
    {
        // Option keys are matched ignoring case. Verbosity and LogFormat values must be Integer,
        // or the cast throws ClassCastException.
        if ( option.equalsIgnoreCase( verbosityKey ) )
        {
            // These driver-kept values only reach the logger on the next initLogger call.
            verbosity = ( ( Integer ) value ).intValue();
        }
        else if ( option.equalsIgnoreCase( logFileKey ) )
        {
            logFile = ( String ) value;
        }
        else if ( option.equalsIgnoreCase( logFormatKey ) )
        {
            logFormat = ( ( Integer ) value ).intValue();
        }
        else if ( option.equalsIgnoreCase( rtkKey ) )
        {
            rtk = ( String ) value;
        }
        else
        {
            // Other options are passed on to the connection.
            if ( connection != null )
            {
                // Options forwarded to the connection are turned into strings, so a null value
                // throws here even when no connection exists.
                connection.setOption( option, value.toString() );
            }
        }
    }

    /**
     * Sets the interval for use in sending keep alive messages.
     *
     * @param interval The interval to use. If the value is 0
     * or less, no keep alive messages will be sent.
     */
    public void setKeepAliveInterval( int interval )
    {
        // The previous timer is always stopped first, so only one keep-alive timer runs at a time,
        // and an interval of 0 or less just cancels it.
        if ( keepAliveTimer != null )
        {
            keepAliveTimer.stop();
            keepAliveTimer = null;
        }

        if ( interval > 0 )
        {
            if ( connection != null )
            {
                ( ( KeepAliveProtocol ) connection ).setKeepAlive( interval );
            }

            // Set up the timer to handle Keep-Alive messages.
            keepAliveTimer = new RemotingTimer();
            // The timer fires immediately and then every 5000 ms regardless of the interval passed
            // in. keepAlive itself does nothing once the connection is cleared.
            keepAliveTimer.schedule(
                new TimerTask()
                {
                    @Override
                    public void run()
                    {
                        keepAlive();
                    }
                }, 0, 5000 );
        }
    }

    /**
     * Initializes the logger. A file logger is created when a log file
     * has been set; otherwise no logger is used.
     */
    public void initLogger()
    {
        if ( !Strings.isBlank( logFile ) )
        {
            logger = new FileLogSink( logFile, verbosity, logFormat, null );
        }
        else
        {
            logger = null;
        }
    }

    /**
     * Logs an error string to the log file.
     *
     * @param error The error message to put in the log.
     */
    public void logError( String error )
    {
        if ( logger != null )
        {
            logger.log( 2, "", error );
        }
        // The message is always echoed to standard output, even when a file logger exists.
        System.out.println( error );
    }

    /**
     * Logs an error message built from a pattern and its arguments.
     *
     * @param source The source passed to the logger.
     * @param number Unused.
     * @param pattern The pattern text.
     * @param args An array of arguments for the pattern.
     */
    public void logErrorFormatted( String source, int number, String pattern,
                                   String[] args )
    {
        String errorMsg = pattern;
        // Formatting is skipped when there are no arguments, so the pattern text is logged exactly
        // as given.
        if ( args != null && args.length > 0 )
        {
            errorMsg = Strings.format( pattern, args );
        }

        if ( logger != null )
        {
            logger.log( 2, source, errorMsg );
        }
        System.out.println( errorMsg );
    }

    /**
     * Logs an informational message to the log file.
     *
     * @param message The message to put in the log.
     */
    public void logInfo( String message )
    {
        if ( logger != null )
        {
            logger.log( 0, "", message );
        }
        System.out.println( message );
    }

    /**
     * Logs an informational message built from a pattern and its arguments.
     *
     * @param source The source passed to the logger.
     * @param number Unused.
     * @param pattern The pattern text.
     * @param args An array of arguments for the pattern.
     */
    public void logInfoFormatted( String source, int number, String pattern,
                              String[] args )
    {
        String infoMsg = pattern;
        if ( args != null && args.length > 0 )
        {
            infoMsg = Strings.format( pattern, args );
        }

        if ( logger != null )
        {
            logger.log( 0, source, infoMsg );
        }
        System.out.println( infoMsg );
    }

    /**
     * Sends a keep alive message to the server.
     */
    void keepAlive()
    {
        // Read once, since stop may clear the field on another thread.
        ProtocolConnection current = connection;
        if ( current != null )
        {
            current.keepAlive();
        }
    }

    /**
     * Sends the indicated request to the underlying connection.
     *
     * @param uri The URI for the request.
     * @param cache The second value passed to the connection.
     * @exception Exception If there is a problem sending the request.
     */
    protected void sendRequest( String uri, String cache ) throws Exception
    {
        if ( connection != null )
        {
            connection.send( uri, cache );
        }
    }

    /**
     * Opens the connection to the data.
     *
     * @exception Exception If an exception occurs while opening or connecting to
     *                      a remote information system.
     */
    protected abstract void openConnection() throws Exception;

    /**
     * Returns a connection string representing the particular connection type.
     *
     * @return The connection string for the current configuration.
     */
    protected abstract String getConnectionString();

    /**
     * Gets a factory for creating a connection given the protocol type and
     * product requesting it.
     *
     * @return The connection factory capable of creating this type of connection.
     */
    protected abstract ConnectionFactory createConnectionFactory();

    /**
     * Closes any existing connection and creates a new one for the
     * current product and protocol.
     *
     * @exception ItemException If the protocol is not supported.
     */
    public void connect() throws ItemException
    {
        if ( connection != null )
        {
            connection.close();
        }

        // The same eventHandler is given to the factory and set again after creation. A null from
        // the factory means the protocol is not supported.
        connection = createConnectionFactory().createConnection( product, protocol, eventHandler );
        if ( connection == null )
        {
            throw ProtocolErrors.create
                ( MessageFormatter.format
                  ( "The {0} protocol is not supported in this version of {1}.",
                    protocol, product ).build() );
        }
        connection.setEventHandler( eventHandler );
    }
}
