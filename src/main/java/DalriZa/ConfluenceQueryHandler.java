package DalriZa;

import TordeVo.AuthSetup;
import java.util.Hashtable;

/**
 * Select handler that pushes filters into a CQL request; the listed columns are resolved as
 * complete server-side restrictions.
 */
public class ConfluenceQueryHandler extends BaseSelectHandler {
  /**
   * Keys are lowercase table names, matching the StringUtils.normalize lookup in resolveRestriction.
   */
  protected Hashtable<String, String[]> tableColumns;
  private RequestProperties requestProperties;
  private SessionInfo sessionInfo=null;

  public ConfluenceQueryHandler () {
    tableColumns = new Hashtable<String, String[]>();
    initTableColumns();
  }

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
  protected QueryBuilderBase createResultSet(ResultContext results, Statement2 statement) throws ItemException {
    try {
      // get isRemote from session info.
      this.sessionInfo = new SessionInfo((ConnectionHandle)connection);
      boolean isRemote = sessionInfo.isCloud();
      TableAccess queryPlan = ConfluenceHelper.getDataEntities((ConnectionHandle)connection, isRemote);
      String host = connection.getHost();
      String url = connection.getUrl();
      int maxRetryCount = context.getSession().getSettings().getMaxRetryCount();
      this.requestProperties = RequestFactory.create(connection, host, url, maxRetryCount, true, false);
      
      resultSet = createPageQuery(new QueryEncoder(statement), results, requestProperties, queryPlan, isRemote);
    }
    catch (ItemException e) {
      throw e;
    }

    return resultSet;
  }

  private CqlFilterBuilder createPageQuery(QueryEncoder originalSql, ResultContext resultContext, RequestProperties requestProperties, TableAccess queryPlan, boolean isRemote) throws ItemException {
    CqlFilterBuilder filterBuilder = null;
    filterBuilder = new CqlFilterBuilder(originalSql, resultContext, requestProperties, queryPlan); 
    filterBuilder.setSortRestricted(isRemote);
    filterBuilder.setAllowDescending(ConfluenceHelper.isFullOrderByPushDown((ConnectionHandle) this.connection));
    filterBuilder.setConnection(connection);
    return filterBuilder;
  }


  @Override
  protected boolean supportsLimit (Expression criteria) {
    try {
      // LIMIT is pushed down only when the request allows it and the limit fits within one page
      // (page size defaults to 200).
      return StringUtils.toBoolean(requestProperties.getProperty("other:isLimitSupported"), true) && (criteria.getDataValue().getInt(0) <= StringUtils.toInt(connection.getProperty("pagesize"), 200));
    } catch (Exception e) {
      return false;
    }
  }

  @Override
  protected boolean canHandle (Expression criteria) {
    try {
      // Any failure, including resultSet not being a CqlFilterBuilder, means the criteria is not
      // handled here.
      return super.canHandle(criteria) && ((CqlFilterBuilder)resultSet).applyOffset(criteria);
    }
    catch (Exception e) {
      return false;
    }
  }

  @Override
  protected Object resolveRestriction (Request request, TableName actualTable, String name) throws ItemException {
    if (StringUtils.contains(tableColumns.get(StringUtils.normalize(actualTable.getName())),
        name, true)) {
      return new Restriction(Restriction.Kind.Ultimate, 
          -1);
    }
    else {
      if (StringUtils.equalsIgnoreCase(actualTable.getName(), "PageChildren") 
          && StringUtils.equalsIgnoreCase(name, "PageId")) {
        if(sessionInfo==null) {
          sessionInfo = new SessionInfo((ConnectionHandle)connection);
        }
        boolean isRemote = sessionInfo.isCloud();
        // Need to account for 8192 maximum prefered value size.
        ((CqlFilterBuilder)resultSet).build();
        // The select list and filter text already use part of the 8192-character budget; each
        // PageId adds " or parent=" plus 20 characters.
        int additionalSpaceNeeded = buildSelectList(actualTable.getName(), isRemote).length() + ((CqlFilterBuilder)resultSet).getFilterText().length();
        int elementSpaceNeeded = " or parent=".length() + 20;
        int maxItems;
        prepareQuery(queryState, statementContext.getQuery().getSelect().getCondition());
        
        // For example, with 1000 characters used: (8192 - 1000) / 31 = 232, then capped at 1023
        // for remote or 350 otherwise.
        maxItems = Math.min(isRemote?1023: 350, ((8192 - additionalSpaceNeeded)/elementSpaceNeeded));
        
        return new Restriction(Restriction.Kind.RestrictedIn, 
            maxItems);
      }
      else
        return super.resolveRestriction(request, actualTable, name);
    }
  }
  private String buildSelectList(String actualTable, boolean isRemote) throws ItemException {
    boolean nestResponse = ConfluenceHelper.getDataEntities((ConnectionHandle)connection, isRemote).usesV2Api(actualTable, Operation.SELECT);
    boolean excludeSelf = AuthType.resolve(connection) == AuthSetup.AuthType.OAUTH2;
    return ConfluenceHelper.buildBaseUrl((ConnectionHandle)connection, isRemote, nestResponse, excludeSelf);
  }
}
