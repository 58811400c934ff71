package TordeVo;

import DalriZa.ConnectionHandle;

/**
 * What a data source's SQL dialect tells about a connection.
 */
public abstract class DialectBase {

  private final ConnectionHandle connection;

  protected DialectBase(ConnectionHandle connection) {
    this.connection = connection;
  }

  public ConnectionHandle getConnection() {
    return connection;
  }

  /** A new description of the dialect; a subclass changes what differs. */
  public DialectMetadata getMetadata() {
    return new DialectMetadata();
  }
}
