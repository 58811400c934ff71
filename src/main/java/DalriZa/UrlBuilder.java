package DalriZa;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds a URL: a base, path segments and query parameters (kept in the order added). While
 * encoded is on, the values added are URL-encoded.
 */
public class UrlBuilder {

  private String base;
  private String path = "";
  private final LinkedHashMap<String, List<String>> params = new LinkedHashMap<>();
  private boolean encoded = true;

  public UrlBuilder(String url) {
    String u = url == null ? "" : url;
    int q = u.indexOf('?');
    base = q < 0 ? u : u.substring(0, q);
    if (q >= 0) {
      setQuery(u.substring(q + 1));
    }
  }

  public UrlBuilder addPathSegments(String[] segments) {
    for (String s : segments) {
      path += (path.endsWith("/") || (path.isEmpty() && base.endsWith("/")) ? "" : "/") + s;
    }
    return this;
  }

  /** Replaces the path after the site's host with this one. */
  public UrlBuilder withPath(String newPath) {
    int slash = base.indexOf('/', base.indexOf("://") + 3);
    base = (slash < 0 ? base : base.substring(0, slash)) + "/" + StringUtils.trim(newPath, true, "/");
    path = "";
    return this;
  }

  public String getHost() {
    int start = base.indexOf("://");
    if (start < 0) {
      return null;
    }
    String rest = base.substring(start + 3);
    int end = rest.indexOf('/');
    return end < 0 ? rest : rest.substring(0, end);
  }

  public void setEncoded(boolean encoded) {
    this.encoded = encoded;
  }

  /** Whether the query the URL came with is kept; when not, it is dropped now. */
  public void setKeepQuery(boolean keepQuery) {
    if (!keepQuery) {
      params.clear();
    }
  }

  /** Takes the parameters of a query text (already encoded). */
  public void setQuery(String query) {
    params.clear();
    for (String pair : query.split("&")) {
      if (pair.isEmpty()) {
        continue;
      }
      String[] kv = pair.split("=", 2);
      params.computeIfAbsent(kv[0], k -> new ArrayList<>()).add(kv.length > 1 ? kv[1] : "");
    }
  }

  public UrlBuilder addParameter(String name, String value) {
    params.computeIfAbsent(name, k -> new ArrayList<>()).add(encoded ? URLEncoder.encode(value, StandardCharsets.UTF_8) : value);
    return this;
  }

  public void removeParam(String name) {
    params.remove(name);
  }

  /** The parameters by name; the values as they stand in the URL. */
  public Hashtable<String, ArrayList<String>> getParams() {
    Hashtable<String, ArrayList<String>> copy = new Hashtable<>();
    for (Map.Entry<String, List<String>> e : params.entrySet()) {
      copy.put(e.getKey(), new ArrayList<>(e.getValue()));
    }
    return copy;
  }

  /**
   * The URL; unless bare, a URL without a query ends with '/', so that a relative path can
   * follow it.
   */
  public String build(boolean bare) {
    StringBuilder url = new StringBuilder(base).append(path);
    if (!params.isEmpty()) {
      char sep = '?';
      for (Map.Entry<String, List<String>> e : params.entrySet()) {
        for (String v : e.getValue()) {
          url.append(sep).append(e.getKey()).append('=').append(v);
          sep = '&';
        }
      }
    } else if (!bare && url.charAt(url.length() - 1) != '/') {
      url.append('/');
    }
    return url.toString();
  }

  @Override
  public String toString() {
    return build(true);
  }
}
