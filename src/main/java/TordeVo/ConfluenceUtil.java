/*
 * Static helpers for building, authorizing and sending REST modify requests and for describing the
 * tables they act on. A modify request can be assembled as follows. createModifyBuilder parses the
 * statement. buildUrl and a build*Data method produce the URL and JSON body. createRequest adds
 * headers and credentials. createParser is paired with one of the error settings, and execute runs
 * the call. The V2 variants use the api/v2 paths and body layout, the others rest/api.
 * getEntityModel keeps one model per connection cache.
 */
package TordeVo;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class ConfluenceUtil
{
  public static boolean isFullOrderByPushDown(ConnectionContext connection)
  {
    return connection.getBoolean("FullOrderByPushDown", false);
  }
  
  /**
   * Checks the schemes in this order. SSO connections get nothing here. A token with OAuthVersion
   * 1.0 gets a signed OAuth 1.0 header, and any other token gets a Bearer header. With no token,
   * basic only checks that user and password are present and sets no header in this method.
   * authscheme none accepts no credentials, and any other scheme fails asking for an access token.
   */
  public static void applyAuthorization(RequestContext context, PropertySet props, HttpRequest request)
    throws DataException
  {
    if (isSso(context)) {
      return;
    }
    String token = props.get("token");
    boolean oauth1 = StringUtil.equalsIgnoreCase(props.get("OAuthVersion"), "1.0");
    boolean noToken = StringUtil.isNullOrEmpty(token);
    if ((oauth1) && (!noToken))
    {
      String url = request.getUrl();
      request.setAuthorization(buildOAuth1Authorization(context, props, request.getMethod(), url));
    }
    else if (!noToken)
    {
      request.setAuthorization("Bearer " + token);
    }
    else if (StringUtil.equalsIgnoreCase(props.get("authscheme"), "basic"))
    {
      String user = props.get("user");
      String password = props.get("password");
      if ((StringUtil.isNullOrEmpty(user)) || (StringUtil.isNullOrEmpty(password))) {
        throw Errors.invalidCredentials("Username and Password must be specified.");
      }
    }
    else if (!StringUtil.equalsIgnoreCase(props.get("authscheme"), "none"))
    {
      throw AuthErrors.create("You must provide the OAuth access token. Refer to the help documentation to obtain the access token.");
    }
  }
  
  public static String buildOAuth1Authorization(RequestContext context, PropertySet props, String method, String url)
    throws DataException
  {
    OAuthClient client = OAuthClient.create(context);
    client.setOAuthVersion(1);
    client.setCertificateStore(props.get("CertificateStore"));
    client.setCertificateStoreType(props.get("CertificateStoreType"));
    client.setCertificatePassword(props.get("CertificateStorePassword"));
    client.setCertificateSubject(props.get("CertificateSubject"));
    client.setToken(props.get("token"));
    // The signature is built over the request's own method and URL.
    return OAuthSigner.buildAuthorization(client, method, url);
  }
  
  public static boolean isSso(RequestContext context)
    throws DataException
  {
    return StringUtil.equalsIgnoreCase(context.getProperty("authType"), "SSO");
  }
  
  /**
   * For a non-cloud connection with url U and v2 false, the result is U/rest/api; for a cloud
   * connection with v2 true and skipWiki false, it is the site URL followed by /wiki/api/v2.
   */
  public static String buildBaseUrl(ConnectionContext connection, boolean cloud, boolean v2, boolean skipWiki)
    throws DataException
  {
    UrlBuilder builder;
    if (cloud)
    {
      builder = new UrlBuilder(CloudSite.getUrl(CloudSite.getSite(connection), CloudSite.Product.CONFLUENCE));
      if (!skipWiki) {
        builder.addPath(new String[] { "wiki" });
      }
    }
    else
    {
      builder = new UrlBuilder(connection.getString("url"));
    }
    if (v2) {
      builder.addPath(new String[] { "api" }).addPath(new String[] { "v2" });
    } else {
      builder.addPath(new String[] { "rest" }).addPath(new String[] { "api" });
    }
    builder.setEncoded(true);
    return builder.build(false);
  }
  
  /**
   * The model is cached under DATAENTITIES, so the first call decides between the V1 and V2 model
   * and later calls get that model whatever v2 they pass.
   */
  public static EntityModel getEntityModel(ConnectionContext connection, boolean v2)
    throws DataException
  {
    ObjectCache cache = connection.getCache();
    EntityModel model = (EntityModel)DriverUtil.getCached(cache, "DATAENTITIES");
    if (model != null) {
      return model;
    }
    if (v2) {
      model = new EntityModelV2();
    } else {
      model = new EntityModelV1();
    }
    DriverUtil.putCached(cache, "DATAENTITIES", model);
    return model;
  }
  
  /**
   * Storage and AtlasDocFormat together are always rejected; having neither is rejected only for
   * an update, so an insert may omit both.
   */
  public static void validateBody(boolean hasStorage, boolean hasAtlasDocFormat, boolean isUpdate)
    throws DataException
  {
    if ((hasStorage) && (hasAtlasDocFormat)) {
      throw Errors.create("Body must contain one representation between Storage and AtlasDocFormat.");
    }
    if ((!hasStorage) && (!hasAtlasDocFormat) && (isUpdate)) {
      throw Errors.create("Body must contain one representation between Storage and AtlasDocFormat.");
    }
  }
  
  public static ErrorSettings createErrorSettings()
    throws DataException
  {
    Hashtable settings = new Hashtable();
    // The arrays list JSON paths from which the error message and the status code are read.
    settings.put("errormessagepath", new String[] { "/json/errorMessage", "/json/errors/title", "/json/message" });
    settings.put("errorcodepath", new String[] { "/json/statusCode", "/json/errors/status" });
    settings.put("errormessageencoding", new String[] { "raw" });
    return new ErrorSettings(settings);
  }
  
  public static ErrorSettings createSimpleErrorSettings()
    throws DataException
  {
    Hashtable settings = new Hashtable();
    settings.put("errormessagepath", new String[] { "/json/message", "/json/reason" });
    settings.put("errorcodepath", new String[] { "/json/statusCode" });
    return new ErrorSettings(settings);
  }
  
  public static ModifyBuilder createModifyBuilder(ParsedStatement statement, ColumnList columns, ParameterList parameters, EntityModel model, String table)
    throws DataException
  {
    ModifyBuilder builder = new ModifyBuilder(statement, columns, parameters, model);
    builder.setTable(table);
    builder.parse();
    return builder;
  }
  
  public static RestRequest createRequest(RequestContext context, PropertySet props, String url, String method, String body)
    throws DataException
  {
    RestRequest request = new RestRequest(context);
    request.applyProperties(props, request.getSettings());
    request.setUrl(url);
    request.setMethod(method);
    request.setBody(body);
    request.setContentType("application/json");
    request.setAccept("application/json");
    // Authorization is applied last because the OAuth 1.0 branch signs the method and URL that
    // were just set on the request.
    applyAuthorization(context, props, request);
    return request;
  }
  
  public static ResponseParser createParser(RequestContext context, RowHandler handler, String rootPath, ErrorSettings errorSettings)
    throws DataException
  {
    ResponseParser parser = new JsonResponseParser(DriverUtil.getCharset(context));
    parser.setHandler(handler);
    parser.setErrorSettings(errorSettings);
    // A null rootPath makes the parser read rows from the document root /json.
    parser.setRootPath(rootPath != null ? rootPath : "/json");
    return parser;
  }
  
  /**
   * Key values are merged into the values map and required columns are checked against it. Each
   * key of builder.getValues() is then written at /json plus the column's postDataXPath, typed
   * from its data type with STRING as fallback. Every column used must have allowedProperty set
   * true, or the operation fails. A column with no xpath passes that check but adds nothing to the
   * body. Example: a column with xpath /title and value X writes X at /json/title.
   */
  public static String buildPostData(ModifyBuilder builder, ColumnList columns, String allowedProperty, String requiredProperty, JsonWriter writer)
    throws DataException
  {
    Hashtable values = builder.getValues();
    values.putAll(builder.getKeyValues());
    checkRequiredColumns(columns, values, requiredProperty);
    JsonWriter json = writer != null ? writer : new JsonWriter();
    String[] keys = StringUtil.getKeys(builder.getValues(), true);
    for (String key : keys)
    {
      ColumnValue value = (ColumnValue)values.get(key);
      ColumnInfo column = value.getColumn();
      if (!StringUtil.toBoolean(column.getProperty(allowedProperty), false)) {
        throw Errors.unsupported("Column {0} cannot be used in this operation.", column.getColumnName());
      }
      String xpath = column.getProperty("other:postDataXPath");
      if (!StringUtil.isNullOrEmpty(xpath)) {
        json.put("/json" + xpath, value.getValue(), DriverUtil.toValueType(column.getDataType(), ValueType.STRING));
      }
    }
    return json.toString();
  }
  
  public static void checkRequiredColumns(ColumnList columns, Hashtable values, String requiredProperty)
    throws DataException
  {
    if (StringUtil.isNullOrEmpty(requiredProperty)) {
      return;
    }
    for (ColumnInfo column : columns.getColumns()) {
      // Required columns are looked up by their lower-cased name, so the values map must be keyed
      // by lower-case column names.
      if ((StringUtil.toBoolean(column.getProperty(requiredProperty), false)) && (!values.containsKey(StringUtil.toLowerCase(column.getColumnName())))) {
        throw Errors.create("Column '{0}' is required.", column.getColumnName());
      }
    }
  }
  
  public static void execute(RestRequest request, ResponseParser parser, ErrorSettings errorSettings)
    throws DataException
  {
    try
    {
      RestCall call = new RestCall(request, parser);
      call.setBody(request.getBody());
      call.execute(request.getMethod());
    }
    catch (DataException e)
    {
      if (StringUtil.equalsIgnoreCase(ExceptionUtil.getStatusCode(e), "404")) {
        throw ExceptionUtil.toBuilder(e).withKind(new ErrorKinds.NotFound());
      }
      if ((errorSettings != null) && (errorSettings.getErrorInfo() != null)) {
        throw Errors.wrap(e, StringUtil.valueOf(errorSettings.getErrorInfo()));
      }
      throw e;
    }
  }
  
  /**
   * Only comments need more than the builder's path. Their Location value is required, is removed
   * from the values map, and is appended as a further path segment: base B, path P and location L
   * give B followed by P and then L.
   */
  public static String buildUrl(String baseUrl, ModifyBuilder builder, EntityType type)
    throws DataException
  {
    String url = baseUrl + builder.getPath();
    if (type != EntityType.COMMENTS) {
      return url;
    }
    Hashtable values = builder.getValues();
    values.putAll(builder.getKeyValues());
    if (!values.containsKey("location")) {
      throw Errors.create("Column '{0}' is required.", "Location");
    }
    ColumnValue location = (ColumnValue)values.remove("location");
    return StringUtil.appendPath(url, location.getValue());
  }
  
  public static String buildUrl(String baseUrl, ModifyBuilder builder)
  {
    return baseUrl + builder.getPath();
  }
  
  /**
   * Only pages, blog posts and comments carry a body here. Either the storage or the storagebody
   * key counts as a storage body. Without one, the representation defaults to atlas_doc_format,
   * which an insert with no body at all also gets.
   */
  public static void addBodyRepresentation(JsonWriter writer, Hashtable values, EntityType type, Operation operation)
    throws DataException
  {
    if ((type != EntityType.PAGES) && (type != EntityType.BLOGPOSTS) && (type != EntityType.COMMENTS)) {
      return;
    }
    boolean hasStorage = (values.containsKey("storage")) || (values.containsKey("storagebody"));
    boolean hasAtlasDocFormat = (values.containsKey("atlasdocformat")) || (values.containsKey("atlasdocformatbody"));
    boolean isUpdate = operation == Operation.UPDATE;
    validateBody(hasStorage, hasAtlasDocFormat, isUpdate);
    if (hasStorage) {
      writer.put("/json/body/representation", "storage", ValueType.STRING);
    } else {
      writer.put("/json/body/representation", "atlas_doc_format", ValueType.STRING);
    }
  }
  
  /**
   * Works like addBodyRepresentation, but only the storagebody and atlasdocformatbody keys count,
   * and the representation is written inside the body's own storage or atlas_doc_format object.
   */
  public static void addBodyRepresentationV2(JsonWriter writer, Hashtable values, EntityType type, Operation operation)
    throws DataException
  {
    if ((type != EntityType.PAGES) && (type != EntityType.BLOGPOSTS) && (type != EntityType.COMMENTS)) {
      return;
    }
    boolean hasStorage = values.containsKey("storagebody");
    boolean hasAtlasDocFormat = values.containsKey("atlasdocformatbody");
    boolean isUpdate = operation == Operation.UPDATE;
    validateBody(hasStorage, hasAtlasDocFormat, isUpdate);
    if (hasStorage) {
      writer.put("/json/body/storage/representation", "storage", ValueType.STRING);
    } else {
      writer.put("/json/body/atlas_doc_format/representation", "atlas_doc_format", ValueType.STRING);
    }
  }
  
  public static void addType(JsonWriter writer, EntityType type)
    throws DataException
  {
    String typeName = getTypeName(type);
    if (typeName != null) {
      writer.put("/json/type", typeName, ValueType.STRING);
    }
  }
  
  /**
   * Returns null for any entity other than pages, blog posts and comments, so addType then writes
   * no type field.
   */
  public static String getTypeName(EntityType type)
  {
    if (type == EntityType.PAGES) {
      return "page";
    }
    if (type == EntityType.BLOGPOSTS) {
      return "blogpost";
    }
    if (type == EntityType.COMMENTS) {
      return "comment";
    }
    return null;
  }
  
  /**
   * Acquires one throttle slot per property set in the list before registering the whole list.
   */
  public static void reserveRequests(RequestContext context, ArrayList<PropertySet> list)
    throws DataException
  {
    RequestThrottle.acquire(context, list.size());
    RequestThrottle.register(context, list);
  }
  
  public static void reserveRequest(RequestContext context)
    throws DataException
  {
    RequestThrottle.acquire(context, 1);
  }
  
  /**
   * For comments, containertype picks the JSON field that holds the container id. For example,
   * containertype page with containerid 42 writes 42 at /json/pageId, and a missing containerid
   * writes null there. With no containertype, no container field is written.
   */
  public static String buildInsertData(ModifyBuilder builder, ColumnList columns, String allowedProperty, String requiredProperty, EntityType type, Operation operation)
    throws DataException
  {
    Hashtable values = builder.getValues();
    values.putAll(builder.getKeyValues());
    JsonWriter writer = new JsonWriter();
    if (type == EntityType.COMMENTS)
    {
      ColumnValue containerType = (ColumnValue)values.get("containertype");
      if (containerType != null)
      {
        String field = getContainerIdField(containerType.getValue());
        ColumnValue containerId = (ColumnValue)values.get("containerid");
        writer.put("/json/" + field, containerId != null ? containerId.getValue() : null, ValueType.STRING);
      }
    }
    addBodyRepresentation(writer, values, type, operation);
    return buildPostData(builder, columns, allowedProperty, requiredProperty, writer);
  }
  
  public static String buildUpdateData(ModifyBuilder builder, ColumnList columns, String allowedProperty, String requiredProperty, EntityType type, Operation operation)
    throws DataException
  {
    Hashtable values = builder.getValues();
    values.putAll(builder.getKeyValues());
    JsonWriter writer = new JsonWriter();
    addBodyRepresentation(writer, values, type, operation);
    return buildPostData(builder, columns, allowedProperty, requiredProperty, writer);
  }
  
  public static String buildInsertDataV2(ModifyBuilder builder, ColumnList columns, String allowedProperty, String requiredProperty, EntityType type, Operation operation)
    throws DataException
  {
    // Unlike the update variant, key values are not merged here before the body check, so only
    // builder.getValues() decides the representation.
    Hashtable values = builder.getValues();
    JsonWriter writer = new JsonWriter();
    addBodyRepresentationV2(writer, values, type, operation);
    addType(writer, type);
    return buildPostData(builder, columns, allowedProperty, requiredProperty, writer);
  }
  
  public static String buildUpdateDataV2(ModifyBuilder builder, ColumnList columns, String allowedProperty, String requiredProperty, EntityType type, Operation operation)
    throws DataException
  {
    Hashtable values = builder.getValues();
    values.putAll(builder.getKeyValues());
    JsonWriter writer = new JsonWriter();
    addBodyRepresentationV2(writer, values, type, operation);
    addType(writer, type);
    return buildPostData(builder, columns, allowedProperty, requiredProperty, writer);
  }
  
  /**
   * Matching ignores case; any container type other than the five listed fails as unsupported.
   */
  private static String getContainerIdField(String containerType)
    throws DataException
  {
    if (StringUtil.equalsIgnoreCase("blogpost", containerType)) {
      return "blogPostId";
    }
    if (StringUtil.equalsIgnoreCase("page", containerType)) {
      return "pageId";
    }
    if (StringUtil.equalsIgnoreCase("comment", containerType)) {
      return "parentCommentId";
    }
    if (StringUtil.equalsIgnoreCase("attachment", containerType)) {
      return "attachmentId";
    }
    if (StringUtil.equalsIgnoreCase("customcontent", containerType)) {
      return "customContentId";
    }
    throw Errors.unsupported("Container specified, {0}, is not supported for this operation.", containerType);
  }
  
  /**
   * Every table with properties is marked standard, and views stop there. Other tables derive
   * insert, update and delete flags from the comma list in info:methods: get,post,delete gives
   * insertable true, updateable false and deletable true. Tables with no properties are left
   * untouched.
   */
  public static void markStandardTables(List<TableInfo> tables)
  {
    if ((tables == null) || (tables.isEmpty())) {
      return;
    }
    Iterator iterator = tables.iterator();
    while (iterator.hasNext())
    {
      TableInfo table = (TableInfo)iterator.next();
      Hashtable properties = table.getProperties();
      if (properties == null) {
        continue;
      }
      properties.put("IsStandardTable", "true");
      if (StringUtil.equalsIgnoreCase(table.getType(), "VIEW")) {
        continue;
      }
      String methodList = (String)properties.get("info:methods");
      String[] methods = StringUtil.isNullOrEmpty(methodList) ? new String[0] : StringUtil.split(methodList, ",");
      properties.put("IsInsertable", StringUtil.valueOf(StringUtil.contains(methods, "post", true)));
      properties.put("IsUpdateable", StringUtil.valueOf(StringUtil.contains(methods, "merge", true)));
      properties.put("IsDeletable", StringUtil.valueOf(StringUtil.contains(methods, "delete", true)));
    }
  }
}
