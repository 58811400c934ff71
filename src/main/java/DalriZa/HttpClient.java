/*
 * Sends an HttpExchange's request through HttpURLConnection and fills the exchange with status,
 * lower-cased headers, cookies and body. execute takes the Authorization value from
 * resolveAuthorization and sends through send. It sends again after a 401 when that value was held
 * back, and turns a status of 400 or more into an ItemException worded by errorMessage. Set-Cookie
 * values are kept in the exchange and in the request's Cookies attribute, which cookieHeader reads
 * on later sends.
 */
package DalriZa;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Sends requests over HTTP. Credentials come from the request: its Authorization, else a bearer
 * token, else Basic user and password when the scheme is Basic, plus the session cookies. An
 * answer of 400 or more becomes an ItemException with the server's message and the status code.
 */
public class HttpClient {

  /**
   * Replaced on each send, so dispose closes only the latest connection.
   */
  private HttpURLConnection last;
  private String[] errorPaths = {"/json/message", "/json/errorMessage", "/json/reason", "/json/errors/[1]/title"};

  /** Where an error answer holds the server's message; the first path found gives it. */
  public void setErrorPaths(String[] errorPaths) {
    if (errorPaths != null) {
      this.errorPaths = errorPaths;
    }
  }

  /** Sends the request with its own method and returns the body as text. */
  public String fetch(HttpExchange exchange) throws ItemException {
    // execute throws on a status of 400 or more, so text is returned only for lower statuses.
    execute(exchange, exchange.getRequest().getMethod());
    return exchange.getResponseText();
  }

  public byte[] execute(HttpExchange exchange, String method) throws ItemException {
    HttpRequest request = exchange.getRequest();
    String authorization = resolveAuthorization(request);
    // With preemptive auth the header goes on the first send; otherwise the first send carries
    // none and the value is held for a challenge.
    send(exchange, method, request.isPreemptiveAuth() ? authorization : null);
    // A request that does not authenticate preemptively answers the server's challenge once.
    if (exchange.getStatusCode() == 401 && !request.isPreemptiveAuth() && authorization != null) {
      // The retry opens a new connection; cookies set by the 401 answer go with it when the
      // request has attributes, since readCookie stored them there.
      send(exchange, method, authorization);
    }
    int status = exchange.getStatusCode();
    if (status >= 400) {
      throw new ItemException(String.valueOf(status), errorMessage(exchange));
    }
    return exchange.getResponse();
  }

  public void dispose() {
    if (last != null) {
      last.disconnect();
      last = null;
    }
  }

  private void send(HttpExchange exchange, String method, String authorization) throws ItemException {
    HttpRequest request = exchange.getRequest();
    try {
      HttpURLConnection c = (HttpURLConnection) new URL(request.getUrl()).openConnection();
      last = c;
      // Seconds from the Timeout property, with 60 as the fallback given to StringUtils.toInt;
      // "30" gives 30000 ms for both connecting and reading.
      int timeout = StringUtils.toInt(request.getProperties().getProperty("Timeout"), 60) * 1000;
      c.setConnectTimeout(timeout);
      c.setReadTimeout(timeout);
      c.setRequestMethod(method.toUpperCase());
      // Any limit above zero lets HttpURLConnection follow redirects itself; zero leaves a 3xx
      // answer as the result.
      c.setInstanceFollowRedirects(request.getRedirectLimit() > 0);
      for (Enumeration<String> e = request.getHeaders().keys(); e.hasMoreElements(); ) {
        String name = e.nextElement();
        c.setRequestProperty(name, request.getHeaders().get(name));
      }
      if (authorization != null) {
        // Set after the request's own headers, so it replaces any Authorization header they held.
        c.setRequestProperty("Authorization", authorization);
      }
      String cookies = cookieHeader(request);
      if (!cookies.isEmpty()) {
        c.setRequestProperty("Cookie", cookies);
      }
      byte[] body = exchange.getBody();
      if (body != null) {
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
          out.write(body);
        }
      }
      int status = c.getResponseCode();
      exchange.getHeaders().clear();
      for (Map.Entry<String, List<String>> h : c.getHeaderFields().entrySet()) {
        if (h.getKey() == null) {
          continue;
        }
        exchange.getHeaders().put(h.getKey().toLowerCase(), String.join(",", h.getValue()));
        if (h.getKey().equalsIgnoreCase("Set-Cookie")) {
          for (String cookie : h.getValue()) {
            readCookie(exchange, request, cookie);
          }
        }
      }
      // A status of 400 or more has its body on the error stream, which may be null; the body is
      // then empty.
      InputStream in = status >= 400 ? c.getErrorStream() : c.getInputStream();
      byte[] response = in == null ? new byte[0] : readAll(in);
      exchange.setResult(status, response);
      // Only a body with a status below 300 is copied to the request's output stream, so a 401
      // answered before the retry is not written there.
      if (status < 300 && request.getOutputStream() != null) {
        request.getOutputStream().write(response);
      }
    } catch (IOException e) {
      throw new ItemException("IO", "Request to " + request.getUrl() + " failed: " + e.getMessage(), e);
    }
  }

  private static String resolveAuthorization(HttpRequest request) {
    // An explicit Authorization wins over everything, even a scheme of None.
    if (request.getAuthorization() != null) {
      return request.getAuthorization();
    }
    if (StringUtils.equalsIgnoreCase(request.getAuthScheme(), "None")) {
      return null;
    }
    MutableProperties props = request.getProperties();
    if (!StringUtils.isEmpty(props.getProperty("token"))) {
      return "Bearer " + props.getProperty("token");
    }
    String user = props.getProperty("user");
    String password = props.getProperty("password");
    // Basic needs a non-empty user and any non-null password, so an empty password still gives
    // "Basic " plus the Base64 of "user:".
    if (StringUtils.equalsIgnoreCase(props.getProperty("authscheme"), "Basic")
        && !StringUtils.isEmpty(user) && password != null) {
      return "Basic " + StringUtils.encodeBase64(user + ":" + password);
    }
    return null;
  }

  @SuppressWarnings("unchecked")
  private static String cookieHeader(HttpRequest request) {
    LinkedHashMap<String, String> cookies = new LinkedHashMap<>();
    MutableProperties props = request.getProperties();
    String[] names = props.getProperties("cookiename");
    String[] values = props.getProperties("cookievalue");
    // Names and values pair by index; names {a, b} with values {1} give only a=1.
    for (int i = 0; i < names.length && i < values.length; i++) {
      cookies.put(names[i], values[i]);
    }
    if (request.getAttributes() != null && request.getAttributes().get("Cookies") != null) {
      // Cookies stored from earlier answers come last and replace configured cookies of the same
      // name.
      cookies.putAll((Hashtable<String, String>) request.getAttributes().get("Cookies"));
    }
    StringBuilder header = new StringBuilder();
    for (Map.Entry<String, String> c : cookies.entrySet()) {
      header.append(header.length() > 0 ? "; " : "").append(c.getKey()).append('=').append(c.getValue());
    }
    return header.toString();
  }

  @SuppressWarnings("unchecked")
  private static void readCookie(HttpExchange exchange, HttpRequest request, String setCookie) {
    // Only the text before the first ';' counts: "sid=abc; Path=/" gives name sid, value abc.
    String pair = setCookie.split(";", 2)[0];
    int eq = pair.indexOf('=');
    if (eq <= 0) {
      return;
    }
    String name = pair.substring(0, eq).trim();
    String value = pair.substring(eq + 1).trim();
    exchange.getCookies().put(name, value);
    if (request.getAttributes() != null) {
      ((Hashtable<String, String>) request.getAttributes().computeIfAbsent("Cookies", k -> new Hashtable<String, String>())).put(name, value);
    }
  }

  private String errorMessage(HttpExchange exchange) {
    String text = exchange.getResponseText().trim();
    // Only a body starting with '{' is searched, path by path in order.
    if (text.startsWith("{")) {
      JsonQuery q = new JsonQuery();
      q.setJson(text);
      try {
        q.parse();
        for (String path : errorPaths) {
          if (q.hasPath(path)) {
            q.select(path);
            return StringUtils.unquote(q.getValue(), true);
          }
        }
      } catch (ItemException ignored) {
        // not JSON after all: the status line below says what happened
      }
    }
    // The fallback is "HTTP 500: text", with the body left off when it is empty or starts with
    // '<'.
    return "HTTP " + exchange.getStatusCode() + (text.isEmpty() || text.startsWith("<") ? "" : ": " + text);
  }

  static byte[] readAll(InputStream in) throws IOException {
    try (InputStream stream = in) {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      stream.transferTo(out);
      return out.toByteArray();
    }
  }
}
