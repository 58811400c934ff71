package DalriZa;

import TordeVo.AuthSetup;
import java.util.Hashtable;

/**
 * A connection to one Confluence site: the properties it was given (names in lower case), the
 * session store, the shared attributes, and the request properties that authentication has set
 * up. A property that was not given takes its default from the catalogue.
 */
public class ConnectionHandle {

  private static final int RECORD = 19;

  protected Hashtable properties = new Hashtable();
  private final SessionStore sessionStore = new SessionStore();
  private final ConnectionAttributes context = new ConnectionAttributes();
  private final ConnectionOptions options = new ConnectionOptions();
  private MutableProperties authProperties;
  private String name;
  private String description;
  private String connectionString;
  private String poolKey;
  private ConnectionPool pool;
  private Hashtable extraProperties;
  private LogSink logSink;

  public ConnectionHandle() {
  }

  public ConnectionHandle(String name) {
    this.name = name;
  }

  /** The given value, else the catalogue's default, else null. */
  public String getProperty(String name) {
    Object value = properties.get(StringUtils.normalize(name));
    if (value != null) {
      return String.valueOf(value);
    }
    String[] catalogue = ConfluenceConnectionProperties.instance.getConnectionProperties();
    for (int i = 0; i + RECORD <= catalogue.length; i += RECORD) {
      if (catalogue[i].equalsIgnoreCase(name)) {
        return catalogue[i + 3];
      }
    }
    return null;
  }

  public boolean getBooleanProperty(String name, boolean defaultValue) {
    return StringUtils.toBoolean(getProperty(name), defaultValue);
  }

  public void setProperty(String name, Object value) {
    if (value == null) {
      properties.remove(StringUtils.normalize(name));
    } else {
      properties.put(StringUtils.normalize(name), value);
    }
  }

  /** The properties the connection was given, without defaults. */
  public Hashtable<String, Object> getProperties() {
    return properties;
  }

  public SessionStore getSessionStore() {
    return sessionStore;
  }

  public ConnectionAttributes getContext() {
    return context;
  }

  public String getUrl() {
    return getProperty("url");
  }

  public String getHost() {
    try {
      return new java.net.URI(AuthSetup.normalizeUrl(getUrl())).getHost();
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * Sets up authentication: the scheme is resolved, its properties are set up, and the schemes
   * that log in first (LDAP, SSO) log in. Requests made afterwards take their credentials from
   * getAuthProperties. With ConnectOnOpen the server is asked at once who the user is, so that
   * wrong credentials fail here.
   */
  public void open() throws ItemException {
    if (options.isConfigOnly()) {
      return;
    }
    MutableProperties props = new PropertiesFactory().createProperties();
    PropertyUtils.populateProperties(props, this);
    AuthSetup auth = new AuthSetup(this, this, props, AuthSetup.ProductType.CONFLUENCE);
    auth.configureAuthentication();
    auth.applyAuth();
    authProperties = props;
    if (logSink != null) {
      logSink.log(1, getClass().getSimpleName(), "Connected to " + getUrl() + " with " + props.getProperty("authType") + ".");
    }
    if (getBooleanProperty("ConnectOnOpen", false)) {
      HttpRequest request = new HttpRequest(getAuthProperties(), context);
      request.setUrl(ConfluenceHelper.buildBaseUrl(this, new SessionInfo(this).isCloud(), false, false) + "user/current");
      request.setAccept("application/json");
      ConfluenceHelper.applyAuthentication(request.getProperties(), request.getProperties(), request);
      new HttpClient().fetch(new HttpExchange(request));
    }
  }

  public boolean isOpen() {
    return authProperties != null;
  }

  public void close() {
    authProperties = null;
  }

  /** A copy of the authenticated request properties, for one request to change freely. */
  public MutableProperties getAuthProperties() {
    MutableProperties copy = new MutableProperties();
    if (authProperties != null) {
      copy.putAll(authProperties, false);
    }
    return copy;
  }

  /** The configuration the connection was built from. */
  public NamedConnectionConfig getSettings() {
    return new NamedConnectionConfig(name, description, properties);
  }

  /** The driver shows no catalogs or schemas: every table stands at the top. */
  public String getCatalog() {
    return null;
  }

  public String getSchema() {
    return null;
  }

  /**
   * Fails unless ProviderPermissions allows the permission: "All", or a list such as
   * "diskio,network".
   */
  public void requirePermission(String permission, String operation) throws ItemException {
    String allowed = StringUtils.firstNonEmpty(getProperty("ProviderPermissions"), "All");
    for (String p : allowed.split(",")) {
      if (p.trim().equalsIgnoreCase("All") || p.trim().equalsIgnoreCase(permission)) {
        return;
      }
    }
    throw ErrorFactory.create("{0} needs the {1} permission, which ProviderPermissions does not give.", operation, permission);
  }

  /** A cursor to run statements on this connection. */
  public Cursor createCursor() {
    return new ResultSet();
  }

  public ConnectionOptions getOptions() {
    return options;
  }

  /** The connection string the connection was made from, for its pool. */
  public String getConnectionString() {
    return connectionString;
  }

  public void setConnectionString(String connectionString) {
    this.connectionString = connectionString;
  }

  public String getPoolKey() {
    return poolKey;
  }

  public void setPoolKey(String poolKey) {
    this.poolKey = poolKey;
  }

  /** The pool the connection goes back to when it is released; null when it has none. */
  public ConnectionPool getPool() {
    return pool;
  }

  public void setPool(ConnectionPool pool) {
    this.pool = pool;
  }

  /** Objects a host hands the connection beside its properties. */
  public Hashtable getExtraProperties() {
    return extraProperties;
  }

  public void setExtraProperties(Hashtable extraProperties) {
    this.extraProperties = extraProperties;
  }

  public void setLogSink(LogSink logSink) {
    this.logSink = logSink;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }
}
