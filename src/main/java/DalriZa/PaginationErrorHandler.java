/*
 * Runs the content query for the current statement and, when CloudChecks.isSupported accepts the
 * connection, turns some server errors during an ancestor-mode content search into a move to the
 * next page. execute picks a processor from the filter's root access name and runs it through a
 * ProcessorExecutor. On an accepted error it hands off to retryNextPage, which keeps paging state
 * in the context and points the page provider at the next offset.
 */
package DalriZa;

/**
 * Handles server errors (5xx) during paginated requests by moving on to the next page.
 */
public class PaginationErrorHandler implements Processor {

	@Override
	public void execute(ExecutionContext context) throws ItemException {
		ConnectionHandle connection = (ConnectionHandle) context.getAttribute("connection");
		String ignoreErrors = connection.getProperty("IgnoreErrorsOnPagination");
		StatementHandle statement = (StatementHandle) context.getAttribute("statement");
		String rootName = statement.getQuery().getRoot().getFilter().getAccess();
		Processor processor;
		// The two content-restriction roots use SimpleContentProcessor; every other root uses the
		// content search processor, whose errors are the only ones recovered below.
		if (StringUtils.containsAny(new String[] { "AllUsersContentRestrictions", "AllGroupsContentRestrictions" }, rootName, true)) {
			processor = new SimpleContentProcessor();
		} else {
			processor = new ContentSearchProcessor();
		}
		if (CloudChecks.isSupported(connection)) {
			ProcessorExecutor executor = null;
			try {
				executor = new ProcessorExecutor(context, processor.getClass());
				executor.run();
			} catch (ItemException error) {
				// The error is rethrown unless the failing processor is an ancestor-mode content
				// search and its code is an accepted 5xx; a non-numeric code becomes 0 and is
				// never accepted.
				if (!(executor.getCurrent() instanceof ContentSearchProcessor)) {
					throw error;
				}
				ContentSearchProcessor searchProcessor = (ContentSearchProcessor) executor.getCurrent();
				if (!isRetryableStatus(StringUtils.toInt(error.getCode(), 0), ignoreErrors)) {
					throw error;
				}
				if (!searchProcessor.isAncestorMode()) {
					throw error;
				}
				retryNextPage(context, connection, error, searchProcessor);
			}
		} else {
			// Connections that fail the check run the processor directly, with no recovery.
			context.run(processor, context.getConfig());
		}
	}

	private void retryNextPage(ExecutionContext context, ConnectionConfig config, ItemException error, ContentSearchProcessor searchProcessor) throws ItemException {
		// With a next link present, new state starts from the last page URL at page 1 and is saved
		// to the context.
		if (StringUtils.isNotBlank(context.getParam("rows@next"))) {
			String nextUrl = buildNextPageUrl(searchProcessor.lastPageUrl);
			PaginationState state = new PaginationState(UrlFactory.forConfig(config));
			state.setNextUrl(nextUrl);
			state.setPage(1);
			PaginationState.save(context, state);
			((PageProvider) context.getAttribute("pageprovider")).setUrl(nextUrl);
			return;
		}
		PaginationState state = PaginationState.load(context);
		if (state == null) {
			return;
		}
		String nextUrl = context.getParam("rows@next");
		// The current next link must match the saved start URL, or the error is wrapped as a
		// first-page failure.
		if (!StringUtils.equals(nextUrl, state.getStartUrl())) {
			throw ErrorFactory.create(error, "Unexpected error due to first page failure.");
		}
		state.setPage(state.getPage() + 1);
		if (state.getPage() >= state.getTotal()) {
			throw error;
		}
		nextUrl = buildNextPageUrl(nextUrl);
		state.setNextUrl(nextUrl);
		((PageProvider) context.getAttribute("pageprovider")).setUrl(nextUrl);
	}

	/**
	 * For start=40 and limit=20, buildPagingParams is asked for start 60 with limit 20; a missing
	 * start counts as 0 and a missing limit as -1.
	 */
	private String buildNextPageUrl(String url) throws ItemException {
		UrlParams params = new UrlParams(url);
		int start = StringUtils.toInt(params.getParam("start"), 0);
		int limit = StringUtils.toInt(params.getParam("limit"), -1);
		return ConfluenceTableSource.buildPagingParams(params, start + limit, limit);
	}

	@Override
	public String getName() {
		return "";
	}

	private static boolean isServerErrorCode(int code) {
		return code >= 500 && code < 600;
	}

	/**
	 * Only 500 to 599 can pass; "*" in any case then accepts all of them, otherwise the code must
	 * be in the comma list, so "502,503" accepts 503 but not 500.
	 */
	private static boolean isRetryableStatus(int code, String ignoreErrors) {
		if (!isServerErrorCode(code)) {
			return false;
		}
		if (StringUtils.equalsIgnoreCase(ignoreErrors, "*")) {
			return true;
		}
		return StringUtils.contains(StringUtils.split(ignoreErrors, ","), StringUtils.toString(code));
	}
}
