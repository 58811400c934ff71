package DalriZa;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Reads a table's rows over REST: the subclass sets the base URL and the table's settings (its
 * repeat element paths); read sends the request, follows the server's paging, and turns each
 * element into a row.
 */
public abstract class AbstractTableSource {

  /** The connection. */
  protected ConnectionHandle context;
  /** The operation this source works for. */
  protected RequestContext session;
  /** The statement. */
  protected QueryEncoder queryEncoder;
  protected String tableName;
  /** The connection's properties and the table's settings (repeatelementxpath, subrepeatelement...). */
  protected MutableProperties settings;
  /** The request's properties: the connection's credentials. */
  protected MutableProperties params;
  protected ResultContext metadata;
  protected MetadataCache cache;
  protected ResultParser resultParser;
  /** Where the server's message and status stand in an error answer. */
  protected String[] errorPaths;
  protected String[] statusPaths;
  /** The connection whose ProviderPermissions a disk access needs. */
  protected ConnectionHandle permissions;
  /** The base URL the request paths are relative to. */
  protected String url;

  /** Binds the source to a table and the operation it reads for. */
  public void setTable(String tableName, RequestContext session, QueryEncoder queryEncoder) {
    this.tableName = tableName;
    this.session = session;
    this.context = session.getSession();
    this.queryEncoder = queryEncoder;
  }

  public abstract void initSession() throws ItemException;

  public void configure(RequestContext context) throws ItemException {
    this.session = context;
    this.context = context.getSession();
    permissions = this.context;
    settings = new MutableProperties();
    PropertyUtils.populateProperties(settings, this.context);
    settings.setProperty("url", this.context.getProperty("url"));
    params = this.context.getAuthProperties();
  }

  public abstract void openReader() throws ItemException;

  /**
   * The rows of a request. Paged answers (with a next link) are read page after page, each from
   * where the last ended, until max rows are read (max below 0: all).
   *
   * @param queryText the path and query of the request, relative to the base URL
   * @param single    the request names one item, so its answer is the item itself
   */
  public List<ResultRow> read(String queryText, boolean single, Map<String, String> mirrorValues, int max) throws ItemException {
    String repeat = settings.getProperty(single && settings.getProperty("repeatelementxpathsingle") != null ? "repeatelementxpathsingle" : "repeatelementxpath");
    UrlBuilder pageUrl = new UrlBuilder(url + queryText);
    int start = StringUtils.toInt(first(pageUrl, "start"), 0);
    int limit = StringUtils.toInt(first(pageUrl, "limit"), -1);
    List<ResultRow> rows = new ArrayList<>();
    while (true) {
      Object document = JsonQuery.parseDocument(send(pageUrl.toString()));
      rows.addAll(resultParser.parse(document, repeat, settings.getProperty("subrepeatelement"), metadata.getColumns(), mirrorValues));
      int count = ResultParser.elements(document, repeat).size();
      if (single || limit <= 0 || count == 0 || JsonQuery.find(document, "/json/_links/next").isEmpty()
          || (max >= 0 && rows.size() >= max)) {
        return rows;
      }
      start += count;
      ConfluenceTableSource.buildPagingParams(pageUrl, start, limit);
    }
  }

  private static String first(UrlBuilder url, String name) {
    return url.getParams().containsKey(name) ? url.getParams().get(name).get(0) : null;
  }

  private String send(String target) throws ItemException {
    HttpRequest request = new HttpRequest(params, context.getContext());
    request.setUrl(target);
    request.setAccept("application/json");
    ConfluenceHelper.applyAuthentication(params, params, request);
    HttpClient client = new HttpClient();
    client.setErrorPaths(errorPaths);
    return client.fetch(new HttpExchange(request));
  }
}
