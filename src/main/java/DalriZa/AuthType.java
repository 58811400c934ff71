package DalriZa;

import TordeVo.AuthSetup;

/**
 * The authentication a connection uses, and the base URL it sends requests to.
 */
public final class AuthType {

  private AuthType() {
  }

  /** The scheme AuthSetup resolved for the connection. */
  public static AuthSetup.AuthType resolve(ConnectionHandle connection) throws ItemException {
    return AuthSetup.resolveAuthType(connection);
  }

  /** The scheme of a request's settings, else the connection's. */
  public static AuthSetup.AuthType resolve(ConnectionHandle connection, MutableProperties settings) throws ItemException {
    String stored = settings == null ? null : settings.getProperty("authType");
    return stored != null ? AuthSetup.AuthType.valueOf(stored) : resolve(connection);
  }

  /** The site's base URL: in cloud the API gateway URL of its cloud id, else the url property. */
  public static String resolveBaseUrl(ConnectionHandle connection, AuthSetup.ProductType product) throws ItemException {
    if (new SessionInfo(connection).isCloud()) {
      return AuthSetup.buildCloudApiUrl(connection, AuthSetup.resolveCloudId(connection), product);
    }
    return resolveBaseUrl(AuthSetup.normalizeUrl(connection.getProperty("url")));
  }

  /** A site URL without trailing slashes. */
  public static String resolveBaseUrl(String url) {
    return StringUtils.trimUrl(url);
  }
}
