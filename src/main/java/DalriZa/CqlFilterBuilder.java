/*
 * Turns parsed query conditions, sort items, offsets and aggregates into a request statement for
 * one entity, in one of two modes chosen by metadataProvider.supportsSearch. In search mode each
 * condition is rendered as CQL text through toCql, appendCondition, addFilterCondition and
 * addCqlCondition, collected in whereClause and finally sent as a single cql filter; otherwise
 * conditions become named entries in the inherited filters table. Callers feed conditions, order
 * items and setters first, then buildQuery reads all this accumulated state once to add space,
 * expansion, paging and date filters and produce result.
 */
package DalriZa;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class CqlFilterBuilder extends QueryBuilderBase
{
	/**
	 * Expansion names in first-seen order without duplicates; filled by accept through
	 * collectExpansions, extended with defaults in buildExpansion, then joined with commas.
	 */
	private final ArrayList<String> expansions = new ArrayList<>();
	private boolean includeArchivedSpaces = false;
	private String timeZone;
	private boolean singleResult = false;
	private String spaceKey;
	private boolean spaceFilterEnabled = true;
	/**
	 * CQL condition text built up by appendCondition in search mode; buildQuery later appends the
	 * entity's default filter, the space key and the sort clause to it.
	 */
	private final StringBuilder whereClause = new StringBuilder();
	/**
	 * Hand-off slot between addCqlCondition, which writes the text for one leaf condition, and
	 * toCql, which reads and clears it right after the base-class call; a leaf that sets nothing
	 * yields an empty string.
	 */
	private String pendingFragment = "";
	private final StringBuilder orderByClause = new StringBuilder();
	/**
	 * Set when toCql joins two non-empty sides with OR; it stops isSingleResultFilter from
	 * reporting a single result.
	 */
	private boolean containsOr = false;
	private String idPropertyName;
	private boolean sortRestricted;
	private boolean parentIdFilter = false;
	/**
	 * Column name to value for mirror columns accepted in non-search mode; exposed through
	 * getMirrorValues.
	 */
	private final Hashtable mirrorValues = new Hashtable();
	private boolean allowDescending;
	private boolean multipleOrderKeys = false;
	private final EntityType contentType;
	/**
	 * Conditions accepted in search mode, keyed by normalized or lowercased column name;
	 * addOrderBy consults the contenttype entry.
	 */
	private final Hashtable cqlFilters = new Hashtable();
	private final String entityKey;
	/**
	 * Page size sent as the limit filter; stays 0 unless setLimit is called.
	 */
	private int limit;
	/**
	 * Kept as text because applyOffset copies the expression's string value straight into the
	 * start filter.
	 */
	private String startOffset = "0";
	private final TableAccess metadataProvider;

	/**Constructor*/
	public CqlFilterBuilder(QueryEncoder queryEncoder, ResultContext columns, RequestProperties properties, TableAccess metadataProvider)
	{
		// Must run before updateMultipleOrderKeys below, which reads columns.
		super(queryEncoder.getBase(), columns);
		this.properties = properties;
		entityKey = properties.getEntityKey();
		operation = queryEncoder.getOperation();
		this.metadataProvider = metadataProvider;
		// Resolved once here; buildQuery, accept, addFilterCondition, getDraftFilter and
		// addOrderBy all branch on it.
		contentType = metadataProvider.getEntityType(entityKey);
		updateMultipleOrderKeys();
	}

	/**Build query.
	@throws ItemException*/
	@Override
	protected void buildQuery() throws ItemException
	{
		// Any operation other than SELECT skips the CQL, expansion and paging steps and builds its
		// statement directly from filters.
		if (operation != Operation.SELECT)
		{
			if (operation == Operation.DELETE)
			{
				// getDraftFilter removes a status filter equal to draft and reports true, so the
				// delete sends draft=true instead; any other status gives draft=false, and no
				// status adds nothing.
				Boolean draft = getDraftFilter();
				if (draft != null)
				{
					filters.put("draft", new Filter("draft", StringUtils.valueOf(draft).toLowerCase(), Operator.EQUAL, null));
				}
			}
			result = buildStatement(filters, metadataProvider.getPaths(entityKey, operation), contentType != EntityType.COMMENTS, operation == Operation.DELETE, options);
			return;
		}
		String[] paths = metadataProvider.getPaths(entityKey, operation);
		// whereClause is only filled in search mode, so for labels and contributors a query
		// without a CQL-producing condition fails here, listing the filterable columns and their
		// operators.
		if ((contentType == EntityType.LABELS || contentType == EntityType.CONTRIBUTORS) && (whereClause.length() <= 0))
		{
			throw ErrorFactory.create("At least one of the following columns with their specified operators must be included in the WHERE clause: {0}.", describeFilterableColumns(columns));
		}
		// An explicit spacekey or cql filter, or one of these entity types, turns off the
		// automatic space.key clause added below.
		if (filters.containsKey("spacekey") || filters.containsKey("cql") || contentType == EntityType.GROUPS || contentType == EntityType.GROUPMEMBERS || contentType == EntityType.AUDITRECORDS || contentType == EntityType.SPACES)
		{
			spaceFilterEnabled = false;
		}
		// -- Calculate the expansion for this request, if it can be specified.
		String expand = buildExpansion();
		if (!StringUtils.isEmpty(expand))
		{
			filters.put("expand", new Filter("expand", expand, Operator.EQUAL, null));
		}
		// -- If the request should be converted to CQL then build the query
		if (metadataProvider.supportsSearch(entityKey, operation))
		{
			// The default entity filter is added only when whereClause does not mention type, or
			// when its first type is the tail of its first .type; in ancestor.type=x, .type is at
			// 8 and type at 9, so 9-1 equals 8 and the default is still added.
			if ((whereClause.indexOf("type") < 0) || ((whereClause.indexOf(".type") > -1) && (whereClause.indexOf("type") - 1 == whereClause.indexOf(".type"))))
			{
				if (!StringUtils.isEmpty(metadataProvider.getFilter(entityKey, operation)))
				{
					if (whereClause.length() > 0)
					{
						whereClause.append(" and ");
					}
					whereClause.append(metadataProvider.getFilter(entityKey, operation));
				}
			}
			if (spaceFilterEnabled && !StringUtils.isEmpty(spaceKey))
			{
				if (whereClause.length() > 0)
				{
					whereClause.append(" and ");
				}
				// The key is escaped so a quote or backslash in it cannot end the CQL string
				// early.
				whereClause.append("space.key=\"").append(escapeCqlString(spaceKey)).append("\" ");
			}
			// A sort clause is skipped when the CQL text already has one, for instance from a raw
			// cql condition, so the text never carries two.
			if (!whereClause.toString().toLowerCase().contains(" order by"))
			{
				String orderClause = orderByClause.toString();
				if (!StringUtils.isEmpty(orderClause))
				{
					whereClause.append(" ").append(orderClause);
				}
			}
			if (whereClause.length() > 0)
			{
				// The whole CQL text travels as one VARCHAR filter named cql, declared with length
				// 2000.
				TableMeta cqlMeta = new TableMeta(entityKey, entityKey, "cql", "cql", Types.VARCHAR, 2000);
				filters.put("cql", new Filter("cql", whereClause.toString(), Operator.EQUAL, cqlMeta));
			}
			if (includeArchivedSpaces)
			{
				TableMeta archivedMeta = new TableMeta(entityKey, entityKey, "includeArchivedSpaces", "includeArchivedSpaces", Types.VARCHAR, 2000);
				filters.put("includeArchivedSpaces", new Filter("includeArchivedSpaces", "true", Operator.EQUAL, archivedMeta));
			}
		}
		// Limit and start are omitted when an id equality pins a single record, and for the two
		// content-restriction entity types.
		if (!isSingleResultFilter() && contentType != EntityType.USERSCONTENTRESTRICTIONS && contentType != EntityType.GROUPSCONTENTRESTRICTIONS)
		{
			filters.put("limit", new Filter("limit", limit + "", Operator.EQUAL, new TableMeta("limit", "limit")));
			// start is sent in search mode or when the entity is not paged; a paged non-search
			// entity gets no start filter.
			if (metadataProvider.supportsSearch(entityKey, operation) || !metadataProvider.isPaged(entityKey, operation))
			{
				filters.put("start", new Filter("start", startOffset, Operator.EQUAL, new TableMeta("start", "start")));
			}
		}
		// For groups with at least three paths, path 1 serves id lookups and path 2 name lookups;
		// otherwise the full path array is kept.
		if (contentType == EntityType.GROUPS && paths.length > 2)
		{
			if (filters.containsKey("id"))
			{
				paths = new String[] {paths[1]};
			}
			else if (filters.containsKey("name"))
			{
				paths = new String[] {paths[2]};
			}
		}
		// Analytics requests without a fromDate get one for the day before now, formatted
		// yyyy-MM-dd.
		if ((contentType == EntityType.VIEWERSANALYTICS || contentType == EntityType.VIEWSANALYTICS) && !filters.containsKey("fromDate"))
		{
			DateTime dateTime = DateTime.now();
			dateTime.addDays(-1);
			filters.put("fromDate", new Filter("fromDate", dateTime.format("yyyy-MM-dd"), Operator.EQUAL, null));
		}
		// Hashtable enumeration order is unspecified, so the parameter order in list does not
		// follow the order in which filters were added.
		ArrayList list = new ArrayList();
		Enumeration keys = filters.keys();
		while (keys.hasMoreElements())
		{
			addToList(list, false, filters.get((String)keys.nextElement()));
		}
		result = OperationNames.buildSelect(list, paths, true, true, options);
		// The last flag is true only when the select text contains no ? character.
		result += OperationNames.buildWhere(list, true, !StringUtils.contains(result, "?", false));
	}

	/**Accept a function filter.
	@param aggregate Aggregate
	@return True if accepted */
	@Override
	public boolean accept(Aggregate aggregate)
	{
		if (super.accept(aggregate))
		{
			// Sticky: once a pages query sees a ParentId aggregate or any ExpansionAggregate,
			// parentIdFilter stays true for this builder.
			if (contentType == EntityType.PAGES && !parentIdFilter)
			{
				parentIdFilter = aggregate instanceof ExpansionAggregate || StringUtils.equalsIgnoreCase("ParentId", aggregate.getColumnName());
			}
			collectExpansions(aggregate);
			return true;
		}
		return false;
	}

	/**
	 * An ExpansionAggregate pulls the expansion attribute of every column, any other aggregate
	 * only that of its own column when the column exists; any exception is swallowed, so a failed
	 * lookup just adds nothing.
	 */
	private void collectExpansions(Aggregate aggregate)
	{
		try
		{
			if (aggregate instanceof ExpansionAggregate)
			{
				TableMeta[] metas = columns.getColumns();
				for (TableMeta meta : metas)
				{
					addExpansion(meta.getAttribute("other:expansion"));
				}
			}
			else
			{
				String columnName = aggregate.getColumnName();
				addExpansion(columns.hasColumn(columnName) ? columns.column(columnName).getAttribute("other:expansion") : null);
			}
		}
		catch (Exception ignored)
		{}
	}

	/**
	 * Empty names and repeats are ignored, so each expansion appears once, in insertion order.
	 */
	private void addExpansion(String expansion)
	{
		if (!StringUtils.isEmpty(expansion) && !expansions.contains(expansion))
		{
			expansions.add(expansion);
		}
	}

	/**Generate CQL clause. @param expression Expression
	@param list Parameters
	@param negate Negate
	@return String CQL clause
	@throws ItemException */
	public String toCql(Expression expression, ArrayList<Filter> list, boolean negate) throws ItemException
	{
		// Renders the left side before the right; a side with no text is dropped, so A joined with
		// an empty side becomes (A), two empty sides give an empty string, and the connective is
		// written only when both sides have text.
		if (expression instanceof LogicalExpression)
		{
			StringBuilder builder = new StringBuilder();
			String left = toCql(((LogicalExpression)expression).getLeft(), list, negate);
			int hasLeft = !StringUtils.isEmpty(left) ? 1 : 0;
			Connective connective = ((LogicalExpression)expression).getConnective();
			String right = toCql(((LogicalExpression)expression).getRight(), list, negate);
			int hasRight = !StringUtils.isEmpty(right) ? 1 : 0;
			if (hasLeft != 0 || hasRight != 0)
			{
				builder.append("(");
				if (hasLeft != 0)
				{
					builder.append(left);
					if (hasRight != 0)
					{
						if (connective == Connective.And)
						{
							builder.append(" AND ");
						}
						else if (connective == Connective.Or)
						{
							builder.append(" OR ");
							// Only an OR that actually joins two rendered conditions sets
							// containsOr.
							containsOr = true;
						}
						builder.append(right);
					}
				}
				else
				{
					builder.append(right);
				}
				builder.append(")");
			}
			return builder.toString();
		}
		else if (expression instanceof RawExpression)
		{
			// Raw expressions cannot be rendered as CQL, so they are recorded as unsupported and
			// contribute no text.
			unsupported.add(new UnsupportedExpression((RawExpression)expression, ClauseType.Where));
			return "";
		}
		// The base-class handling of a leaf may reach addCqlCondition, which leaves its text in
		// pendingFragment; clearing it here makes the next leaf start empty.
		super.appendCondition(expression, list, negate);
		String fragment = pendingFragment;
		pendingFragment = "";
		return fragment;
	}

	/**Add parsed expressions.
	@param expression Expression
	@param list Parameters
	@param negate Negate
	@return boolean True if no error
	@throws ItemException */
	@Override
	public boolean appendCondition(Expression expression, ArrayList<Filter> list, boolean negate) throws ItemException
	{
		if (metadataProvider.supportsSearch(entityKey, operation))
		{
			// The result reflects every unsupported entry collected so far, not just this
			// expression's.
			whereClause.append(toCql(expression, list, negate));
			return unsupported.size() == 0;
		}
		return super.appendCondition(expression, list, negate);
	}

	/**Add a filter to the query.
	@param operator Operator
	@param condition Column Condition
	@param valueCondition Value Condition
	@param negate Negate
	@param expression Expression
	@return True of the filter was added
	@throws ItemException */
	@Override
	public boolean addFilter(Operator operator, ColumnCondition condition, ColumnCondition valueCondition, boolean negate, Expression expression) throws ItemException
	{
		// An EQUAL on a mirror or filterable id column, where = is not a partial operator, decides
		// singleResult: true with one id column, or with several only if this column is marked
		// isSingleResultKey. A later matching filter overwrites the earlier decision.
		boolean mirror = StringUtils.toBoolean(condition.meta.getAttribute("other:mirror"), false);
		boolean filterable = StringUtils.toBoolean(condition.meta.getAttribute("other:filterable"), false);
		if ((mirror || filterable) && condition.meta.isIdColumn() && operator == Operator.EQUAL && !isPartialOperator(condition.meta, "="))
		{
			singleResult = !multipleOrderKeys || StringUtils.toBoolean(condition.meta.getAttribute("other:isSingleResultKey"), false);
		}
		return addFilterCondition(operator, condition, valueCondition, negate, expression);
	}

	private boolean addFilterCondition(Operator operator, ColumnCondition condition, ColumnCondition valueCondition, boolean negate, Expression expression) throws ItemException
	{
		String value;
		TableMeta meta = condition.meta();
		String columnName = meta.getName();
		// The request parameter name comes from the filtername attribute, falling back to the
		// column name, and is normalized.
		String filterName = StringUtils.normalize(StringUtils.firstNonEmpty(meta.getAttribute("other:filtername"), columnName));
		// Negated conditions never become native filters; the operator must also be in the
		// column's supportedoperators list and the column marked filterable.
		boolean canFilter =
				!negate && OperationNames.isSupportedOperator(meta.getAttribute("other:supportedoperators"), operator) && StringUtils.toBoolean(meta.getAttribute("other:filterable"), false);
		// Update and delete skip this block; for them only an EQUAL on a column whose attribute
		// named by idPropertyName is true becomes a filter, and anything else is unsupported.
		if (operation != Operation.UPDATE && operation != Operation.DELETE)
		{
			value = valueCondition.getValue();
			boolean isListOp = false;
			// Lists render as a parenthesised comma list: items x and y become ("x","y") for a
			// VARCHAR column, with quotes and backslashes escaped, and (x,y) otherwise.
			if (operator == Operator.IN || operator == Operator.NOT_IN)
			{
				isListOp = true;
				StringBuilder builder = new StringBuilder("(");
				for (int i = 0; i < valueCondition.getValues().size(); i++)
				{
					String item = valueCondition.getValues().get(i);
					if (i != 0)
					{
						builder.append(",");
					}
					if (condition.meta().getDataType() == Types.VARCHAR)
					{
						builder.append("\"").append(escapeCqlString(item)).append("\"");
					}
					else
					{
						builder.append(item);
					}
				}
				builder.append(")");
				value = builder.toString();
			}
			String operatorSql = new Comparison(null, operator, null).getOperatorSql();
			if (operator == Operator.LIKE && negate)
			{
				operatorSql = "NOT " + operatorSql;
			}
			if (operator == Operator.LIKE)
			{
				// Search mode accepts only prefix patterns; other modes reject only general
				// patterns and drop the trailing percent, so abc% is sent as abc.
				LikeParser.LikeType likeType = LikeParser.classify(value);
				if (metadataProvider.supportsSearch(entityKey, operation))
				{
					if (likeType != LikeParser.LikeType.StartsWith)
					{
						unsupported.add(new UnsupportedExpression(expression, ClauseType.Where));
						return false;
					}
				}
				else
				{
					if (likeType == LikeParser.LikeType.Pattern)
					{
						unsupported.add(new UnsupportedExpression(expression, ClauseType.Where));
						return false;
					}
					value = LikeParser.stripTrailingPercent(value);
				}
			}
			// A partial operator, listed in the partialoperators attribute, still sends the filter
			// but adds an always-true unsupported entry, so appendCondition and the non-search
			// branch below report false.
			boolean partialMatch = isPartialOperator(meta, operatorSql);
			if (metadataProvider.supportsSearch(entityKey, operation))
			{
				// If addCqlCondition declines, control falls to the unsupported entry below; the
				// non-search branch is not tried.
				if (addCqlCondition(operator, value, isListOp, columnName, operatorSql, meta, canFilter))
				{
					if (partialMatch)
					{
						unsupported.add(new UnsupportedExpression(Expressions.TRUE, ClauseType.Where));
					}
					return true;
				}
			}
			else if (canFilter)
			{
				if (partialMatch)
				{
					unsupported.add(new UnsupportedExpression(Expressions.TRUE, ClauseType.Where));
				}
				if (StringUtils.toBoolean(condition.meta().getAttribute("other:mirror"), false))
				{
					// Stored alongside the regular filter, keyed by the column's own name.
					mirrorValues.put(condition.meta().getName(), valueCondition.getValue());
				}
				if (StringUtils.toBoolean(meta.getAttribute("other:timestamp"), false))
				{
					// Timestamp columns are sent as the millisecond value of the parsed raw value,
					// not the formatted one.
					long millis = DateTime.parseTimestamp(valueCondition.rawValue, false, true).toMillis();
					filters.put(columnName.toLowerCase(), new Filter(filterName, StringUtils.valueOf(millis), operator, condition.meta));
				}
				else if (contentType == EntityType.VIEWERSANALYTICS || contentType == EntityType.VIEWSANALYTICS)
				{
					filters.put(StringUtils.firstNonEmpty(meta.getAttribute("other:internalname"), filterName), new Filter(condition.rawValue, value, operator, meta));
				}
				else if (StringUtils.toBoolean(meta.getAttribute("other:isPropagateCol"), false))
				{
					// Propagated columns are accepted without adding any filter.
					return true;
				}
				else
				{
					filters.put(columnName.toLowerCase(), new Filter(filterName, value, operator, meta));
				}
				// False here when a partial match, or any earlier condition, left an unsupported
				// entry.
				return unsupported.size() == 0;
			}
			unsupported.add(new UnsupportedExpression(expression, ClauseType.Where));
			return false;
		}
		else if (operator == Operator.EQUAL && StringUtils.toBoolean(meta.getAttribute(idPropertyName), false))
		{
			filters.put(columnName.toLowerCase(), new Filter(filterName, valueCondition.getValue(), operator, meta));
			return true;
		}
		unsupported.add(new UnsupportedExpression(expression, ClauseType.Where));
		return false;
	}

	/**
	 * True when operatorSql appears in the comma-separated partialoperators attribute.
	 */
	private boolean isPartialOperator(TableMeta meta, String operatorSql)
	{
		return StringUtils.contains(StringUtils.split(meta.getAttribute("other:partialoperators"), ","), operatorSql);
	}

	/**Apply offset expression.
	@param expression Expression
	@return True if expression was applied, else false */
	@Override
	public boolean applyOffset(Expression expression)
	{
		try
		{
			// Offsets apply only when the isOffsetSupported property is true; any failure reading
			// the value also returns false and leaves startOffset unchanged.
			if (!StringUtils.toBoolean(properties.getProperty("other:isOffsetSupported"), false))
			{
				return false;
			}
			startOffset = expression.getDataValue().getString("0");
			return true;
		}
		catch (Exception ex)
		{
			return false;
		}
	}

	private boolean addCqlCondition(Operator operator, String value, boolean isList, String columnName, String operatorSql, TableMeta meta, boolean canFilter) throws ItemException
	{
		// A column named cql compared with EQUAL is passed through verbatim as a CQL fragment,
		// padded with spaces.
		if ((StringUtils.equalsIgnoreCase(columnName, "cql") && operator == Operator.EQUAL ? 1 : 0) != 0)
		{
			pendingFragment = " " + value + " ";
			return true;
		}
		// Mirror columns are remembered in cqlFilters but produce no CQL text.
		if (StringUtils.toBoolean(meta.getAttribute("other:mirror"), false))
		{
			cqlFilters.put(columnName.toLowerCase(), new Filter(columnName, value, operator, meta));
			return true;
		}
		if (canFilter)
		{
			int dataType = meta.getDataType();
			// Timestamp comparisons widen by an hour: for < and <= one hour is added, for > and >=
			// one is subtracted, EQUAL stays; so > 10:30 becomes > 09:30. The time zone, if set,
			// is applied first, and the value is then formatted to the minute.
			if (dataType == Types.TIMESTAMP && operator != Operator.IS && operator != Operator.IS_NOT && operator != Operator.NOT_IN && operator != Operator.IN)
			{
				DateTime dateValue = DateTime.parse(value, false, true);
				if (!StringUtils.isEmpty(timeZone))
				{
					dateValue = DateTime.withZone(dateValue, timeZone);
				}
				if (operator != Operator.SMALLER_EQUAL && operator != Operator.SMALLER)
				{
					if (operator == Operator.BIGGER_EQUAL || operator == Operator.BIGGER)
					{
						dateValue.addHours(-1);
					}
				}
				else
				{
					dateValue.addHours(1);
				}
				value = dateValue.format("yyyy-MM-dd HH:mm");
			}
			String cqlFilter = meta.getAttribute("other:cqlfilter");
			// Single text or date values without a cqlfilter attribute are kept only in cqlFilters
			// and give no fragment.
			if (!isList && (dataType == Types.VARCHAR || dataType == Types.DATE || dataType == Types.TIMESTAMP))
			{
				if (StringUtils.isEmpty(cqlFilter))
				{
					String key = StringUtils.normalize(columnName);
					cqlFilters.put(key, new Filter(key, value, operator, meta));
					return true;
				}
				if (value == null)
				{
					value = "NULL";
				}
				else
				{
					int like = operator == Operator.LIKE ? 1 : 0;
					// The trailing percent is stripped first; a LIKE then gets a * suffix, so abc%
					// ends as "abc*".
					value = LikeParser.stripTrailingPercent(value);
					if (like != 0 && StringUtils.toBoolean(meta.getAttribute("other:applyliketolongestword"), false))
					{
						// The value is split on runs of characters other than letters, digits,
						// marks and underscores; a single part makes the condition unsupported,
						// otherwise longestWord picks the term.
						String[] parts = value.split("[^\\p{L}\\p{N}\\p{M}_]+");
						if (parts.length <= 1)
						{
							return false;
						}
						value = longestWord(parts);
					}
					if (like != 0)
					{
						value = value + "*";
					}
					// Values containing () are left unquoted; all others are quoted with embedded
					// quotes and backslashes escaped.
					if (!value.contains("()"))
					{
						value = "\"" + escapeCqlString(value) + "\"";
					}
				}
			}
			// With inToOr, ("x","y") becomes (F = x OR F = y), where F is the cqlfilter attribute;
			// quotes are removed from each item and an empty item becomes NULL.
			if (operator == Operator.IN && StringUtils.toBoolean(meta.getAttribute("other:inToOr"), false))
			{
				StringBuilder builder = new StringBuilder("(");
				String[] items = StringUtils.split(value.substring(1, value.length() - 1), ',');
				for (int i = 0; i < items.length; i++)
				{
					builder.append(cqlFilter).append(" = ").append(StringUtils.isEmpty(items[i]) ? "NULL" : items[i].replace("\"", ""));
					if (i < items.length - 1)
					{
						builder.append(" OR ");
					}
				}
				pendingFragment = builder.toString() + ")";
			}
			else
			{
				// LIKE is written as the CQL ~ operator, giving for example F ~ "abc*"; an empty
				// value becomes NULL.
				pendingFragment =
						meta.getAttribute("other:cqlfilter") + " " + mapLikeOperator(operatorSql) + " " + (StringUtils.isEmpty(value) ? "NULL" : value);
			}
			// Kept in cqlFilters as well, so addOrderBy can check the contenttype condition.
			cqlFilters.put(StringUtils.normalize(columnName), new Filter(columnName, value, operator, meta));
			return true;
		}
		return false;
	}

	/**
	 * Backslashes are doubled before quotes are escaped, so the backslashes added for quotes are
	 * not doubled again: a"b becomes a\"b.
	 */
	private static String escapeCqlString(String value)
	{
		if (value == null)
		{
			return null;
		}
		return value.replace("\\", "\\\\").replace("\"", "\\\"");
	}

	private String mapLikeOperator(String operatorSql)
	{
		if (StringUtils.equalsIgnoreCase(operatorSql, "LIKE"))
		{
			return "~";
		}
		return operatorSql;
	}

	/**Add order by.
	@param orderBy Order by clause
	@return True if the order by was applied */
	@Override
	public boolean addOrderBy(OrderByItem orderBy)
	{
		try
		{
			// Only columns marked orderby are sortable; any exception, such as a failed column
			// lookup, returns false.
			TableMeta meta = OperationNames.findColumn(orderBy.getColumn(), columns);
			boolean orderable = StringUtils.toBoolean(meta.getAttribute("other:orderby"), false);
			if (!orderable)
			{
				return orderable;
			}
			// Under sortRestricted, labels and contributors sort only after a contenttype EQUAL
			// condition was accepted, so conditions must be added before order items.
			if (sortRestricted && (contentType == EntityType.LABELS || contentType == EntityType.CONTRIBUTORS) &&
					(!cqlFilters.containsKey("contenttype") || ((Filter)cqlFilters.get("contenttype")).getOperator() != Operator.EQUAL))
			{
				return false;
			}
			// Under sortRestricted, timestamp columns sort only when allowDescending is set.
			if (!sortRestricted || meta.getDataType() != Types.TIMESTAMP || allowDescending)
			{
				// Items accumulate as order by a asc, b desc, using the cqlfilter attribute or the
				// lowercased column name.
				if (orderByClause.length() > 0)
				{
					orderByClause.append(", ");
				}
				String direction = orderBy.getDirection() == SortDirection.Asc ? "asc" : "desc";
				if (orderByClause.length() == 0)
				{
					orderByClause.append("order by ");
				}
				orderByClause.append(StringUtils.firstNonEmpty(meta.getAttribute("other:cqlfilter"), meta.getName().toLowerCase()));
				orderByClause.append(" ").append(direction);
				return orderable;
			}
			return false;
		}
		catch (Exception ex)
		{
			return false;
		}
	}

	/**
	 * Scans the elements before the last one, skipping nulls and keeping the first of equal-length
	 * longest words; {"ab","xyz","q"} gives xyz, and a single element gives null.
	 */
	public static String longestWord(String[] words)
	{
		String longest = null;
		for (int i = 0; i < words.length - 1; i++)
		{
			String word = words[i];
			if (word != null && (longest == null || word.length() > longest.length()))
			{
				longest = word;
			}
		}
		return longest;
	}

	/**
	 * Holds only when an id equality set singleResult and no OR was rendered.
	 */
	public boolean isSingleResultFilter()
	{
		return singleResult && !containsOr;
	}

	public void setSpaceKey(String spaceKey)
	{
		this.spaceKey = spaceKey;
	}

	public void setIncludeArchivedSpaces(boolean includeArchivedSpaces)
	{
		this.includeArchivedSpaces = includeArchivedSpaces;
	}

	public void setTimeZone(String timeZone)
	{
		this.timeZone = timeZone;
	}

	public void setIdPropertyName(String idPropertyName)
	{
		this.idPropertyName = idPropertyName;
	}

	/**
	 * Only pages report a draft state; a status filter equal to draft, ignoring case, is removed
	 * and gives true, any other status gives false, none gives null. Because of the removal, a
	 * second call returns null.
	 */
	public Boolean getDraftFilter()
	{
		if (contentType != EntityType.PAGES)
		{
			return null;
		}
		if (filters.containsKey("status"))
		{
			if (StringUtils.equalsIgnoreCase(filters.get("status").getValue(), "draft"))
			{
				filters.remove("status");
				return true;
			}
			return false;
		}
		return null;
	}

	public void setSortRestricted(boolean sortRestricted)
	{
		this.sortRestricted = sortRestricted;
	}

	public boolean hasParentIdFilter()
	{
		return parentIdFilter;
	}

	public void setLimit(int limit)
	{
		this.limit = limit;
	}

	public void setAllowDescending(boolean allowDescending)
	{
		this.allowDescending = allowDescending;
	}

	/**
	 * Defaults are collected at build time, after aggregates, so they follow aggregate expansions
	 * unless already present; names are joined like a,b.
	 */
	private String buildExpansion()
	{
		collectDefaultExpansions();
		StringBuilder builder = new StringBuilder();
		for (String expansion : expansions)
		{
			if (builder.length() > 0)
			{
				builder.append(",");
			}
			builder.append(expansion);
		}
		return builder.toString();
	}

	private void collectDefaultExpansions()
	{
		// Adds the entity's own expansion, then that of the first id column only.
		addExpansion(properties.getProperty("other:expansion"));
		for (TableMeta meta : columns.getColumns())
		{
			if (meta.isIdColumn())
			{
				addExpansion(meta.getAttribute("other:expansion"));
				break;
			}
		}
	}

	/**
	 * Builds the error text as name (operators) pairs for each filterable column, separated by
	 * commas.
	 */
	private static String describeFilterableColumns(ResultContext resultContext)
	{
		StringBuilder builder = new StringBuilder();
		for (TableMeta meta : resultContext.getColumns())
		{
			if (StringUtils.toBoolean(meta.getAttribute("other:filterable"), false))
			{
				if (builder.length() > 0)
				{
					builder.append(", ");
				}
				builder.append(meta.getName()).append(" (").append(meta.getAttribute("other:supportedoperators")).append(")");
			}
		}
		return builder.toString();
	}

	public Hashtable getMirrorValues()
	{
		return mirrorValues;
	}

	/**
	 * Sets multipleOrderKeys when at least two id columns exist, stopping at the second; absent
	 * columns mean false. addFilter uses it to decide singleResult.
	 */
	public void updateMultipleOrderKeys()
	{
		if (columns == null)
		{
			multipleOrderKeys = false;
			return;
		}
		int count = 0;
		TableMeta[] metas = columns.getColumns();
		for (TableMeta meta : metas)
		{
			if (meta.isIdColumn() && ++count >= 2)
			{
				multipleOrderKeys = true;
				return;
			}
		}
		multipleOrderKeys = false;
	}
}
