package DalriZa;

/**
 * Told when a pool hands out or takes back a connection.
 */
public interface PoolListener {

  void acquired(ConnectionPool pool, ConnectionHandle connection);

  void released(ConnectionPool pool, ConnectionHandle connection);
}
