package DalriZa;

/**
 * Makes the connections of ConnectionPoolManager, when a host gives it one.
 */
public interface ConnectionFactory {

  ConnectionHandle createConnection(String driverName);

  /** Called when a connection has its properties, before it opens. */
  void configure(ConnectionHandle connection) throws ItemException;
}
