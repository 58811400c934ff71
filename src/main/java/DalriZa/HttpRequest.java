package DalriZa;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * One HTTP request: its URL, method, headers and body, and the property bag it takes its
 * credentials from (user, password, token, authscheme, cookiename/cookievalue pairs, Timeout).
 */
public class HttpRequest {

  /** applyProperties option: values the request already holds are kept. */
  public static final int KEEP_EXISTING = 1;

  private final MutableProperties properties;
  private final ConnectionAttributes attributes;
  private final Hashtable<String, String> headers = new Hashtable<>();
  private final List<String> sensitiveParams = new ArrayList<>();
  private final Hashtable<String, String> columns = new Hashtable<>();
  private String url;
  private String method = "GET";
  private String body;
  private String authorization;
  private String authScheme;
  private String rootPath = "/json";
  private int redirectLimit = 5;
  private boolean preemptiveAuth = true;
  private OutputStream outputStream;

  public HttpRequest() {
    this(new MutableProperties(), null);
  }

  public HttpRequest(MutableProperties settings) {
    this(settings, null);
  }

  /**
   * @param attributes the connection's shared objects; the cookies the server sets are kept
   *                   there and sent again. May be null.
   */
  public HttpRequest(MutableProperties properties, ConnectionAttributes attributes) {
    this.properties = properties == null ? new MutableProperties() : properties;
    this.attributes = attributes;
  }

  public int getDefaultOptions() {
    return 0;
  }

  /** Copies a bag into this request's properties. */
  public void applyProperties(MutableProperties source, int options) {
    properties.putAll(source, (options & KEEP_EXISTING) != 0);
  }

  public MutableProperties getProperties() {
    return properties;
  }

  public ConnectionAttributes getAttributes() {
    return attributes;
  }

  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public String getMethod() {
    return method;
  }

  public void setMethod(String method) {
    this.method = method;
  }

  public String getBody() {
    return body;
  }

  public void setBody(String body) {
    this.body = body;
  }

  public Hashtable<String, String> getHeaders() {
    return headers;
  }

  public void setHeader(String name, String value) {
    if (value == null) {
      headers.remove(name);
    } else {
      headers.put(name, value);
    }
  }

  public void setAccept(String accept) {
    setHeader("Accept", accept);
  }

  public void setContentType(String contentType) {
    setHeader("Content-Type", contentType);
  }

  public void setUserAgent(String userAgent) {
    setHeader("User-Agent", userAgent);
  }

  public void setAcceptEncoding(String encoding) {
    setHeader("Accept-Encoding", encoding);
  }

  public String getAuthorization() {
    return authorization;
  }

  public void setAuthorization(String authorization) {
    this.authorization = authorization;
  }

  public String getAuthScheme() {
    return authScheme;
  }

  /** "None" sends no credentials at all. */
  public void setAuthScheme(String authScheme) {
    this.authScheme = authScheme;
  }

  public String getAccessToken() {
    return properties.getProperty("token");
  }

  public int getRedirectLimit() {
    return redirectLimit;
  }

  public void setRedirectLimit(int redirectLimit) {
    this.redirectLimit = redirectLimit;
  }

  public boolean isPreemptiveAuth() {
    return preemptiveAuth;
  }

  public void setPreemptiveAuth(boolean preemptiveAuth) {
    this.preemptiveAuth = preemptiveAuth;
  }

  public List<String> getSensitiveParams() {
    return sensitiveParams;
  }

  public OutputStream getOutputStream() {
    return outputStream;
  }

  /** The response body of a successful request goes to this stream. */
  public void setOutputStream(OutputStream outputStream) {
    this.outputStream = outputStream;
  }

  public String getRootPath() {
    return rootPath;
  }

  public void setRootPath(String rootPath) {
    this.rootPath = rootPath;
  }

  /** A value to read from the response: the column name and its path. */
  public void addColumn(String name, String path) {
    columns.put(name, path);
  }

  public Hashtable<String, String> getColumns() {
    return columns;
  }
}
