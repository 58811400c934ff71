package DalriZa;

import TordeVo.OnPremiseCheck;

/**
 * What a connection's session knows of the server: cloud or server, and its version (from the
 * server info or the applinks manifest). -1 marks a version not known yet.
 */
public class SessionInfo {

  public enum Source {
    SERVER, MANIFEST
  }

  private final ConnectionHandle connection;

  public SessionInfo(ConnectionHandle connection) {
    this.connection = connection;
  }

  /** Cloud or server, as OnPremiseCheck found it when the connection opened. */
  public boolean isCloud() {
    return new OnPremiseCheck(connection).isCloudQuietly();
  }

  /** Whether the session is set up: the connection has opened. */
  public boolean isEnabled() {
    return connection.isOpen();
  }

  public int getMajor() {
    return read("SERVER_INFO_MAJOR_VERSION");
  }

  public int getMinor() {
    return read("SERVER_INFO_MINOR_VERSION");
  }

  public int getPatch() {
    return read("SERVER_INFO_PATCH_VERSION");
  }

  public void setMajor(int value) {
    connection.getSessionStore().put("SERVER_INFO_MAJOR_VERSION", value);
  }

  public void setMinor(int value) {
    connection.getSessionStore().put("SERVER_INFO_MINOR_VERSION", value);
  }

  public void setPatch(int value) {
    connection.getSessionStore().put("SERVER_INFO_PATCH_VERSION", value);
  }

  public void setSource(Source source) {
    connection.getSessionStore().put("SERVER_INFO_SOURCE", source);
  }

  private int read(String key) {
    Object value = connection.getSessionStore().get(key);
    return value instanceof Integer ? (Integer) value : -1;
  }
}
