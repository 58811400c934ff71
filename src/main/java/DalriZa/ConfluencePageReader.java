/*
 * Walks a paged JSON listing: collectPages reads the first response, and each page's next link is
 * turned into a new URL that collectNextPage fetches, recursing page by page. Each page feeds the
 * shared baseUrl into a fresh PageResult and maps result ids. It stops when that result reports
 * done or the response carries no next link.
 */
package DalriZa;

import java.util.Hashtable;

public class ConfluencePageReader extends ConfluenceTableSource {
   private final String baseUrl;
   private final Session context;

   public ConfluencePageReader(String baseUrl, Session context) {
      super();
      this.baseUrl = baseUrl;
      this.context = context;
   }

   /**
    * Returns true when the pager reports done and false when pages run out first; the first
    * response nests results under /json/page, unlike later pages.
    */
   public boolean collectPages(String url, final String pageUrl) throws ItemException {
      Hashtable mapping = new Hashtable();
      mapping.put("/json/page/results/id", "id");
      final PageResult pager = new PageResult(baseUrl);
      final PageIterator iterator = newPagingRequest(pager, mapping, "/json/page/_links/next");
      iterator.read(url, "/json/page/results");

      // stop iteration if required
      if (pager.isDone()) {
         return true;
      } else {
         if (!Strings.isEmpty(iterator.getNext())) {
            // continue pagination if continuation node specified
            return collectNextPage(resolveNextUrl(pageUrl, iterator.getNext()));
         } else {
            return false;
         }
      }
   }

   public boolean collectNextPage(String url) throws ItemException {
      // Configuration and a query reset happen per page, so each request starts from a freshly
      // built query on the endpoint.
      configure(context);

      query.reset();
      HttpRequest req = new HttpRequest(context);
      req.setTarget(endpoint, query.build());
      req.setMethod("get");
      req.setAccept("application/json");
      // set paging
      Hashtable mapping = new Hashtable();
      mapping.put("/json/results/id", "id");
      final PageResult pager = new PageResult(baseUrl);
      final PageIterator iterator = newPagingRequest(pager, mapping, "/json/_links/next");
      iterator.setResultPath("/json/results");
      final HttpCall call = new HttpCall(req, iterator);
      // The computed next URL replaces the endpoint target set above.
      call.getRequest().setUrl(url);
      call.execute();

      // stop iteration if required
      if (pager.isDone()) {
         return true;
      } else {
         if (!Strings.isEmpty(iterator.getNext())) {
            // continue pagination if continuation node specified
            return collectNextPage(resolveNextUrl(url, iterator.getNext()));
         } else {
            return false;
         }
      }
   }

   private PageIterator newPagingRequest(final PageResult pager, Hashtable mapping, final String nextPath) throws ItemException {
      PageIterator iterator = new PageIterator(RequestFactory.create(context));
      iterator.setResult(pager);
      iterator.setMapping(mapping);
      iterator.setCaching(false);
      iterator.setRecursive(false);
      iterator.setNextPath(nextPath);
      return iterator;
   }

   private String resolveNextUrl(String url, String nextLink) {
      // The base URL's own query is dropped and the next link's parameters are added, so only the
      // next link's paging parameters carry over.
      UrlBuilder builder = new UrlBuilder(url);
      builder.setKeepQuery(false);
      final UrlBuilder next = new UrlBuilder(nextLink);
      addParams(builder, next.getParams());
      return builder.toString();
   }
}
