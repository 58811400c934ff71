/*
 * Holds one request and what its send produced; HttpClient.send clears and refills the header
 * table, adds cookies and stores status and body through setResult.
 */
package DalriZa;

import java.nio.charset.StandardCharsets;
import java.util.Hashtable;

/**
 * A request together with what the server answered: status, headers (names in lower case),
 * cookies and body.
 */
public class HttpExchange {

  private final HttpRequest request;
  private byte[] body;
  private int statusCode;
  private final Hashtable<String, String> headers = new Hashtable<>();
  private final Hashtable<String, String> cookies = new Hashtable<>();
  /**
   * Empty until a send, so getResponseText gives an empty string before any answer.
   */
  private byte[] response = new byte[0];

  public HttpExchange(HttpRequest request) {
    this.request = request;
    if (request.getBody() != null) {
      setBody(request.getBody());
    }
  }

  public HttpRequest getRequest() {
    return request;
  }

  public void setBody(String body) {
    // A text body is stored as UTF-8 bytes; null removes the body.
    this.body = body == null ? null : body.getBytes(StandardCharsets.UTF_8);
  }

  public void setBody(byte[] body) {
    this.body = body;
  }

  public byte[] getBody() {
    return body;
  }

  public int getStatusCode() {
    return statusCode;
  }

  public Hashtable<String, String> getHeaders() {
    return headers;
  }

  public Hashtable<String, String> getCookies() {
    return cookies;
  }

  public byte[] getResponse() {
    return response;
  }

  public String getResponseText() {
    // Decoded as UTF-8 whatever charset the answer's headers name.
    return new String(response, StandardCharsets.UTF_8);
  }

  void setResult(int statusCode, byte[] response) {
    this.statusCode = statusCode;
    this.response = response;
  }
}
