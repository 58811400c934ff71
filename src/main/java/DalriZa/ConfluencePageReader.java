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
    * Returns true when the pager reports done and false when no next link remains. Otherwise it
    * follows the next link.
    */
   public boolean collectPages(String url, final String pageUrl) throws ItemException {
      Hashtable mapping = new Hashtable();
      // The first response nests results under /json/page. Later pages use /json directly, as
      // collectNextPage maps.
      mapping.put("/json/page/results/id", "id");
      final PageResult pager = new PageResult(baseUrl);
      final PageIterator r = newPagingRequest(pager, mapping, "/json/page/_links/next");
      r.read(url, "/json/page/results");

      // stop iteration if required
      if (pager.isDone()) {
         return true;
      } else {
         if (!Strings.isEmpty(r.getNext())) {
            // continue pagination if continuation node specified
            return collectNextPage(resolveNextUrl(pageUrl, r.getNext()));
         } else {
            return false;
         }
      }
   }

   public boolean collectNextPage(String url) throws ItemException {
      // Resets the query so parameters from an earlier request do not leak into this one.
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
      final PageIterator r = newPagingRequest(pager, mapping, "/json/_links/next");
      r.setResultPath("/json/results");
      final HttpCall c = new HttpCall(req, r);
      c.getRequest().setUrl(url);
      // Each further page adds one recursive call.
      c.execute();

      // stop iteration if required
      if (pager.isDone()) {
         return true;
      } else {
         if (!Strings.isEmpty(r.getNext())) {
            // continue pagination if continuation node specified
            return collectNextPage(resolveNextUrl(url, r.getNext()));
         } else {
            return false;
         }
      }
   }

   private PageIterator newPagingRequest(final PageResult pager, Hashtable mapping, final String nextPath) throws ItemException {
      PageIterator r = new PageIterator(RequestFactory.create(context));
      r.setResult(pager);
      r.setMapping(mapping);
      // Caching and recursion are off because the next link is followed by this class's own loop.
      r.setCaching(false);
      r.setRecursive(false);
      r.setNextPath(nextPath);
      return r;
   }

   /**
    * Keeps the path of url, drops its query, and adds the parameters taken from the next link.
    */
   private String resolveNextUrl(String url, String nextDef) {
      UrlBuilder b = new UrlBuilder(url);
      b.setKeepQuery(false);
      final UrlBuilder n = new UrlBuilder(nextDef);
      addParams(b, n.getParams());
      return b.toString();
   }
}
