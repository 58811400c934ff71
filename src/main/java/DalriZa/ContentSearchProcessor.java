/*
 * Runs a REST content search for one entity through the BaseSearchProcessor hooks. initialize
 * resolves the entity type, limits the row count, picks a search strategy and builds two decorator
 * chains: contentDecorator for whole rows and attributeDecorator for column values. configure
 * builds the query URL and registers JSON paths, and processMeta maps each column to a path.
 * processResult runs the strategy once and keeps its next-rows token, which finish uses to start
 * another SearchRunner pass. Fields set in one hook are read by later ones, so the base class's
 * call order matters.
 */
package DalriZa;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 *
 * <p>Search processor implementation for REST queries constructed from the REST
 * search API</p>
 *
 * @see BaseSearchProcessor
 */
public class ContentSearchProcessor extends BaseSearchProcessor
{
	/**
	 * First primary column seen by processMeta; while it stays empty, processColumnValue lets
	 * every row through.
	 */
	private String firstColumnName = "";
	private boolean firstColumnCaptured = false;
	private boolean usesSearchUrl;
	private String searchUrl;
	/**
	 * Guards processResult so the strategy runs at most once per processor.
	 */
	private boolean searchExecuted = false;
	private String nextRowsToken;
	private SearchStrategy searchStrategy;
	private boolean orderByEnabled;
	private ArrayList<String> orderByColumns = new ArrayList<String>();
	private Hashtable paramMap;
	private EntityType entityType;
	private ResultDecorator contentDecorator = new NoOpDecorator();
	private ResultDecorator attributeDecorator = new NoOpDecorator();

	@java.lang.Override
	protected void initialize() throws QueryException
	{
		entityType = entityResolver.resolve(entityName);
		// Only these six entity types get a search URL, which later adds a ContentTypeDecorator.
		if (entityType == EntityType.SPACES || entityType == EntityType.ATTACHMENTS || entityType == EntityType.BLOGPOSTS
				|| entityType == EntityType.COMMENTS || entityType == EntityType.PAGES || entityType == EntityType.WHITEBOARDS)
		{
			searchUrl = buildSearchUrl();
			usesSearchUrl = true;
		}

		queryBuilder.setSpaceKey(params.get("SpaceKey"));
		queryBuilder.setFullOrderByPushDown(StringUtils.parseBoolean(this.params.get("FullOrderByPushDown"), false));
		queryBuilder.init();

		searchStrategy = createSearchStrategy();

		// Row limits are tightened only without an override URL. Example: maxRows 1000, entity
		// limit 250 and environment limit 100 give 250, then 100. An entity limit of -1 or an
		// environment limit of 0 or less leaves the value as it is.
		if (StringUtils.isEmpty(overrideUrl))
		{
			int rowsAvailable = entityResolver.getMaxRows(entityName);
			this.maxRows = rowsAvailable == -1 ? maxRows : Math.min(maxRows, rowsAvailable);
			int rowConstraint = environment.getLimits().getMaxRows();
			if(rowConstraint > 0)
			{
				this.maxRows = Math.min(maxRows, rowConstraint);
			}
		}
		super.initialize();

		if (entityType == EntityType.PAGECONTENTS)
		{
			contentDecorator = new PageContentDecorator(context, firstColumnName, contentDecorator);
		}
		else if (entityType == EntityType.PAGES && queryBuilder.hasParentFilter() && this.isInternal)
		{
			contentDecorator = new PageDecorator(context, contentDecorator);
		}
		else if(entityType == EntityType.USERSCONTENTRESTRICTIONS || entityType == EntityType.GROUPSCONTENTRESTRICTIONS)
		{
			contentDecorator = new RestrictionDecorator(context, contentDecorator);
		}
		else if (entityType == EntityType.PAGECHILDREN)
		{
			contentDecorator = new ChildPageDecorator(context, contentDecorator);
		}

		// Each assignment wraps the current chain, so later wrappers sit outside earlier ones;
		// OrderByDecorator, when added, is outermost.
		if (usesSearchUrl)
		{
			contentDecorator = new ContentTypeDecorator(context, searchUrl, contentDecorator);
		}

		// This takes effect only if orderByEnabled was set in configure and processMeta collected
		// columns before this point.
		if(orderByEnabled && orderByColumns.size() > 0)
		{
			contentDecorator = new OrderByDecorator(orderByColumns, contentDecorator);
		}

		// The attribute chain always gets exactly one decorator over the NoOpDecorator, with
		// DefaultDecorator as the fallback.
		if (entityType == EntityType.LABELS)
		{
			attributeDecorator = new LabelDecorator(context, "labelid", attributeDecorator);
		}
		else if (entityType == EntityType.CONTRIBUTORS)
		{
			attributeDecorator = new LabelDecorator(context, "usertype", attributeDecorator);
		}
		else if (entityType == EntityType.PAGECHILDREN)
		{
			attributeDecorator = new PageChildrenDecorator(context, attributeDecorator);
		}
		else
		{
			attributeDecorator = new DefaultDecorator(context, attributeDecorator);
		}
	}

	@java.lang.Override
	public void finish() throws QueryException
	{
		super.finish();
		// A further pass runs only when a next-rows token exists and the settings ask for missing
		// rows.
		if (!StringUtils.isEmpty(nextRowsToken) && ConfluenceHelper.isFetchMissingRows(settings))
		{
			Row statement = context.getStatement();
			((MutableStatement)statement).setWritable(true);
			String attempt = statement.getValue("_missingrecordsattempt");
			// The attempt count grows only while the token contains baseUrl; for example, a stored
			// 2 becomes 3. Any other token clears the marker to an empty string.
			statement.setValue("_missingrecordsattempt", StringUtils.contains(nextRowsToken, baseUrl) ? StringUtils.toString(StringUtils.parseInt(attempt, 1) + 1) : "");
			statement.setValue("rows@next", nextRowsToken);
			SearchRunner searchRunner = new SearchRunner(context, ContentSearchProcessor.class);
			try
			{
				searchRunner.run();
			}
			finally
			{
				// The marker is removed even if the nested run throws.
				statement.remove("_missingrecordsattempt");
			}
		}
	}

	/**
	 * Chooses the search strategy for the current entity.
	 * @return the search strategy to use
	 * @throws QueryException if the strategy cannot be created
	 */
	private SearchStrategy createSearchStrategy() throws QueryException
	{
		// Internal processors use UsersStrategy for USERS and AllUsersStrategy for every other
		// entity, so the branches below apply only to non-internal ones.
		if (isInternal)
		{
			if(entityType == EntityType.USERS)
			{
				return new UsersStrategy(context);
			}

			return new AllUsersStrategy(context);
		}
		else if (entityType == EntityType.ALLUSERS || entityType == EntityType.ALLRELATEDCONTENTS_INTERNAL
				|| entityType == EntityType.AUDITRECORDS && ConfluenceHelper.supportsNewAuditApi(settings))
		{
			// Because && binds tighter than ||, AUDITRECORDS gets here only when the new audit API
			// is supported.
			return new AllUsersStrategy(context);
		}
		else if (SearchModeCheck.isAncestorMode(settings))
		{
			// Ancestor mode is checked only after the entity cases, and ContentStrategy covers
			// everything else.
			return new AncestorStrategy(context);
		}

		return new ContentStrategy(context);
	}

	@Override
	public void processMeta(TableMeta columnMetadata) throws QueryException
	{
		String fieldName = columnMetadata.getName();
		String additionalInfo = columnMetadata.getAttribute("other:aggregate");

		// Columns with an other:aggregate attribute get no path mapping. Otherwise each
		// comma-separated internal name adds its own mapping under repeatElementXPath.
		if(StringUtils.isEmpty(additionalInfo))
		{
			String internalName = columnMetadata.getAttribute("other:internalname");

			if(!StringUtils.isEmpty(internalName))
			{
				for(String internalPath : StringUtils.split(internalName, ','))
				{
					PathMapper.map(params, fieldName, repeatElementXPath + StringUtils.append(internalPath, fieldName));
				}
			}
			else
			{
				PathMapper.map(params, fieldName, repeatElementXPath + fieldName);
			}
		}

		// Capture the first primary column.
		if (!firstColumnCaptured && columnMetadata.isPrimary())
		{
			firstColumnName = fieldName;
			firstColumnCaptured = true;
		}

		// Only TIMESTAMP columns whose other:orderby is true are collected, and only once order-by
		// is enabled.
		if(this.orderByEnabled && columnMetadata.getType() == java.sql.Types.TIMESTAMP && StringUtils.parseBoolean(columnMetadata.getAttribute("other:orderby"), false))
		{
			this.orderByColumns.add(fieldName);
		}
	}

	@java.lang.Override
	public void open(Row prev) throws QueryException
	{
		// The cursor comes from the first row passed in, and operation names are applied once;
		// later calls reuse it.
		if (this.statement == null)
		{
			this.statement = prev.getCursor();
			OperationNames.apply(statement, paramMap);
		}

		super.open(prev);
	}

	@java.lang.Override
	public void processRow(Row row) throws QueryException
	{
		OperationNames.apply(context.getEnvironment().getCount(), context.getEnvironment().getDetail(), paramMap);
		contentDecorator.processRow(row);
	}

	@java.lang.Override
	public void processColumnValue(Row row) throws QueryException
	{
		// A row reaches the attribute chain when its first-column value is non-empty or no first
		// column was captured; rows with an empty key are skipped.
		if (!StringUtils.isEmpty(row.getValue(firstColumnName)) || StringUtils.isEmpty(firstColumnName))
		{
			attributeDecorator.processRow(row);
		}
	}

	@java.lang.Override
	public void processResult(Row row) throws QueryException
	{
		// getResultCount gives -1 without a handle or result, which passes this check.
		if (getResultCount() < 400 && !searchExecuted)
		{
			SearchRequest search = new SearchRequest(row, this.baseUrl, maxRows);
			searchStrategy.prepare(search);
			nextRowsToken = searchStrategy.execute(search);
			searchExecuted = true;
		}
	}

	protected int getResultCount()
	{
		return (connectionHandle != null && connectionHandle.result != null) ? connectionHandle.result.getType() : -1;
	}

	@java.lang.Override
	public void configure() throws QueryException
	{
		this.queryBuilder.setMaxRows(this.maxRows);
		this.queryBuilder.build();
		paramMap = queryBuilder.getParameters();
		if (!StringUtils.isEmpty(overrideUrl))
		{
			baseUrl = overrideUrl;
		}
		else
		{
			baseUrl = basePath + queryBuilder.getQueryString();
		}

		// The single-result path is used only when it is set and the query yields one result. A
		// trailing slash is then forced, so "/json/results" becomes "/json/results/".
		if(!StringUtils.isEmpty(params.get("repeatelementxpathsingle")) && queryBuilder.isSingleResult())
		{
			repeatElementXPath = params.get("repeatelementxpathsingle");
		}
		else
		{
			repeatElementXPath = params.get("repeatelementxpath");
		}

		if(!StringUtils.endsWith(repeatElementXPath, "/", false))
		{
			repeatElementXPath += "/";
		}

		if(!StringUtils.isEmpty(params.get("subrepeatelement")))
		{
			params.set("subrepeatelement", repeatElementXPath + params.get("subrepeatelement"));
		}

		this.httpMethod = "get";

		if(this.isInternal)
		{
			// Ancestors config for pages
			if(entityType == EntityType.PAGES)
			{
				PathMapper.map(params, "parentIds", "/json/results/content/ancestors/id");
				PathMapper.map(params, "childSpecificUrl", "/json/results/content/ancestors/children/page/_links/self");
				pathRegistry.addChildPath("children", "/json/results/content/ancestors/children");
			}

			// Order-by push-down needs both the setting and entity support for the current auth
			// type and version.
			this.orderByEnabled = ConfluenceHelper.isFullOrderByPushDown(settings) && entityResolver.supportsOrderBy(this.authInfo.getAuthType(), this.environment.getVersion());
		}

		// Three JSON locations are registered under the same NextPageURL name.
		PathMapper.map(params, "NextPageURL", "/json/viewContentRestrictions/_links/next");
		PathMapper.map(params, "NextPageURL", "/json/_links/next");
		PathMapper.map(params, "NextPageURL", "/json/pagingInfo/nextPageLink");
		PathMapper.map(params, "Start", "/json/start");
		PathMapper.map(params, "Size", "/json/size");
		PathMapper.map(params, "Limit", "/json/limit");
		PathMapper.map(params, "TotalSize", "/json/totalSize");

		// Ancestors config for page children
		if(entityType == EntityType.PAGECHILDREN)
		{
			PathMapper.map(params, "ancestorsStatus", "/json/results/content/ancestors/status");
		}

		// XPath to select results
		if(entityType != EntityType.USERSCONTENTRESTRICTIONS && entityType != EntityType.GROUPSCONTENTRESTRICTIONS)
		{
			// Restriction entities keep the registry's existing root path instead of "/json".
			pathRegistry.setRootPath("/json");
		}

		pathRegistry.setIgnoredErrors(new String[] { "CQL was parsed but the search manager was unable to execute the search" });

	}

	/**
	 * Creates the initial URL to hit the search API
	 * @return String representation of the URL
	 * @throws QueryException if construction of the URL fails
	 */
	private String buildSearchUrl() throws QueryException
	{
		UrlBuilder searchUrlBuilder = new UrlBuilder(StringUtils.normalizeUrl(this.settings.get("url"), true));

		if (isInternal)
		{
			searchUrlBuilder.addPathSegments(new String[] { "wiki" });
		}

		return searchUrlBuilder.build(false);
	}

	public boolean isAncestorMode()
	{
		// Reflects the strategy chosen in initialize; before that, searchStrategy is null and this
		// returns false.
		return searchStrategy instanceof AncestorStrategy;
	}
}
