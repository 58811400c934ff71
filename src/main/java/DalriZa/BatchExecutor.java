package DalriZa;

import java.util.List;

/**
 * Sends a batch of requests, each described by a bag: url, requesttype (the method) and
 * postdata (the body), with the credentials of the settings.
 */
public final class BatchExecutor {

  private BatchExecutor() {
  }

  public static void setBatchSize(MutableProperties settings, int size) {
    settings.setProperty("BatchSize", String.valueOf(size));
  }

  public static void execute(MutableProperties settings, List<MutableProperties> requests) throws ItemException {
    for (MutableProperties r : requests) {
      HttpRequest request = new HttpRequest(settings);
      request.applyProperties(r, 0);
      request.setUrl(r.getProperty("url"));
      request.setMethod(StringUtils.firstNonEmpty(r.getProperty("requesttype"), "GET"));
      request.setContentType("application/json");
      request.setBody(r.getProperty("postdata"));
      ConfluenceHelper.applyAuthentication(settings, request.getProperties(), request);
      new HttpClient().fetch(new HttpExchange(request));
    }
  }
}
