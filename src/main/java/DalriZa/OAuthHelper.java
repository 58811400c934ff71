package DalriZa;

/**
 * Copies a connection's OAuth settings into a request's property bag. An access token given in
 * the connection (OAuthAccessToken) becomes the bag's bearer token.
 */
public final class OAuthHelper {

  private OAuthHelper() {
  }

  public static void applyOAuth2Settings(ConnectionHandle connection, MutableProperties props, String redirectUri, String scope) {
    applyClientSettings(connection, props, redirectUri, scope);
    copy(connection, props, "InitiateOAuth");
    if (!StringUtils.isEmpty(connection.getProperty("OAuthAccessToken"))) {
      props.setProperty("token", connection.getProperty("OAuthAccessToken"));
    }
  }

  public static void applyOAuth1Settings(ConnectionHandle connection, MutableProperties props, String redirectUri, String scope) {
    applyClientSettings(connection, props, redirectUri, scope);
    copy(connection, props, "OAuthAccessToken");
  }

  /** The application's client id and secret, and where the user returns to with which scope. */
  private static void applyClientSettings(ConnectionHandle connection, MutableProperties props, String redirectUri, String scope) {
    copy(connection, props, "OAuthClientId");
    copy(connection, props, "OAuthClientSecret");
    props.setProperty("CallbackURL", StringUtils.firstNonEmpty(redirectUri, connection.getProperty("CallbackURL")));
    props.setProperty("Scope", StringUtils.firstNonEmpty(scope, connection.getProperty("Scope")));
  }

  private static void copy(ConnectionHandle connection, MutableProperties props, String name) {
    if (!StringUtils.isEmpty(connection.getProperty(name))) {
      props.setProperty(name, connection.getProperty(name));
    }
  }
}
