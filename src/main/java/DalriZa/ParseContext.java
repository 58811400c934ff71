package DalriZa;

/**
 * What a statement is parsed for: the connection it will run on (null when only parsed).
 */
public class ParseContext {

  private final ConnectionHandle connection;

  public ParseContext(ConnectionHandle connection) {
    this.connection = connection;
  }

  public ConnectionHandle getConnection() {
    return connection;
  }
}
