package DalriZa;

/**
 * Handles the JSON answer of a request: hands each element under the root path to the callback.
 * An error answer's message is read at the error mapping's paths.
 */
public class JsonResponseHandler {

  private final HttpClient client;
  private ResponseCallback callback;
  private ErrorMapping errorMapping;
  private String rootPath = "/json";

  public JsonResponseHandler(HttpClient client) {
    this.client = client;
  }

  public HttpClient getClient() {
    return client;
  }

  public void setCallback(ResponseCallback callback) {
    this.callback = callback;
  }

  public void setErrorMapping(ErrorMapping errorMapping) {
    this.errorMapping = errorMapping;
    client.setErrorPaths(errorMapping == null ? null : errorMapping.getMessagePath());
  }

  public ErrorMapping getErrorMapping() {
    return errorMapping;
  }

  public String getRootPath() {
    return rootPath;
  }

  public void setRootPath(String rootPath) {
    this.rootPath = rootPath;
  }

  /** Reads an answer; an empty one (204) has no elements. */
  public void handle(HttpExchange exchange) throws ItemException {
    String text = exchange.getResponseText().trim();
    if (text.isEmpty() || callback == null) {
      return;
    }
    for (Object element : ResultParser.elements(JsonQuery.parseDocument(text), rootPath)) {
      callback.onElement(JsonQuery.toJsonText(element));
    }
  }
}
