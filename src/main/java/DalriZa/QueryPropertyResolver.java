/*
 * Answers lookups under the "_query" prefix by turning the QueryEncoder's parsed statement into
 * text. resolveValues is the entry point: it calls resolveProperty, wraps a non-null result in a
 * one-element Vector and rethrows any exception through ExceptionWrapper. resolveProperty switches
 * raw mode on in the session options of a SchemaBuilder. It then picks a formatter by property
 * name and statement subtype, and falls back to an empty string.
 */
package DalriZa;

import java.util.Vector;

/**
 * Resolves the "_query" properties (query text, columns, table, criteria,
 * order by and so on) of the current statement as formatted text.
 */
public class QueryPropertyResolver implements PropertyResolver {

	/**
	 * Names compared against the requested name in resolveProperty.
	 */
	private static String QUERY_KEY = "Query";
	private static String SELECT_COLUMNS_KEY = "SelectColumns";
	private static String TABLE_KEY = "Table";
	private static String IS_JOIN_KEY = "Isjoin";
	private static String JOIN_TABLE_KEY = "Jointable";
	private static String CRITERIA_KEY = "Criteria";
	private static String RESOLVED_CRITERIA_KEY = "ResolvedCriteria";
	private static String ORDER_BY_KEY = "Orderby";
	private static String GROUP_BY_KEY = "Groupby";
	private static String LIMIT_KEY = "Limit";
	private static String OFFSET_KEY = "Offset";
	private static String INSERT_SELECT_KEY = "Insertselect";
	private static String UPDATE_SELECT_KEY = "Updateselect";
	private static String UPSERT_SELECT_KEY = "Upsertselect";
	private static String DELETE_SELECT_KEY = "Deleteselect";
	private static String BULK_OPERATION_COLUMNS_KEY = "Bulkoperationcolumns";
	private static String TEMP_TABLE_COLUMNS_KEY = "Temptablecolumns";
    private static String NULL_UPDATES_KEY = "Nullupdates";
    private static String IS_SCHEMA_ONLY_KEY = "Isschemaonly";

    private QueryEncoder query;
	private ValueResolver resolver;
	/**
	 * Read only for Isschemaonly: 2 gives "True", any other value "False".
	 */
	private int mode;

	public QueryPropertyResolver(QueryEncoder query, ValueResolver resolver, int mode) {
		this.query = query;
		this.resolver = resolver;
		this.mode = mode;
	}

	/**
	 * Returns a vector containing the resolved query property value, or null if the
	 * resolved value is null.
	 *
	 * @param name the query property key to resolve (e.g. "Query", "Orderby", "Insertselect")
	 */
	@Override
	public Vector resolveValues(String name) throws ItemException {
		// Any failure, including a null query, is wrapped as an RSB ItemException.
		try {
			String value = resolveProperty(name);
			// A null formatted value yields null instead of a one-element Vector.
			if (null == value) {
				return null;
			}
			Vector v = new Vector();
			v.add(value);
			return v;
		} catch (Exception e) {
			// Every exception from resolution, checked or not, goes through ExceptionWrapper.wrap
			// with ErrorSource.RSB, and the result is thrown.
			throw ExceptionWrapper.wrap(e, ErrorSource.RSB);
		}
	}

	/** Always returns an empty string. */
	@Override
	public String getValue(String name, String defaultValue) throws ItemException {
		return "";
	}

	@Override
	public String[] getPropertyNames() {
		return new String[] { QUERY_KEY, SELECT_COLUMNS_KEY, TABLE_KEY, IS_JOIN_KEY,
				JOIN_TABLE_KEY, CRITERIA_KEY, ORDER_BY_KEY, 
				GROUP_BY_KEY, LIMIT_KEY, OFFSET_KEY,
				INSERT_SELECT_KEY, UPDATE_SELECT_KEY, UPSERT_SELECT_KEY, DELETE_SELECT_KEY,
				BULK_OPERATION_COLUMNS_KEY, TEMP_TABLE_COLUMNS_KEY, NULL_UPDATES_KEY, IS_SCHEMA_ONLY_KEY };
	}

	/** Returns the property prefix string ("_query") used to route property names to this resolver. */
	@Override
	public String getPrefix() {
		return "_query";
	}
	
	/**
	 * Dispatches to the appropriate formatter based on the property name.
	 * Raw mode is switched on in the session's options before formatting.
	 *
	 * @param name one of the QUERY_KEY constants
	 * @return the formatted string, or "" if no statement is available or nothing applies
	 */
	private String resolveProperty(String name) throws Exception {
		
		SchemaBuilder builder = SchemaBuilder.create();
		SchemaBuilder session = builder.getSession();

		// Raw mode is set on every lookup, even one that ends with an empty string because there
		// is no statement.
		SqlOptions sqlOptions = session.getOptions();
		sqlOptions.setRawMode(true);
		session.setOptions(sqlOptions);
		
		// query is dereferenced here, so the null check in the Query branch never sees null.
		SqlStatement stmt = query.getStatement();
		// With no statement, every name falls through to the empty string at the end.
		if (stmt != null) {
			if (StringUtils.equals(QUERY_KEY, name)) {
				if (null != query) {
					return query.getValue();
				}
			} else if (StringUtils.equals(SELECT_COLUMNS_KEY, name)) {
				return builder.formatColumns(stmt.getName());
			} else if (StringUtils.equals(TABLE_KEY, name)) {
				return builder.formatValue(stmt.getTable());
			} else if (StringUtils.equals(IS_JOIN_KEY, name)) {
				return stmt.getTable().isJoin()? "True" : "False";
			} else if (StringUtils.equals(JOIN_TABLE_KEY, name)) {
				if (stmt.getTable().isJoin() && stmt.getTable().getJoinTable() != null) {
					return builder.formatValue(stmt.getTable().getJoinTable().getName());
				}
			} else if (StringUtils.equals(CRITERIA_KEY, name)) {
				// Criteria is formatted by the builder, while ResolvedCriteria uses the session
				// that holds the raw-mode options set above.
				return builder.formatValue(stmt.getCriteria());
			} else if (StringUtils.equals(RESOLVED_CRITERIA_KEY, name)) {
				return session.formatValue(stmt.getCriteria());
			} else if (StringUtils.equals(ORDER_BY_KEY, name)) {
				// Order by and group by exist only on OrderedStatement, and limit and offset only
				// on LimitedStatement; other statement types fall through to "".
				if (stmt instanceof OrderedStatement) {
					return builder.formatOrderBy(((OrderedStatement)stmt).getOrderBy());
				}
			} else if (StringUtils.equals(GROUP_BY_KEY, name)) {
				if (stmt instanceof OrderedStatement) {
					return builder.formatGroupBy(((OrderedStatement)stmt).getGroupBy());
				}
			} else if (StringUtils.equals(LIMIT_KEY, name)) {
				if (stmt instanceof LimitedStatement) {
					return builder.formatLimit(((LimitedStatement)stmt).getLimit());
				}
			} else if (StringUtils.equals(OFFSET_KEY, name)) {
				if (stmt instanceof LimitedStatement) {
					// Offset reuses the limit formatter with the offset value.
					return builder.formatLimit(((LimitedStatement)stmt).getOffset());
				}
			} else if (StringUtils.equals(INSERT_SELECT_KEY, name)) {
				// Each select key formats the whole statement, but only for its own statement type
				// with a sub-select present (a where clause for deletes); otherwise the result is
				// "".
				if (stmt instanceof InsertStatement) {
					if (((InsertStatement)stmt).getSelect() != null) {
						return builder.formatStatement(stmt);
					}
				}
			} else if (StringUtils.equals(UPDATE_SELECT_KEY, name)) {
				if (stmt instanceof UpdateStatement) {
					if (((UpdateStatement)stmt).getSelect() != null) {
						return builder.formatStatement(stmt);
					}
				}
			} else if (StringUtils.equals(UPSERT_SELECT_KEY, name)) {
				if (stmt instanceof UpsertStatement) {
					if (((UpsertStatement)stmt).getSelect() != null) {
						return builder.formatStatement(stmt);
					}
				}
			} else if (StringUtils.equals(DELETE_SELECT_KEY, name)) {
				if (stmt instanceof DeleteStatement) {
					if (((DeleteStatement)stmt).getWhere() != null) {
						return builder.formatStatement(stmt);
					}
				}
			} else if (StringUtils.equals(BULK_OPERATION_COLUMNS_KEY, name)) {
				// Insert, update and upsert format the statement's own column names, while delete
				// formats those of its where clause.
				if (stmt instanceof InsertStatement) {
					if (((InsertStatement)stmt).getSelect() != null) {
						return builder.formatColumns(stmt.getName());
					}
				}
				if (stmt instanceof UpdateStatement) {
					if (((UpdateStatement)stmt).getSelect() != null) {
						return builder.formatColumns(stmt.getName());
					}
				}
				if (stmt instanceof UpsertStatement) {
					if (((UpsertStatement)stmt).getSelect() != null) {
						return builder.formatColumns(stmt.getName());
					}
				}
				if (stmt instanceof DeleteStatement) {
					if (((DeleteStatement)stmt).getWhere() != null) {
						return builder.formatColumns(((DeleteStatement)stmt).getWhere().getName());
					}
				}
			} else if (StringUtils.equals(TEMP_TABLE_COLUMNS_KEY, name)) {
				// Temp table columns come from the sub-select, or from the delete's where clause,
				// rather than from the outer statement.
				if (stmt instanceof InsertStatement) {
					if (((InsertStatement)stmt).getSelect() != null) {
						return builder.formatColumns(((InsertStatement)stmt).getSelect().getName());
					}
				}
				if (stmt instanceof DeleteStatement) {
					if (((DeleteStatement)stmt).getWhere() != null) {
						return builder.formatColumns(((DeleteStatement)stmt).getWhere().getName());
					}
				}
				if (stmt instanceof UpdateStatement) {
					if (((UpdateStatement)stmt).getSelect() != null) {
						return builder.formatColumns(((UpdateStatement)stmt).getSelect().getName());
					}
				}
				if (stmt instanceof UpsertStatement) {
					if (((UpsertStatement)stmt).getSelect() != null) {
						return builder.formatColumns(((UpsertStatement)stmt).getSelect().getName());
					}
				}
			} else if (StringUtils.equals(NULL_UPDATES_KEY, name)) {
				// Nullupdates is encoded from the whole statement by a new OrderByEncoder.
				return new OrderByEncoder().encode(stmt);
            } else if (StringUtils.equals(IS_SCHEMA_ONLY_KEY, name)) {
                return (mode == 2 ? "True" : "False");
			}
		}
		// Reached for an unknown name, a missing statement, or a case whose type or sub-clause
		// condition did not hold.
		return "";
	}
}
