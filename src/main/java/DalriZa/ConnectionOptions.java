package DalriZa;

/**
 * How a connection behaves: a config-only connection (DriverConfigOnly) holds its settings and
 * never signs in.
 */
public class ConnectionOptions {

  private boolean configOnly;

  public boolean isConfigOnly() {
    return configOnly;
  }

  public void setConfigOnly(boolean configOnly) {
    this.configOnly = configOnly;
  }
}
