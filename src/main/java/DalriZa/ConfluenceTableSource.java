package DalriZa;

import TordeVo.AuthSetup;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Table source for Confluence. Cloud mode and the OAuth2 flag decide which host and base path
 * every request uses.
 */
public class ConfluenceTableSource extends AbstractTableSource {

  protected RequestProperties baseSettings;

  protected boolean useCloud;

  protected boolean usesOAuth2;

  protected CqlFilterBuilder filterBuilder;

  protected TableAccess tableAccess;

  @Override
  public void initSession() throws ItemException {
    cache = new MetadataCache();

    // Must run before configure, because configure reads useCloud to pick the audit endpoint and
    // base URL.
    useCloud = new SessionInfo(context).isCloud();
  }

  @Override
  public void configure(RequestContext context) throws ItemException {
    // These paths are set before super.configure so that the base class sees them when it
    // configures error handling.
    errorPaths = new String[]{ "/json/message", "/json/reason", "/json/errorMessage", "/json/errors/[1]/title", "/json/data/errors/[1]/message" };
    statusPaths = new String[]{ "/json/statusCode", "/json/errors/[1]/status" };

    super.configure(context);

    resultParser = new ResultParser();

    // Uses this.context, which super.configure has just set, rather than the parameter.
    AuthSetup.AuthType authType = AuthType.resolve(this.context, settings);
    usesOAuth2 = authType == AuthSetup.AuthType.OAUTH2;

    // Use the /auditrecords endpoint when the server supports it.
    // In cloud, use the default endpoint
    boolean supportsNewAuditApi = !useCloud
        && StringUtils.equalsIgnoreCase(tableName, "AuditRecords")
        && ConfluenceHelper.supportsNewAuditApi(this.context);

    // On-premises AuditRecords uses the configured url directly instead of the generated base URL.
    if (supportsNewAuditApi) {
      UrlBuilder urlBuilder = new UrlBuilder(this.context.getProperty("url"));
      urlBuilder.setEncoded(true);
      this.url = urlBuilder.build(false);
    } else {
      // tableAccess is only assigned in openReader, which sets the base URL of a v2 table then.
      this.url = buildUrl(tableAccess != null && tableAccess.usesV2Api(tableName, queryEncoder.getOperation()));
    }

    // Remember the table name in the settings.
    settings.setProperty("TableName", tableName);
  }

  /**
   * @return URL including domain name.
   * @throws ItemException Thrown on error.
   */
  protected String getBaseUrl() throws ItemException {
    // In cloud every request goes to the shared API host. Otherwise the connection's url setting
    // is used as given.
    return useCloud ? AuthSetup.gatewayUrl(this.context) : settings.getProperty("url");
  }

  /**
   * Builds the base for URL.
   *
   * @param v2 true for the base of the v2 API.
   * @return URL ending with "/".
   * @throws ItemException Thrown on error.
   */
  protected String buildUrl(boolean v2) throws ItemException {
    return ConfluenceHelper.buildBaseUrl(this.context, useCloud, v2, usesOAuth2);
  }

  @Override
  public void openReader() throws ItemException {
    // Table settings are loaded before the builder, which needs them along with metadata and
    // tableAccess.
    baseSettings = RequestFactory.loadTableSettings(this.context, this.context.getCatalog(), this.context.getSchema(), tableName, true, true);
    metadata = RequestFactory.loadMetadata(this.context, tableName);
    tableAccess = ConfluenceHelper.getDataEntities(this.context, useCloud);
    if (tableAccess.usesV2Api(tableName, queryEncoder.getOperation())) {
      this.url = buildUrl(true);
    }
    filterBuilder = new CqlFilterBuilder(queryEncoder, metadata, baseSettings, tableAccess);
    filterBuilder.setConnection(this.context);
    filterBuilder.setIncludeArchivedSpaces(StringUtils.toBoolean(settings.getProperty("IncludeArchivedSpaces"), false));
    filterBuilder.setSpaceKey(settings.getProperty("SpaceKey"));
    // In cloud this may issue an extra request, and it throws if no timezone can be found.
    filterBuilder.setTimeZone(resolveTimezone(this.session, this.settings));

    // Each of these three settings is copied from the table settings only when the connection
    // leaves it empty, so a connection value always wins.
    if (StringUtils.isEmpty(this.settings.getProperty("repeatelementxpath"))
        && (!StringUtils.isEmpty(baseSettings.getProperty("repeatelementxpath")))) {
      settings.setProperty("repeatelementxpath", baseSettings.getProperty("repeatelementxpath"));
    }
    if (StringUtils.isEmpty(this.settings.getProperty("repeatelementxpathsingle"))
        && (!StringUtils.isEmpty(baseSettings.getProperty("repeatelementxpathsingle")))) {
      settings.setProperty("repeatelementxpathsingle", baseSettings.getProperty("repeatelementxpathsingle"));
    }
    if (StringUtils.isEmpty(this.settings.getProperty("subrepeatelement"))
        && (!StringUtils.isEmpty(baseSettings.getProperty("subrepeatelement")))) {
      settings.setProperty("subrepeatelement", baseSettings.getProperty("subrepeatelement"));
    }
  }

  /**
   * The two All* restriction tables give, beside the content's own restrictions, those of each
   * content that the hidden view AllRelatedContents_internal relates to it (the ones it
   * inherits), each read from the same byOperation path; AncestorContentId names that content.
   */
  @Override
  public List<ResultRow> read(String queryText, boolean single, Map<String, String> mirrorValues, int max) throws ItemException {
    List<ResultRow> rows = super.read(queryText, single, mirrorValues, max);
    EntityType type = tableAccess.getEntityType(tableName);
    Filter own = filterBuilder.filters.get("contentid");
    if (own == null || (type != EntityType.ALLUSERSCONTENTRESTRICTIONS && type != EntityType.ALLGROUPSCONTENTRESTRICTIONS)) {
      return rows;
    }
    // The view runs as a SELECT through the driver's engine; it may list the content itself.
    List<Object> contentId = new ArrayList<>();
    contentId.add(own.getValue());
    for (Object[] related : QueryRunner.execute(context, "SELECT RelatedContentId FROM AllRelatedContents_internal WHERE ContentId = ?", contentId).rows) {
      if (related[0] == null || related[0].equals(own.getValue())) {
        continue;
      }
      filterBuilder.filters.put("contentid", new Filter(own.getName(), (String) related[0], Operator.EQUAL, own.getMeta()));
      filterBuilder.build();
      for (ResultRow row : super.read(filterBuilder.getFilterText(), single, mirrorValues, max)) {
        row.put("AncestorContentId", related[0]);
        rows.add(row);
      }
    }
    return rows;
  }

  private String resolveTimezone(RequestContext context, MutableProperties settings) throws ItemException {
    // Load timezone from cache.
    RequestProperties requestProperties = RequestFactory.getCache(context);
    // The order of lookup is the cache, then the Timezone setting, then a systemInfo request in
    // cloud only. Outside cloud the result may be null or empty.
    String timezone = (String) RequestFactory.getCached(requestProperties, "Timezone");

    // Use connection setting when the cache is empty
    timezone = StringUtils.firstNonEmpty(timezone, settings.getProperty("Timezone"));

    // In cloud we need to use a separate request to resolve the timezone.
    if (StringUtils.isEmpty(timezone) && useCloud) {
      MutableProperties opSettings = context.createSettings();
      // The request runs on a copy of the settings so the connection's own settings stay
      // unchanged.
      PropertyUtils.copyProperties(settings, opSettings, false);

      HttpRequest request = new HttpRequest();

      request.setUrl(getSystemInfoUrl());
      request.setRootPath("/json");
      request.setMethod("get");

      request.addColumn("timezone", "/json/defaultTimeZone");

      // The request is handed over through the OpSettings property that execute reads.
      context.setProperty("OpSettings", request);
      MutableProperties[] result = context.execute(new ResultParser(), opSettings);

      // An empty result leaves timezone empty, which leads to the error below.
      if (result.length > 0) {
        timezone = result[0].getProperty("timezone");
      }

      // Store timezone value in cache.
      if (!StringUtils.isEmpty(timezone)) {
        // Cached so later readers in the same cache skip the systemInfo request.
        RequestFactory.putCached(RequestFactory.getCache(context), "Timezone", timezone);
      } else {
        throw ErrorFactory.error("Timezone could not be resolved!");
      }
    }

    return timezone;
  }

  private String getSystemInfoUrl() throws ItemException {
    return buildUrl(false) + "settings/systemInfo";
  }

  /**
   * Sets URL parameter, replacing any existing value.
   *
   * @param urlBuilder URL builder.
   * @param param      The parameter name.
   * @param value      The parameter value.
   */
  public static void addParam(UrlBuilder urlBuilder, String param, String value) {
    // Removing first keeps a single value per name, so repeated paging calls do not stack
    // duplicates.
    urlBuilder.removeParam(param);
    urlBuilder.addParameter(param, value);
  }

  /**
   * Declares a column of a request bag: its name and where the answer holds it (a
   * columnname/columnxpath pair).
   */
  public static void addParam(MutableProperties params, String column, String xpath) {
    params.addProperty("columnname", column);
    params.addProperty("columnxpath", xpath);
  }

  /**
   * Adds URL parameters.
   *
   * @param urlBuilder URL builder.
   * @param params     Parameters.
   */
  public static void addParams(UrlBuilder urlBuilder, Hashtable<String, ArrayList<String>> params) {
    // Only the first value of each list is sent, and extra values are dropped. An empty list
    // throws.
    Enumeration paramNames = params.keys();

    while (paramNames.hasMoreElements()) {
      String paramName = (String) paramNames.nextElement();

      urlBuilder.removeParam(paramName);
      urlBuilder.addParameter(paramName, params.get(paramName).get(0));
    }
  }

  /**
   * Adds paging parameters.
   *
   * @param urlBuilder URL builder.
   * @param offset The offset of the first result.
   * @param limit The limit of results to return.
   * @return URL.
   */
  public static String buildPagingParams(UrlBuilder urlBuilder, int offset, int limit) {
    // Turned off before adding, so offset and limit are added as plain numbers. For example,
    // offset 50 and limit 25 give start=50&limit=25.
    urlBuilder.setEncoded(false);
    addParam(urlBuilder, "start", StringUtils.valueOf(offset));
    addParam(urlBuilder, "limit", StringUtils.valueOf(limit));

    return urlBuilder.toString();
  }
}
