package TordeVo;

import java.util.Hashtable;

/**
 * Reader for a paged results using links
 */
public class PagedResultsReader extends RestReader {

	private final String baseUrl;
	private final ConnectionContext context;

	/**
	 * Constructs a new reader
	 *
	 * @param baseUrl
	 *            the base link URL
	 * @param context
	 *            a connection context
	 */
	public PagedResultsReader(String baseUrl, ConnectionContext context) {
		this.baseUrl = baseUrl;
		this.context = context;
	}

	/**
	 * Read all pages of data and output them to the channel
	 * @param selector the row selector
	 * @param initialUrl the initial page URL
	 * @return true if limit reached
	 * @throws DataException if a common exception happens
	 */
	public boolean readAllPages(String selector, String initialUrl) throws DataException {
		// The first response nests the results and the next link under /json/page. Later pages
		// (readPage) use the same paths without the /page level.
		Hashtable<String, String> pageFields = new Hashtable<>();
		pageFields.put("/json/page/results/id", "id");
		RowCollector source = new RowCollector(baseUrl);
		JsonRowParser p = createParser(source, pageFields, "/json/page/_links/next");
		p.parse(selector, "/json/page/results");

		// Stops as soon as the collector reaches its row limit. Returning true tells the caller
		// that the limit ended the read.
		if (source.isLimitReached())
			return true;

		String nextUrl = p.getNextLink();
		if (!TextUtil.isEmpty(nextUrl)) {
			// Next-link query parameters are resolved against initialUrl. Each following page adds
			// one recursive call.
			return readPage(resolveNextUrl(initialUrl, nextUrl));
		}
		return false;
	}

	/**
	 * Reads the results page at the given URL and outputs it to the channel
	 *
	 * @param url an URL
	 * @return true if limit reached
	 * @throws DataException if a common exception happens
	 */
	public boolean readPage(String url) throws DataException {
		// Re-initialises and refreshes auth before every page request, so each page is sent with
		// the current token.
		initialize(context);
		auth.refresh();

		RestRequest hrequest = new RestRequest(context);
		hrequest.setAuthorization(authScheme, auth.getToken());
		hrequest.setMethod("get");
		hrequest.setContentType("application/json");

		Hashtable<String, String> pageFields = new Hashtable<>();
		pageFields.put("/json/results/id", "id");
		RowCollector source = new RowCollector(baseUrl);
		JsonRowParser p = createParser(source, pageFields, "/json/_links/next");
		p.setRowPath("/json/results");

		RestCall call = new RestCall(hrequest, p);
		call.getRequest().setUrl(url);
		call.execute();

		// The limit check comes before the next link is followed, so no request is made once the
		// limit is reached.
		if (source.isLimitReached())
			return true;

		String nextUrl = p.getNextLink();
		if (!TextUtil.isEmpty(nextUrl)) {
			// Resolved against this page's URL, not the first one.
			return readPage(resolveNextUrl(url, nextUrl));
		}
		return false;
	}

	/**
	 * Creates a JSON parser with the given collector, mapped fields and
	 * next link path
	 *
	 * @param source
	 *            the data source
	 * @param mappedFields
	 *            the mapped fields
	 * @param nextLinkPath
	 *            the path of the next page link
	 * @return a JSON parser instance
	 * @throws DataException
	 *             if a common exception happens
	 */
	private JsonRowParser createParser(RowCollector source, Hashtable<String, String> mappedFields, String nextLinkPath)
			throws DataException {
		JsonRowParser p = new JsonRowParser(ProviderUtil.getSettings(context));
		p.setCollector(source);
		p.setMappedFields(mappedFields);
		// Non-strict parsing with untrimmed values.
		p.setStrict(false);
		p.setTrimValues(false);
		p.setNextLinkPath(nextLinkPath);
		return p;
	}

	/**
	 * Resolves the given url against the base url
	 *
	 * @param baseUrl
	 *            the base url
	 * @param url
	 *            the url to be resolved
	 * @return the resolved url
	 */
	private String resolveNextUrl(String baseUrl, String url) {
		// Keeps the path of baseUrl and adds the query parameters of the next link. The next
		// link's own path is ignored. Encoding is off, so parameter values are appended exactly as
		// they appear in the link.
		UrlBuilder urlResolver = new UrlBuilder(baseUrl);
		urlResolver.setEncoding(false);
		UrlBuilder nextUrlResolver = new UrlBuilder(url);
		RestReader.addParameters(urlResolver, nextUrlResolver.getParameters());
		return urlResolver.toString();
	}
}
