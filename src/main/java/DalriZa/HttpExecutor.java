/*
 * Copies headers onto the request, sends it through the handler's client with the request's
 * method, then passes the exchange to the handler.
 */
package DalriZa;

import java.util.Hashtable;
import java.util.Map;

/**
 * Sends one request with its headers and body, and gives the answer to a response handler.
 */
public class HttpExecutor {

  private final HttpRequest request;
  private final JsonResponseHandler handler;
  private String body;

  public HttpExecutor(HttpRequest request, JsonResponseHandler handler) {
    this.request = request;
    this.handler = handler;
  }

  public void setHeaders(Hashtable<String, String> headers) {
    for (Map.Entry<String, String> h : headers.entrySet()) {
      request.setHeader(h.getKey(), h.getValue());
    }
  }

  public void setBody(String body) {
    this.body = body;
  }

  public void execute() throws ItemException {
    HttpExchange exchange = new HttpExchange(request);
    // Replaces the body the exchange took from the request; with no setBody call it is sent with
    // none.
    exchange.setBody(body);
    handler.getClient().execute(exchange, request.getMethod());
    handler.handle(exchange);
  }
}
