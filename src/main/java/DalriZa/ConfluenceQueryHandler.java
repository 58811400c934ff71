/*
 * Plans SELECT pushdown to a remote service by building a CQL filter builder for each statement
 * and telling the base handler which comparisons, LIMIT and OFFSET values the server can apply.
 * createQueryBuilder must run first: it stores the request properties that supportsLimit reads and
 * the builder that supportsOffset and resolveRestriction cast to CqlFilterBuilder. Comparisons on
 * the columns listed in tableColumns are fully pushed down. PageChildren.PageId gets an IN list
 * whose size is capped so the request fits in 8192 characters.
 */
package DalriZa;

import TordeVo.AuthSetup;
import java.util.Hashtable;

public class ConfluenceQueryHandler extends BaseSelectHandler {
  /**
   * Keys are lowercase table names, matching the StringUtils.normalize lookup in resolveRestriction.
   */
  protected Hashtable<String, String[]> tableColumns;
  private RequestProperties requestProperties;
  /**
   * Set by createQueryBuilder; resolveRestriction creates it if it is still null.
   */
  private SessionInfo sessionInfo=null;

  public ConfluenceQueryHandler () {
    tableColumns = new Hashtable<String, String[]>();
    initTableColumns();
  }

  /**
   * Each entry lists the columns of one table whose comparisons resolveRestriction marks as
   * Ultimate.
   */
  private void initTableColumns() {
    tableColumns.put(
        "groups",
        new String[] {
            "id", 
            "name"
    });
    tableColumns.put(
        "groupmembers",
        new String[] {
            "groupid", 
            "name"
    });
    tableColumns.put(
        "viewsanalytics",
        new String[] {"contentid"});
    tableColumns.put(
        "viewersanalytics",
        new String[] {"contentid"});
    tableColumns.put(
        "spacepermissions",
        new String[] {
            "spaceid", 
            "spacekey"
    });
    tableColumns.put(
        "userscontentrestrictions",
        new String[] {"contentid"});
    tableColumns.put(
        "groupscontentrestrictions",
        new String[] {"contentid"});
    tableColumns.put(
        "alluserscontentrestrictions",
        new String[] {
            "ContentId", 
            "AncestorContentId"
    });

    tableColumns.put(
        "allgroupscontentrestrictions",
        new String[] {
            "ContentId", 
            "AncestorContentId"
    });
    
    tableColumns.put(
        "allrelatedcontents_internal",
        new String[] {
            "ContentId"
    });
  }

  @Override
  protected QueryBuilderBase createQueryBuilder(ResultContext results, SqlStatement statement) throws ItemException {
    try {
      // get isRemote from session info.
      this.sessionInfo = new SessionInfo(connection);
      // The remote flag picks the entity metadata here and restricts sorting in createPageQuery.
      boolean isRemote = sessionInfo.isCloud();
      TableAccess entities = ConfluenceHelper.getDataEntities(connection, isRemote);
      String host = connection.getHost();
      String url = connection.getUrl();
      int maxRetryCount = context.getSession().getSettings().getMaxRetryCount();
      // Kept in a field because supportsLimit reads the other:isLimitSupported property from it
      // later.
      this.requestProperties = RequestFactory.create(connection, host, url, maxRetryCount, true, false);
      
      queryBuilder = createPageQuery(new QueryEncoder(statement), results, requestProperties, entities, isRemote);
    }
    catch (ItemException e) {
      throw e;
    }

    return queryBuilder;
  }

  private CqlFilterBuilder createPageQuery(QueryEncoder originalSql, ResultContext resultContext, RequestProperties requestProperties, TableAccess entities, boolean isRemote) throws ItemException {
    CqlFilterBuilder filterBuilder = null;
    filterBuilder = new CqlFilterBuilder(originalSql, resultContext, requestProperties, entities); 
    // Sorting is restricted for remote sessions, and descending order is allowed only when the
    // connection permits full ORDER BY pushdown.
    filterBuilder.setSortRestricted(isRemote);
    filterBuilder.setAllowDescending(ConfluenceHelper.isFullOrderByPushDown(this.connection));
    filterBuilder.setConnection(connection);
    return filterBuilder;
  }


  @Override
  protected boolean supportsLimit (Expression limit) {
    try {
      // The limit is pushed down only if the property allows it and the limit fits in one page.
      // With no pagesize property, 200 is used, so LIMIT 500 is not pushed. Any exception, for
      // example before createQueryBuilder has run, returns false.
      return StringUtils.toBoolean(requestProperties.getProperty("other:isLimitSupported"), true) && (limit.getDataValue().getInt(0) <= StringUtils.toInt(connection.getProperty("pagesize"), 200));
    } catch (Exception e) {
      return false;
    }
  }

  @Override
  protected boolean supportsOffset (Expression offset) {
    try {
      // Any failure, including queryBuilder not being a CqlFilterBuilder, means the offset is not
      // handled here.
      return super.supportsOffset(offset) && ((CqlFilterBuilder)queryBuilder).applyOffset(offset);
    }
    catch (Exception e) {
      return false;
    }
  }

  @Override
  protected Object resolveRestriction (Comparison comparison, TableName actualTable, String name) throws ItemException {
    if (StringUtils.contains(tableColumns.get(StringUtils.normalize(actualTable.getName())),
        name, true)) {
      // Listed columns are handled entirely by the server, with no item cap (-1).
      return new Restriction(Restriction.Kind.Ultimate, 
          -1);
    }
    else {
      if (StringUtils.equalsIgnoreCase(actualTable.getName(), "PageChildren") 
          && StringUtils.equalsIgnoreCase(name, "PageId")) {
        // Covers the case where createQueryBuilder has not yet set the session info.
        if(sessionInfo==null) {
          sessionInfo = new SessionInfo(connection);
        }
        boolean isRemote = sessionInfo.isCloud();
        // Need to account for 8192 maximum prefered value size.
        ((CqlFilterBuilder)queryBuilder).build();
        // The base URL and filter text already use part of the 8192-character budget; each
        // PageId adds " or parent=" plus 20 characters.
        int additionalSpaceNeeded = buildBaseUrl(actualTable.getName(), isRemote).length() + ((CqlFilterBuilder)queryBuilder).getFilterText().length();
        // Each extra PageId costs the separator text (11 characters) plus 20, which is 31
        // characters.
        int elementSpaceNeeded = " or parent=".length() + 20;
        int maxItems;
        prepareQuery(queryState, statementContext.getQuery().getSelect().getCondition());
        
        // Example: if the base URL plus filter is 1000 characters, (8192 - 1000) / 31 = 232. That
        // is below both the 1023 cap for remote sessions and the 350 cap for others, so 232 items
        // are allowed.
        maxItems = Math.min(isRemote?1023: 350, ((8192 - additionalSpaceNeeded)/elementSpaceNeeded));
        
        return new Restriction(Restriction.Kind.RestrictedIn, 
            maxItems);
      }
      else
        return super.resolveRestriction(comparison, actualTable, name);
    }
  }
  private String buildBaseUrl(String actualTable, boolean isRemote) throws ItemException {
    // The URL differs depending on whether this table uses the V2 API for SELECT and whether the
    // connection authenticates with OAuth2.
    boolean v2 = ConfluenceHelper.getDataEntities(connection, isRemote).usesV2Api(actualTable, Operation.SELECT);
    boolean usesOAuth2 = AuthType.resolve(connection) == AuthSetup.AuthType.OAUTH2;
    return ConfluenceHelper.buildBaseUrl(connection, isRemote, v2, usesOAuth2);
  }
}
