package DalriZa;

/**
 * Single sign-on: signs the user in to the identity provider at SSOLoginUrl (Crowd also with the
 * application's SSOAppName and SSOAppPassword), hands the SAML response it returns to Confluence
 * at SSOExchangeUrl, and keeps the session cookies Confluence sets there. Later requests send
 * those cookies instead of an Authorization header.
 */
public class SessionAuthenticator {

  private final ConnectionHandle connection;
  private final MutableProperties props;

  public SessionAuthenticator(ConnectionHandle context, ConnectionHandle connection, MutableProperties props) {
    this.connection = connection;
    this.props = props;
  }

  /** The cookies are kept in the session store, so a connection signs in once; AuthSetup sends them. */
  public void authenticate() throws ItemException {
    if (PropertyUtils.getProperty(connection.getSessionStore(), "Cookies") == null) {
      String exchangeUrl = required("SSOExchangeUrl");
      PropertyUtils.setProperty(connection.getSessionStore(), "Cookies",
          post(exchangeUrl, connection.getContext(), null, "SAMLResponse={0}", signIn()).getCookies());
    }
  }

  /** The provider's SAML response for the user's credentials; Crowd wants the application's too. */
  private String signIn() throws ItemException {
    String application = null;
    if (StringUtils.equalsIgnoreCase(props.getProperty("SSOProvider"), "Crowd")) {
      application = "Basic " + StringUtils.encodeBase64(props.getProperty("SSOAppName") + ":" + props.getProperty("SSOAppPassword"));
    }
    HttpExchange login = post(required("SSOLoginUrl"), null, application, "username={0}&password={1}",
        props.getProperty("SSOUser"), props.getProperty("SSOPassword"));
    JsonQuery answer = new JsonQuery();
    answer.setJson(login.getResponseText());
    answer.parse();
    answer.select("/json/SAMLResponse");
    return StringUtils.unquote(answer.getValue(), true);
  }

  private String required(String name) throws ItemException {
    if (StringUtils.isEmpty(props.getProperty(name))) {
      throw ErrorFactory.create(327683, "{0} connection property is required.", name);
    }
    return props.getProperty(name);
  }

  /**
   * Posts a form with no credentials but the given Authorization. Only the exchange passes the
   * connection's attributes, so Confluence's cookies land there and the provider's do not.
   */
  private HttpExchange post(String url, ConnectionAttributes attributes, String authorization, String form, Object... values)
      throws ItemException {
    HttpRequest request = new HttpRequest(props, attributes);
    request.setUrl(url);
    request.setAuthScheme("None");
    request.setAuthorization(authorization);
    request.setContentType("application/x-www-form-urlencoded");
    request.setAccept("application/json");
    HttpExchange exchange = new HttpExchange(request);
    exchange.setBody(StringUtils.format(form, true, values));
    new HttpClient().execute(exchange, "post");
    return exchange;
  }
}
