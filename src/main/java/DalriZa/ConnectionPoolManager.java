package DalriZa;

import java.util.Enumeration;
import java.util.Hashtable;

public class ConnectionPoolManager
{
    /**
     * Eager singleton. The pool table is static, so every caller shares it.
     */
    private static final ConnectionPoolManager INSTANCE = new ConnectionPoolManager();

    private static final Object LOCK = new Object();

    private PoolListener listener;

    /**
     * Stores a table of connection pools, keyed by the connection string and its additional properties.
     */
    private static Hashtable<String, ConnectionPool> pools = new Hashtable<String, ConnectionPool>();

    private ConnectionFactory factory = null;

    /**
     * @return The instance.
     */
    public static ConnectionPoolManager getInstance()
    {
           return INSTANCE;
    }

    /**
     * Allows you to set a factory.
     *
     * @param factory A factory for connections.
     * @return The instance after being set.
     */
    public static ConnectionPoolManager setFactory(ConnectionFactory factory)
    {
        synchronized (LOCK) {
            INSTANCE.factory = factory;
        }

        return INSTANCE;
    }

    /**
     * Gets a connection pool for the specified connection string.
     *
     * @param key A connection string.
     * @return A connection pool.
     */
    public ConnectionPool getPool(String key)
    {
        ConnectionPool p = null;

        if (key != null)
            if (pools.containsKey(key))
                p = pools.get(key);

        return p;
    }
    
    /**
     * Gets a Connection from the Connection Pool.
     *
     * @param driverName The driver name.
     * @param connectionString The connection string.
     */
    public ConnectionHandle getConnection(String driverName, String connectionString) throws Exception
    {
        return getConnection(driverName, connectionString, null);
    }

    /**
     * Gets a Connection from the Connection Pool.
     *
     * @param driverName The driver name.
     * @param connectionString The connection string.
     * @param additionalProperties For example the useconnectionpooling is part of additionalProperties
     */
    public ConnectionHandle getConnection(String driverName, String connectionString, Hashtable additionalProperties) 
        throws Exception 
    {
        return getConnection(driverName, connectionString, additionalProperties, null);
    }
    
    /**
     * Gets a Connection from the Connection Pool.
     *
     * @param driverName The driver name.
     * @param connectionString The connection string.
     * @param additionalProperties For example the useconnectionpooling is part of additionalProperties
     * @param extraProps
     */
    public ConnectionHandle getConnection(String driverName, String connectionString, 
        Hashtable additionalProperties, Hashtable extraProps) throws Exception 
    {
        // The key is the connection string plus a digest of the non-empty String additional
        // properties whose names do not start with "_". Runtime objects such as the log sink
        // therefore do not split pools.
        String poolKey = buildPoolKey(connectionString, additionalProperties);
        ConnectionPool p = null;

        // Unlocked fast path; the lock below re-checks, so only one pool is created per key.
        if (pools.containsKey(poolKey)) {
            p = pools.get(poolKey);
        } else {
            synchronized (LOCK) {
                if (pools.containsKey(poolKey))
                {
                    p = pools.get(poolKey);
                }
                else
                {
                    Hashtable connProps = parseUrlProperties(connectionString);
                    // Combine both into props
                    Hashtable props = mergeProperties(connProps, additionalProperties);
                    // A pool is created only when useconnectionpooling is true; otherwise p stays
                    // null and a standalone connection is opened.
                    if (StringUtils.toBoolean((String)props.get("useconnectionpooling"), false))
                    {
                        p = new ConnectionPool(driverName, poolKey, connectionString, props);
                        if (this.factory != null)
                            p.setFactory(this.factory);

                        if (this.listener != null)
                            p.setListener(this.listener);

                        Hashtable tableCopy = new Hashtable<>();
                        Enumeration eKeys = pools.keys();
                        while(eKeys.hasMoreElements())
                        {
                            String key = (String)eKeys.nextElement();
                            tableCopy.put(key, pools.get(key));
                        }

                        tableCopy.put(poolKey, p);
                        pools = tableCopy;

                        p.start();
                    }
                }
            }
        }

        LogSink logSink = null;
        
        if (additionalProperties != null && additionalProperties.containsKey("_logsinkevent")) {
            Object obj = additionalProperties.get("_logsinkevent");
            
            if (obj != null && obj instanceof LogSink) {
                logSink = (LogSink)obj;
            }
        }
        
        ConnectionHandle connection = null;
        // Without a pool, each call opens a new connection. Properties from the URL take priority
        // over additional ones.
        if (p == null)
        {
            Hashtable connProps = parseUrlProperties(connectionString);
            // Combine both into props
            Hashtable props = mergeProperties(connProps, additionalProperties);
            // no pooling: create a standalone connection
            if(this.factory == null)
                connection = new ConnectionHandle(driverName);
            else
                connection = this.factory.createConnection(driverName);

            if (logSink != null)
                connection.setLogSink(logSink);

            connection.setConnectionString(connectionString);
            connection.setPoolKey(poolKey);

            // Keys are compared in lower case to match the property names used here.
            if (StringUtils.toBoolean((String)props.get("DriverConfigOnly".toLowerCase()), false))
            {
                connection.getOptions().setConfigOnly(true);
            }

            Enumeration e = props.keys();
            while (e.hasMoreElements())
            {
                String key = (String)e.nextElement();
                connection.setProperty(key, props.get(key));
            }

            connection.setExtraProperties(extraProps);

            if (this.factory != null)
                this.factory.configure(connection);

            connection.open();
        }
        else
        {
            if (!p.isClosed()) {
                connection = p.acquire();
            }

            // If the pool closed before or during acquire, the call tries again; a closed pool is
            // no longer in the table. The retry drops extraProps.
            if (connection == null && p.isClosed())
            {
                // re-try because connection was closed while waiting...
                return getConnection(driverName, connectionString, additionalProperties);
            }
            if (logSink != null && connection != null) {
                connection.setLogSink(logSink);
            }
        }
        
        return connection;
    }
    
    /**
     * Releases a connection back to its pool, or closes it when it has no pool.
     * 
     * @param connection the connection to release
     * @throws Exception
     */
    public void releaseConnection(ConnectionHandle connection) throws Exception {
        // A null connection is ignored.
        if (connection == null)
            return;
        
        ConnectionPool ownerPool = connection.getPool();
        if (ownerPool != null) {
            // Pooled connections go back to their pool; standalone ones are closed.
            ownerPool.release(connection);
        } else {
            connection.close();
        }
    }
    
    /**
     * Closes all connection pools.
     */
    public void closeAll() throws Exception {
        // Takes LOCK, as pool creation does, so a table copied there cannot bring a closed pool back.
        synchronized (LOCK) {
            Enumeration enu = pools.keys();
            while (enu.hasMoreElements()) {
                // closePool removes entries from the same table while this loop enumerates it.
                closePool((String)enu.nextElement());
            }
        }
    }
    
    /**
     * Closes a connection pool for a specified connection string
     * 
     * @param connectionString The connection string.
     */
    public void closePool(String connectionString) {
        if (connectionString == null)
            return;

         synchronized(LOCK) {
            if (pools.containsKey(connectionString)) {
                // Removed before it closes, so a caller that finds it closed gets a new pool.
                pools.remove(connectionString).close();
            }
        }
    }

    private static String buildPoolKey(String connectionString, Hashtable additionalProperties) throws Exception
    {
        String result = connectionString;
        
        if (additionalProperties == null || additionalProperties.size() == 0)
            return result;
        
        HashBuilder propertiesHashCode = new HashBuilder();
        Enumeration enu = additionalProperties.keys();
        while (enu.hasMoreElements())
        {
            String key = (String)enu.nextElement();
            Object value = additionalProperties.get(key);
            if (value != null && !"".equals(value) && !key.startsWith("_")
                           && value instanceof String)
            {
                propertiesHashCode.append(key);
                propertiesHashCode.append((String)value);
            }
        }

        result = result + propertiesHashCode.digest();
        return result;
    }

    /**
     * Values from the connection string win, and only keys it lacks are taken from props. With
     * null props, connProps is returned as it is.
     */
    private Hashtable mergeProperties(Hashtable connProps, Hashtable props)
    {
        if (props == null)
        {
            // nothing to merge
            return connProps;
        }

        Enumeration enu = props.keys();
        Hashtable propsTable = new Hashtable<>(connProps);
        while (enu.hasMoreElements()) {
            String key = (String)enu.nextElement();
            if (!connProps.containsKey(key)) {
                propsTable.put(key, props.get(key));
            }
        }
        
        return propsTable;
    }
    
    private static Hashtable parseUrlProperties(String url) throws Exception {
        Hashtable propsTable = new Hashtable<>();
        Hashtable connProps = PropertyUtils.parseProperties(url, true);
        Enumeration enu = connProps.keys();
        while (enu.hasMoreElements()) {
            String key = (String)enu.nextElement();
            Object value = connProps.get(key);
            // Whitespace inside keys is removed, so "use connection pooling" becomes
            // "useconnectionpooling".
            key = StringUtils.replaceAll(key, "\\s+", "");
            propsTable.put(key, value);
        }
        
        return propsTable;
    }
    
}
