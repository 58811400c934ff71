package DalriZa;

/**
 * Copies a connection's OAuth settings into a request's property bag. An access token given in
 * the connection (OAuthAccessToken) becomes the bag's token: a bearer value with OAuth 2.0, the
 * token a request is signed with under OAuth 1.0.
 */
public final class OAuthHelper {

  private OAuthHelper() {
  }

  public static void applyOAuth2Settings(ConnectionHandle connection, MutableProperties props, String redirectUri, String scope) {
    applyClientSettings(connection, props, redirectUri, scope);
    copy(connection, props, "InitiateOAuth");
  }

  public static void applyOAuth1Settings(ConnectionHandle connection, MutableProperties props, String redirectUri, String scope) {
    applyClientSettings(connection, props, redirectUri, scope);
    copy(connection, props, "OAuthAccessToken");
  }

  /** The application's client id and secret, the access token, and where the user returns to with which scope. */
  private static void applyClientSettings(ConnectionHandle connection, MutableProperties props, String redirectUri, String scope) {
    copy(connection, props, "OAuthClientId");
    copy(connection, props, "OAuthClientSecret");
    if (!StringUtils.isEmpty(connection.getProperty("OAuthAccessToken"))) {
      props.setProperty("token", connection.getProperty("OAuthAccessToken"));
    }
    props.setProperty("CallbackURL", StringUtils.firstNonEmpty(redirectUri, connection.getProperty("CallbackURL")));
    props.setProperty("Scope", StringUtils.firstNonEmpty(scope, connection.getProperty("Scope")));
  }

  private static void copy(ConnectionHandle connection, MutableProperties props, String name) {
    if (!StringUtils.isEmpty(connection.getProperty(name))) {
      props.setProperty(name, connection.getProperty(name));
    }
  }
}
