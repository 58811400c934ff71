/*
 * Static helpers that prepare and send JSON REST requests for a connection and work out which
 * server features to use. They build the base URL, set the Authorization header, turn column
 * values into JSON request bodies, choose error mappings, and probe the server version. A write
 * usually goes through createFilterBuilder, then one of the build*Body methods, which add the body
 * representation and type fields before buildRequestBody writes each column at its XPath, then
 * createJsonRequest and executeRequest with a handler from createResponseHandler. State shared
 * between calls lives on the connection: getDataEntities stores the table map in the connection
 * context, and a version read from the manifest is written back through SessionInfo.
 */
package DalriZa;

import TordeVo.AuthSetup;
import java.util.ArrayList;
import java.util.Hashtable;

public class ConfluenceHelper {
  /**
   * Unlike isFetchMissingRows, this flag is off when the connection leaves it unset.
   */
  public static boolean isFullOrderByPushDown(ConnectionHandle handle) {
    return handle.getBooleanProperty("FullOrderByPushDown", false);
  }

  public static boolean isFetchMissingRows(ConnectionHandle handle) {
    return handle.getBooleanProperty("FetchMissingRows", true);
  }

  /**
   * Decides the Authorization header in this order: SSO sets nothing, a token with OAuth version
   * 1.0 gets a signed OAuth 1 header, any other non-empty token is sent as a Bearer token, and
   * with no token the authscheme decides. For "basic" nothing is written to the request here; only
   * the presence of user and password is checked. Settings and properties may be the same object,
   * as in fetchVersionFromManifest.
   */
  public static void applyAuthentication(MutableProperties settings, MutableProperties properties, HttpRequest httpRequest) throws ItemException {
        // SSO is read from settings, not properties, and returns before the token is looked at, so
        // no header is set and no error is raised.
        if (isSsoAuth(settings)) {
      return;
    }

    String token = properties.getProperty("token");
    // Only the text "1.0", in any case, selects OAuth 1; "1" or an unset version falls to the
    // Bearer branch when a token is present.
    boolean isV1 = StringUtils.equalsIgnoreCase(properties.getProperty("OAuthVersion"), "1.0");
    boolean tokenEmpty = StringUtils.isEmpty(token);

    if (isV1 && !tokenEmpty) {
      httpRequest.setAuthorization(requestOAuthHeader(settings, properties, httpRequest.getMethod(), httpRequest.getUrl()));
    } else if (!tokenEmpty) {
      httpRequest.setAuthorization("Bearer " + token);
    } else {
      // With no token, only "basic" (with both user and password set), "none" or "anonymous" are
      // accepted; any other scheme, including an unset one, is treated as a missing OAuth token.
      if (StringUtils.equalsIgnoreCase(properties.getProperty("authscheme"), "basic")) {
        String user = properties.getProperty("user");
        String password = properties.getProperty("password");
        if (StringUtils.isEmpty(user) || StringUtils.isEmpty(password)) {
          throw ErrorFactory.authError("Username and Password must be specified.");
        }
      } else if (StringUtils.equalsIgnoreCase(properties.getProperty("authscheme"), "none")
          || StringUtils.equalsIgnoreCase(properties.getProperty("authscheme"), "anonymous")) {
        return;
      } else {
        throw ErrorFactory.authError("You must provide the OAuth access token. Refer to the help documentation to obtain the access token.");
      }
    }
  }

  /**
   * Starts from the OAuth settings, overlays the certificate store details and the access token
   * from properties, and signs for the given method and URL. The returned string becomes the whole
   * Authorization value, and the signature is valid only for that method and URL.
   */
  public static String requestOAuthHeader(MutableProperties settings, MutableProperties properties, String method, String url) throws ItemException {
        OAuthRequest request = OAuthRequest.fromProperties(settings);
    request.setVersion(1);
    request.setCertificateStore(properties.getProperty("CertificateStore"));
    request.setCertificateStoreType(properties.getProperty("CertificateStoreType"));
    request.setCertificatePassword(properties.getProperty("CertificateStorePassword"));
    request.setCertificateSubject(properties.getProperty("CertificateSubject"));
    request.setAccessToken(properties.getProperty("token"));
    return OAuthSigner.sign(request, method, url);
  }

  public static boolean isSsoAuth(MutableProperties settings) throws ItemException {
        return StringUtils.equalsIgnoreCase(settings.getProperty("authType"), "SSO");
  }

  /**
   * Joins a root with an API prefix. For example, cloud with v2 true and skipWiki false gives the
   * resolved root plus /wiki/api/v2, while on-premises with v2 false gives the "url" property plus
   * /rest/api.
   */
  public static String buildBaseUrl(ConnectionHandle handle, boolean cloud, boolean v2, boolean skipWiki) throws ItemException {
        UrlBuilder builder;
    if (cloud) {
      builder = new UrlBuilder(AuthType.resolveBaseUrl(handle, AuthSetup.ProductType.CONFLUENCE));
      // The "wiki" segment is added only for the resolved cloud URL, and only when skipWiki is
      // not set.
      if (!skipWiki) {
        builder.addPathSegments(new String[]{"wiki"});
      }
    } else {
      builder = new UrlBuilder(handle.getProperty("url"));
    }
        if (v2) {
      builder.addPathSegments(new String[]{"api"}).addPathSegments(new String[]{"v2"});
    } else {
      builder.addPathSegments(new String[]{"rest"}).addPathSegments(new String[]{"api"});
    }
    builder.setEncoded(true);
    return builder.build(false);
  }


  /**
   * Returns the table metadata for the connection: cloud connections get one map type, and
   * on-premises connections get another that is set up for whether the new audit API is supported.
   */
  public static TableAccess getDataEntities(ConnectionHandle handle, boolean isCloud) throws ItemException {
        ConnectionAttributes attrs = handle.getContext();
    TableAccess entities = (TableAccess)PropertyUtils.getProperty(attrs, "DATAENTITIES");
    // The table map is built once per connection context and cached under "DATAENTITIES"; later
    // calls return the cached instance even if isCloud differs.
    if (entities != null) {
      return entities;
    }
    // Building the on-premises map may probe the server version over HTTP through
    // supportsNewAuditApi, which is why the result is cached.
    entities = isCloud ? new ConfluenceTableSupport() : new ConfluenceTableMap(supportsNewAuditApi(handle));
        PropertyUtils.setProperty(attrs, "DATAENTITIES", entities);
    return entities;
  }

  /**
   * Sending both representations always fails. Sending neither fails only for COMMENTS on INSERT
   * or UPDATE, so pages and blog posts may leave out the body entirely, and so may comments in
   * other write modes.
   */
  public static void validateBodyRepresentation(boolean hasStorage, boolean hasAtlasDoc, EntityType entityType, WriteMode writeMode) throws ItemException {
        if (hasStorage && hasAtlasDoc) {
      throw ErrorFactory.illegalArgument("Body must contain one representation between Storage and AtlasDocFormat.");
    }
    if (!hasStorage && !hasAtlasDoc && entityType == EntityType.COMMENTS 
      && (writeMode == WriteMode.INSERT || writeMode == WriteMode.UPDATE)) {
      throw ErrorFactory.illegalArgument("Body must contain one representation between Storage and AtlasDocFormat.");
    }
  }

  /**
   * Lists several candidate JSON paths for the message and the code so that error payloads of
   * different shapes can be read. The message paths are also what executeRequest joins into a
   * wrapped error.
   */
  public static ErrorMapping defaultErrorMapping() throws ItemException {
        Hashtable<String, String[]> rules = new Hashtable<>();
    rules.put("errormessagepath", new String[]{
        "/json/errorMessage", "/json/errors/title", "/json/message"
    });
    rules.put("errorcodepath", new String[]{
        "/json/statusCode", "/json/errors/status"
    });
    rules.put("errormessageencoding", new String[]{"raw"});
    return new ErrorMapping(rules);
  }

  /**
   * A smaller mapping for payloads that carry a message or a reason and a statusCode, with no
   * encoding rule.
   */
  public static ErrorMapping createCompactErrorMapping() throws ItemException {
        Hashtable<String, String[]> rules = new Hashtable<>();
    rules.put("errormessagepath", new String[]{"/json/message", "/json/reason"});
    rules.put("errorcodepath", new String[]{"/json/statusCode"});
    return new ErrorMapping(rules);
  }

  /**
   * prepare() runs last, after the id property name is set, and the builder is returned ready for
   * the path and body helpers.
   */
  public static CqlFilterBuilder createFilterBuilder(QueryEncoder queryEncoder, ResultContext resultCtx, RequestProperties props, TableAccess entities, String idPropertyName) throws ItemException {
        CqlFilterBuilder builder = new CqlFilterBuilder(queryEncoder, resultCtx, props, entities);
    builder.setIdPropertyName(idPropertyName);
    builder.prepare();
    return builder;
  }

  /**
   * Accept and Content-Type are both fixed to JSON; the user agent and verb come from the caller.
   */
  public static HttpRequest createJsonRequest(MutableProperties settings, MutableProperties properties, String url, String verb, String userAgent) throws ItemException {
        HttpRequest httpRequest = new HttpRequest(settings);
    httpRequest.applyProperties(properties, httpRequest.getDefaultOptions());
    httpRequest.setUrl(url);
    httpRequest.setMethod(verb);
    httpRequest.setUserAgent(userAgent);
    httpRequest.setAccept("application/json");
    httpRequest.setContentType("application/json");
    // Authentication has to come last because the OAuth 1 branch signs with the method and URL
    // read back from this request; set earlier, it would sign empty values.
    applyAuthentication(settings, properties, httpRequest);
    return httpRequest;
  }

  /**
   * A null xmlRoot falls back to "/json", the same root that buildRequestBody prefixes to column
   * XPaths.
   */
  public static JsonResponseHandler createResponseHandler(MutableProperties settings, ResponseCallback callback, String xmlRoot, ErrorMapping errorMapping) throws ItemException {
        JsonResponseHandler handler = new JsonResponseHandler(OperationNames.createClient(settings));
    handler.setCallback(callback);
    handler.setErrorMapping(errorMapping);
    handler.setRootPath((xmlRoot != null) ? xmlRoot : "/json");
    return handler;
  }

  /**
   * Serializes column values into a JSON body, adding to any entries already in the supplied
   * builder (representation, type, container id). Every column in the loop must have its crudPV
   * attribute true or the operation fails, even a column that is then skipped for having no post
   * XPath.
   */
  public static String buildRequestBody(CqlFilterBuilder ctx, ResultContext resultCtx, String crudPV, String requiredPV, JsonBodyBuilder jsonBuilder) throws ItemException {
        Hashtable<String, ColumnValue> values = ctx.getValues();
    // Extra values are merged before the required check, so a required column supplied only as an
    // extra value still passes.
    values.putAll(ctx.getExtraValues());
    checkRequiredColumns(resultCtx, values, requiredPV);
    JsonBodyBuilder json = (jsonBuilder != null) ? jsonBuilder : new JsonBodyBuilder();
    // Keys are read again from ctx.getValues() rather than from the local merged table.
    String[] keys = StringUtils.getKeys(ctx.getValues(), true);
    for (String key : keys) {
      ColumnValue colValue = values.get(key);
      TableMeta column = colValue.getMeta();
      if (!StringUtils.toBoolean(column.getAttribute(crudPV), false)) {
        throw ErrorFactory.unsupported("Column {0} cannot be used in this operation.", column.getName());
      }
      String xpath = column.getAttribute("other:postDataXPath");
      if (StringUtils.isEmpty(xpath)) {
        continue;
      }
      // When other:aggregate is empty, the JSON option is resolved from the column data type,
      // starting from REQUIRED; otherwise DEFAULT is used. For example, a column with
      // postDataXPath "/title" is written at "/json/title".
      int flags = StringUtils.isEmpty(column.getAttribute("other:aggregate")) ? OperationNames.resolveAggregate(column.getDataType(), JsonOption.REQUIRED) : JsonOption.DEFAULT;
      json.put("/json" + xpath, colValue.getValue(), flags);
    } 
    return json.toString();
  }

  /**
   * Does nothing when requiredPV is empty. Otherwise each result column whose requiredPV attribute
   * is true must be present under its normalized name; only the key is checked, so a present key
   * with a null value passes.
   */
  public static void checkRequiredColumns(ResultContext resultContext, Hashtable<String, ColumnValue> values, String requiredPV) throws ItemException {
        if (StringUtils.isEmpty(requiredPV)) {
      return;
    }
    for (TableMeta column : resultContext.getColumns()) {
      if (StringUtils.toBoolean(column.getAttribute(requiredPV), false) && 
        !values.containsKey(StringUtils.normalize(column.getName()))) {
        throw ErrorFactory.illegalArgument("Column '{0}' is required.", column.getName());
      }
    } 
  }

  /**
   * Only ItemException is handled. A 404 is rewrapped with default error options, any other error
   * is wrapped with the joined message paths when the mapping has them, and the rest are rethrown
   * unchanged.
   */
  public static void executeRequest(HttpRequest httpRequest, JsonResponseHandler handler, ErrorMapping errorMapping) throws ItemException {
        try {
            HttpExecutor executor = new HttpExecutor(httpRequest, handler);
      // The executor does not read headers or body from the request by itself, so both are copied
      // over before execute.
      executor.setHeaders(httpRequest.getHeaders());
      executor.setBody(httpRequest.getBody());
      executor.execute();
    } catch (ItemException exception) {
      if (StringUtils.equalsIgnoreCase(ErrorFactory.getStatusCode(exception), "404")) {
        throw ErrorFactory.wrap(exception).withOptions(new ErrorOptions.Builder());
      }
      if (errorMapping != null && errorMapping.getMessagePath() != null) {
        throw ErrorFactory.wrapError(exception, StringUtils.join(errorMapping.getMessagePath()));
      }
      throw exception;
    } 
  }

  /**
   * For entities other than COMMENTS the path is the base plus the filter suffix. For comments,
   * that path is a format pattern whose {0} is filled with the required location value; for
   * example, "content/{0}/child" with location "abc" gives "content/abc/child".
   */
  public static String buildPathWithLocation(String basePath, CqlFilterBuilder ctx, EntityType entityType) throws ItemException {
        String path = basePath + ctx.getPathSuffix();
    if (entityType != EntityType.COMMENTS) {
      return path;
    }
    Hashtable<String, ColumnValue> values = ctx.getValues();
    values.putAll(ctx.getExtraValues());
    // Keys are normalized column names, which is why the lookup uses "location" while the error
    // message shows "Location".
    if (!values.containsKey("location")) {
      throw ErrorFactory.illegalArgument("Column '{0}' is required.", "Location");
    }
    // The location entry is taken out of the merged table as it is read.
    String location = values.remove("location").getValue();
    return StringUtils.format(path, location);
  }

  public static String buildPath(String basePath, CqlFilterBuilder ctx) {
        return basePath + ctx.getPathSuffix();
  }

  /**
   * Only pages, blog posts and comments get a representation, written at the flat path
   * /json/body/representation. Either key spelling, "storage" or "storagebody", marks storage.
   */
  public static void addRepresentationToBody(JsonBodyBuilder jsonBuilder, Hashtable<String, ColumnValue> values, EntityType entityType, WriteMode writeMode) throws ItemException {
        if (entityType != EntityType.PAGES && entityType != EntityType.BLOGPOSTS && entityType != EntityType.COMMENTS) {
      return;
    }
    boolean hasStorage = (values.containsKey("storage") || values.containsKey("storagebody"));
    boolean hasAtlasDoc = (values.containsKey("atlasdocformat") || values.containsKey("atlasdocformatbody"));
    validateBodyRepresentation(hasStorage, hasAtlasDoc, entityType, writeMode);
    if (hasStorage) {
      jsonBuilder.put("/json/body/representation", "storage", JsonOption.REQUIRED);
    } else if (hasAtlasDoc) {
      jsonBuilder.put("/json/body/representation", "atlas_doc_format", JsonOption.REQUIRED);
    } 
  }

  /**
   * A nested variant in which the representation sits inside the body object named after the
   * format. Here atlas_doc_format is recognised only through "atlasdocformatbody", not the plain
   * "atlasdocformat" key.
   */
  public static void addNestedRepresentationToBody(JsonBodyBuilder jsonBuilder, Hashtable<String, ColumnValue> values, EntityType entityType, WriteMode writeMode) throws ItemException {
        if (entityType != EntityType.PAGES && entityType != EntityType.BLOGPOSTS && entityType != EntityType.COMMENTS) {
      return;
    }
    boolean hasStorage = (values.containsKey("storage") || values.containsKey("storagebody"));
    boolean hasAtlasDoc = values.containsKey("atlasdocformatbody");
    validateBodyRepresentation(hasStorage, hasAtlasDoc, entityType, writeMode);
    if (hasStorage) {
      jsonBuilder.put("/json/body/storage/representation", "storage", JsonOption.REQUIRED);
    } else if (hasAtlasDoc) {
      jsonBuilder.put("/json/body/atlas_doc_format/representation", "atlas_doc_format", JsonOption.REQUIRED);
    } 
  }

  /**
   * typeNameOf returns null for other entity types, and then no type field is written.
   */
  public static void addTypeField(JsonBodyBuilder jsonBuilder, EntityType entityType) throws ItemException {
        String type = typeNameOf(entityType);
    if (type != null) {
      jsonBuilder.put("/json/type", type, JsonOption.REQUIRED);
    }
  }

  public static String typeNameOf(EntityType entityType) {
        if (entityType == EntityType.PAGES) {
      return "page";
    }
    if (entityType == EntityType.BLOGPOSTS) {
      return "blogpost";
    }
    if (entityType == EntityType.COMMENTS) {
      return "comment";
    }
    return null;
  }

  /**
   * The batch size is set to the number of property sets before they are run, so each item in the
   * list is one entry of the batch.
   */
  public static void executeAll(MutableProperties settings, ArrayList<MutableProperties> propertiesList) throws ItemException {
        BatchExecutor.setBatchSize(settings, propertiesList.size());
    BatchExecutor.execute(settings, propertiesList);
  }

  public static void executeSingle(MutableProperties settings) throws ItemException {
        BatchExecutor.setBatchSize(settings, 1);
  }

  /**
   * For comments with a containertype, the container id is written under a field chosen by type;
   * for example, type "page" with id "123" puts "123" at /json/pageId. A missing containerid
   * writes null, and an unknown type throws before any body is built.
   */
  public static String buildCommentBody(CqlFilterBuilder ctx, ResultContext resultCtx, String crudPV, String requiredPV, EntityType entityType, WriteMode writeMode) throws ItemException {
        Hashtable<String, ColumnValue> values = ctx.getValues();
    values.putAll(ctx.getExtraValues());
    JsonBodyBuilder jsonBuilder = new JsonBodyBuilder();
    if (entityType == EntityType.COMMENTS) {
      ColumnValue containerType = values.get("containertype");
      if (containerType != null) {
        ColumnValue containerId = values.get("containerid");
        String fieldName = getContainerIdField(containerType.getValue());
        jsonBuilder.put("/json/" + fieldName, 
            (containerId != null) ? containerId.getValue() : null, JsonOption.REQUIRED);
      } 
    } 
    addRepresentationToBody(jsonBuilder, values, entityType, writeMode);
    return buildRequestBody(ctx, resultCtx, crudPV, requiredPV, jsonBuilder);
  }

  /**
   * Builds the same body as the comment variant but without container id fields.
   */
  public static String buildNonCommentBody(CqlFilterBuilder ctx, ResultContext resultCtx, String crudPV, String requiredPV, EntityType entityType, WriteMode writeMode) throws ItemException {
        Hashtable<String, ColumnValue> values = ctx.getValues();
    values.putAll(ctx.getExtraValues());
    JsonBodyBuilder jsonBuilder = new JsonBodyBuilder();
    addRepresentationToBody(jsonBuilder, values, entityType, writeMode);
    return buildRequestBody(ctx, resultCtx, crudPV, requiredPV, jsonBuilder);
  }

  /**
   * The representation check here sees ctx.getValues() as returned, without extra values merged
   * in; buildTypedBodyWithAll merges them first.
   */
  public static String buildTypedBody(CqlFilterBuilder ctx, ResultContext resultCtx, String crudPV, String requiredPV, EntityType entityType, WriteMode writeMode) throws ItemException {
        Hashtable<String, ColumnValue> values = ctx.getValues();
    JsonBodyBuilder jsonBuilder = new JsonBodyBuilder();
    addNestedRepresentationToBody(jsonBuilder, values, entityType, writeMode);
    addTypeField(jsonBuilder, entityType);
    return buildRequestBody(ctx, resultCtx, crudPV, requiredPV, jsonBuilder);
  }

  public static String buildTypedBodyWithAll(CqlFilterBuilder ctx, ResultContext resultCtx, String crudPV, String requiredPV, EntityType entityType, WriteMode writeMode) throws ItemException {
        Hashtable<String, ColumnValue> values = ctx.getValues();
    values.putAll(ctx.getExtraValues());
    JsonBodyBuilder jsonBuilder = new JsonBodyBuilder();
    addNestedRepresentationToBody(jsonBuilder, values, entityType, writeMode);
    addTypeField(jsonBuilder, entityType);
    return buildRequestBody(ctx, resultCtx, crudPV, requiredPV, jsonBuilder);
  }

  /**
   * Type names are compared without regard to case; each supported container maps to one id field,
   * and anything else is rejected.
   */
  private static String getContainerIdField(String containerType) throws ItemException {
        if (StringUtils.equalsIgnoreCase("blogpost", containerType)) {
      return "blogPostId";
    }
    if (StringUtils.equalsIgnoreCase("page", containerType)) {
      return "pageId";
    }
    if (StringUtils.equalsIgnoreCase("comment", containerType)) {
      return "parentCommentId";
    }
    if (StringUtils.equalsIgnoreCase("attachment", containerType)) {
      return "attachmentId";
    }
    if (StringUtils.equalsIgnoreCase("customcontent", containerType)) {
      return "customContentId";
    }
    throw ErrorFactory.unsupported("Container specified, {0}, is not supported for this operation.", containerType);
  }

  /**
   * Uses the version held in SessionInfo when its major part is known (0 or more), and otherwise
   * reads it from the server manifest. Any exception, including a failed HTTP fetch, gives {-1,
   * -1, -1}.
   */
  public static int[] getServerVersion(ConnectionHandle conn) {
        try {
      SessionInfo info = new SessionInfo(conn);
      int major = info.getMajor();
      if (major >= 0) {
                int minor = info.getMinor();
        int patch = info.getPatch();
        return new int[] { major, minor, patch };
      } 
      return fetchVersionFromManifest(conn);
    } catch (Exception ignored) {
      return new int[] { -1, -1, -1 };
    } 
  }

  /**
   * The __UseNewAuditAPI flag forces true without contacting the server. Otherwise, for example,
   * 7.4.2 gives false while 7.5.0 and 8.0.0 give true.
   */
  public static boolean supportsNewAuditApi(ConnectionHandle conn) {
        if (conn.getBooleanProperty("__UseNewAuditAPI", false)) {
      return true;
    }
    int[] version = getServerVersion(conn);
    // Unknown versions and 7.5 or later use the new audit API
    if (version[0] < 0) {
      return true;
    }
    return (version[0] > 7 || (version[0] == 7 && version[1] >= 5));
  }

  /**
   * Builds fresh request properties from the connection and passes the same object as both
   * settings and properties, so SSO, token and authscheme are all read from the connection values.
   */
  private static int[] fetchVersionFromManifest(ConnectionHandle handle) throws ItemException {
        // The manifest is read from the configured URL after normalizing and resolving it, not
        // from the cloud path used by buildBaseUrl.
        String baseUrl = AuthSetup.normalizeUrl(handle.getProperty("url"));
    baseUrl = AuthType.resolveBaseUrl(baseUrl);
    PropertiesFactory factory = new PropertiesFactory();
    MutableProperties properties = factory.createProperties();
    OperationNames.applyConnection(properties, handle);
    HttpRequest httpRequest = new HttpRequest(properties, handle.getContext());
    // The manifest endpoint is appended to the resolved base, so a trailing slash on the base
    // would produce a double slash.
    httpRequest.setUrl(StringUtils.format("{0}/rest/applinks/1.0/manifest", baseUrl));
    applyAuthentication(properties, properties, httpRequest);
    HttpClient fetcher = new HttpClient();
    String manifest = fetcher.fetch(new HttpExchange(httpRequest));
    return parseVersion(handle, manifest);
  }

  /**
   * Empty input or a missing /manifest/version node gives {-1, -1, -1}. Otherwise the text is
   * split on dots: "7.19.3" gives 7, 19, 3, "8" gives 8, 0, 0, and a non-numeric major becomes -1,
   * which callers treat as unknown.
   */
  private static int[] parseVersion(ConnectionHandle handle, String xml) throws ItemException {
        if (StringUtils.isEmpty(xml)) {
      return new int[] { -1, -1, -1 };
    }
    XmlReader xmlReader = new XmlReader();
    xmlReader.setNamespaceAware(true);
    xmlReader.setInput(xml);
    xmlReader.parse();
    if (!xmlReader.hasNode("/manifest/version")) {
      return new int[] { -1, -1, -1 };
    }
    String[] components = StringUtils.split(xmlReader.getText(), ".");
    int major = StringUtils.toInt((components.length > 0) ? components[0] : "-1", -1);
    int minor = StringUtils.toInt((components.length > 1) ? components[1] : "0", 0);
    int patch = StringUtils.toInt((components.length > 2) ? components[2] : "0", 0);
    // Only versions actually read from a version node are written back; both unknown cases return
    // without caching.
    cacheServerVersion(handle, major, minor, patch);
    return new int[] { major, minor, patch };
  }

  /**
   * Writes the parsed parts through a new SessionInfo on the same handle and marks their source as
   * SERVER.
   */
  private static void cacheServerVersion(ConnectionHandle handle, int major, int minor, int patch) throws ItemException {
        SessionInfo info = new SessionInfo(handle);
    info.setSource(SessionInfo.Source.SERVER);
    info.setMajor(major);
    info.setMinor(minor);
    info.setPatch(patch);
  }
}
