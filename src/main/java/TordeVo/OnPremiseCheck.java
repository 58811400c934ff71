/*
 * Decides whether the configured instance is a cloud or a server deployment and records the answer
 * in the connection's session properties. detectCloud tries, in order, a type already held in the
 * field or the session, the server's /rest/api/2/serverInfo response, a configured CloudId, and
 * finally the host suffix of the url property. Each step that reaches an answer stores it, so
 * later calls return early. The serverInfo call attaches credentials from the configured
 * AuthScheme only for a plain server URL; it then parses the JSON for deployment type, title and
 * version numbers and writes them to the session under SERVER_INFO_ keys.
 */
package TordeVo;

import DalriZa.*;

/**
 * Check whether the instance is a cloud or a server instance
 *
 */
public final class OnPremiseCheck
{
  private final ConnectionHandle                  properties;

  private String               serverTitle;
  /**
   * -1 marks a version not yet read; the setters store only values of 0 or more.
   */
  private int                   majorVersion = -1;
  private int                   minorVersion = -1;
  private int                   patchVersion = -1;
  /**
   * UNKNOWN, like null, means detectCloud still has to look the type up.
   */
  private DeploymentType            deploymentType = DeploymentType.UNKNOWN;

  public OnPremiseCheck(
    ConnectionHandle props)
  {
    this.properties = props;
  }

  /**
   * Check if we are cloud. If an error has occurred which might imply that
   * we are cloud, then re-throw an exception. Use isCloudQuietly()
   * to suppress exception and return false
   *
   * @return True if we are in cloud, otherwise false
   */
  public boolean isCloud() throws ItemException
  {
    return detectCloud(true);
  }

  /**
   * Check if we are on cloud. If an error has occurred suppress the error
   * 
   *
   * @return True if we are in cloud, otherwise false (if an error has occurred)
   */
  public boolean isCloudQuietly()
  {
    // Any ItemException from detection, including a failed session write, turns into false.
    try
    {
      return detectCloud(false);
    }
    catch (ItemException e)
    {
      return false;
    }
  }

  private boolean detectCloud(boolean throwError) throws ItemException
  {
    // A stored CLOUD or SERVER answer, in this object or in the session, ends detection without
    // any request.
    if (deploymentType == null || deploymentType == DeploymentType.UNKNOWN)
    {
      deploymentType = readStoredType();
    }

    if (deploymentType != null && deploymentType != DeploymentType.UNKNOWN)
    {
      return deploymentType == DeploymentType.CLOUD;
    }

    String configuredCloudId = AuthSetup.readCloudId(properties);
    // The API call is made unless the __OfflineTest flag is set, and is made even then when
    // DetectCloudInstanceUsingAPI is true.
    boolean canCallServerInfo = !properties.getBooleanProperty(
      "__OfflineTest",
      false) 
      || properties.getBooleanProperty(
          "DetectCloudInstanceUsingAPI",
          false);
    if(canCallServerInfo)
    {
      try
      {
        fetchServerInfo();
        // No need to inspect URL when we know
        // However its possible that the information can't be
        // read. If there are errors, then attempt to
        // fallback on non-server info sources
        if (deploymentType != null && deploymentType != DeploymentType.UNKNOWN)
        {
          return deploymentType == DeploymentType.CLOUD;
        }
      }
      catch (ItemException e)
      {
        // A failed call is raised as an invalid CloudId only when errors are wanted and a CloudId
        // is configured; otherwise it is swallowed and the fallbacks run.
        if (throwError 
            && !StringUtils.isEmpty(configuredCloudId))
        {
          throw ErrorFactory.wrap(
            e, 
            327683, 
            "Invalid CloudId. Please verify and try again.",
            new Object[0]);
        }
      }
    }

    //Return true if cloudId is set.
    try
    {
      // A configured CloudId alone counts as cloud; if storing that answer fails, the method goes
      // on to the URL check instead.
      if (!StringUtils.isEmpty(configuredCloudId))
      {
        // Write it back
        setDeploymentType(DeploymentType.CLOUD);
        return true;
      }
    }
    catch (ItemException e)
    {
      // Ignore - best effort
    }
    
    // Last second guess: Use URL
    String baseUrl = AuthSetup.normalizeUrl(properties.getProperty("url"));
    // The URL guess ends in CLOUD or SERVER, so once it is stored the type is not looked up again.
    boolean result = isCloudHost(baseUrl);
    
    setDeploymentType(result ? DeploymentType.CLOUD : DeploymentType.SERVER);
    return result;
  }

  private DeploymentType readStoredType() throws ItemException
  {
    Object value = PropertyUtils.getProperty(
      properties.getSessionStore(), "SERVER_INFO_DEPLOYMENT_TYPE");
    if (value == null)
    {
      return DeploymentType.UNKNOWN;
    }
    else
    {
      // The stored value is the DeploymentType object written by setDeploymentType, not a string.
      return (DeploymentType)value;
    }
  }

  private static DeploymentType parseDeploymentType(String type)
  {
    // Matching ignores case, and any other text maps to UNKNOWN.
    if(StringUtils.equalsIgnoreCase(type, "cloud"))
    {
      return DeploymentType.CLOUD;
    }
    else if (StringUtils.equalsIgnoreCase(type, "server"))
    {
      return DeploymentType.SERVER;
    }
    else
    {
      return DeploymentType.UNKNOWN;
    }      
  } 

  private void fetchServerInfo() throws ItemException
  {
    String cloudId = AuthSetup.readCloudId(properties);
    // With a CloudId the request goes to the cloud API URL built from it; otherwise it goes to the
    // trimmed, normalized url property.
    String baseUrl = resolveHost(properties, cloudId);
    HttpRequest req = AuthSetup.createRequest(properties);
    req.setUrl(
      StringUtils.format(
        "{0}/rest/api/2/serverInfo", 
        baseUrl));

    //authorize the call only if no CloudId is set and the URL is not a
    //cloud host
    if (StringUtils.isEmpty(cloudId) && !isCloudHost(baseUrl))
    {
      applyAuth(properties, req, baseUrl);
    }
    else
    {
      req.setAuthScheme("None");
    }

    // Parsing runs before storing, so a failed request or parse leaves the session untouched.
    String serverInfoDataJson = fetchServerInfoJson(req);
    parseServerInfo(serverInfoDataJson);
    storeServerInfo();
  }

  private static String fetchServerInfoJson(HttpRequest req)
    throws ItemException
  {
    HttpExchange exchange = new HttpExchange(req);
    HttpClient getter = new HttpClient();
    return getter.fetch(exchange);
  }

  private static void applyAuth(
    ConnectionHandle props, 
    HttpRequest req, 
    String baseUrl) 
    throws ItemException
  {
    String user = props.getProperty("user");
    AuthSetup.AuthType authType = AuthSetup.resolveAuthType(props);
    // Each AuthScheme checks its own required properties; schemes not listed send no
    // authorization.
    switch (authType)
    {
      case LDAP:
        applyLdapAuth(props, req, user);
        break;
      case BASIC:
        applyBasicAuth(props, req, user);
        break;
      case API_TOKEN:
        applyApiTokenAuth(props, req, user);
        break;
      case OAUTH2:
        applyOAuth2Auth(props, req);
        break;
      case OAUTH1:
        applyOAuth1Auth(props, req, baseUrl);
        break;
      case PAT:
        applyPatAuth(props, req);
        break;
      default:
        req.setAuthScheme("None");
        break;
    }
  }

  private static void applyLdapAuth(
    ConnectionHandle props,
    HttpRequest req,
    String user) throws ItemException
  {
    String password = props.getProperty("password");
    // LDAP needs both user and password and sends them as a Basic header.
    if (StringUtils.isEmpty(user) 
        || StringUtils.isEmpty(password))
    {
      throw ErrorFactory.create(
        327683,
        "Based on the actual configuration you're trying to connect to a " +
        "server instance. To authenticate using the LDAP AuthScheme: " +
        "User and Password properties are required.",
        new Object[0]);      
    }
    applyBasicHeader(user, password, req);
  }

  private static void applyBasicAuth(
    ConnectionHandle props, 
    HttpRequest req, 
    String user) throws ItemException
  {
    // The password property wins; the ApiToken is used only when the password is empty.
    String password = StringUtils.firstNonEmpty(
        props.getProperty("password"), 
        props.getProperty("ApiToken"));

    if (StringUtils.isEmpty(user) 
        || StringUtils.isEmpty(password))
    {
      throw ErrorFactory.create(
        327683,
        "Based on the actual configuration you're trying to connect to a " +
        "{0} instance. To authenticate with Atlassian Basic Auth: " +
        "User and {1} properties are required.", 
        new Object[] {"server", "password"});
    }

    applyBasicHeader(user, password, req);
  }

  private static void applyApiTokenAuth(
    ConnectionHandle props, 
    HttpRequest req, 
    String user) throws ItemException
  {
    String token = props.getProperty("ApiToken");
    String tokenType = props.getProperty("ApiTokenType");
    // For Bearer tokens a user is optional: without one the token is sent as is, with one the pair
    // user:token is Base64 encoded after "Bearer".
    if (StringUtils.equalsIgnoreCase(tokenType, "Bearer"))
    {
      if (StringUtils.isEmpty(token))
      {
        throw ErrorFactory.create(
          327683,
          "To authenticate using the ApiToken AuthScheme with token type 'Bearer', " +
          "at least the ApiToken property is required.",
          new Object[0]);
      }
      if (StringUtils.isEmpty(user))
      {
        //Header with the token
        req.setAuthorization(
          StringUtils.format("Bearer {0}", token));
      }
      else
      {
        //Else encode user and token
        req.setAuthorization(
          StringUtils.format("Bearer {0}", StringUtils.encodeBase64(user + ":" + token)));
      }
    }
    else
    {
      // Any other ApiTokenType, including none, is treated as Basic and needs both user and token.
      if (StringUtils.isEmpty(token) 
          || StringUtils.isEmpty(user))
      {
        throw ErrorFactory.create(
          327683,
          "To authenticate using the ApiToken AuthScheme with token type 'Basic', " +
          "both the User and ApiToken properties are required.",
          new Object[0]);
      }
      applyBasicHeader(user, token, req);
    }
  }

  private static void applyOAuth2Auth(
    ConnectionHandle props, 
    HttpRequest req)
  {
    String token = props.getProperty("oauthaccesstoken");
    // Without an access token no header is set, and the request goes out as createRequest
    // configured it.
    if (!StringUtils.isEmpty(token))
    {
      req.setAuthorization(
        StringUtils.format("Bearer {0}", token));
    }
  }

  private static void applyOAuth1Auth(
    ConnectionHandle props, 
    HttpRequest req, 
    String baseUrl) 
    throws ItemException
  {
    String token = props.getProperty("oauthaccesstoken");
    if (!StringUtils.isEmpty(token))
    {
      // The header is requested for this request's method, with the OAuth URLs configured from
      // baseUrl.
      String header = requestOAuth1Header(
        props, 
        req.getMethod(), 
        req.getUrl(),
        baseUrl);

      req.setAuthorization(header);
    }
  }

  private static void applyBasicHeader(
    String user, 
    String password, 
    HttpRequest req) throws ItemException
  {
    // For example, user "u" and password "p" give "Basic " followed by the Base64 form of "u:p".
    req.setAuthorization(
      StringUtils.format(
        "Basic {0}",
        StringUtils.encodeBase64(user+":"+password)));
  }

  private static void applyPatAuth(
    ConnectionHandle props,
    HttpRequest req) 
    throws ItemException
  {
    String token = props.getProperty("PAT");
    // PAT must be present and is sent as a Bearer token.
    if(StringUtils.isEmpty(token))
    {
      throw ErrorFactory.create( 
        327683,
        "To authenticate using the PAT AuthScheme, the PAT property is required.",
        new Object[0]);         
    }
    //Header with auth
    req.setAuthorization(
      StringUtils.format("Bearer {0}", token));
  }

  private static String requestOAuth1Header(
    ConnectionHandle props, 
    String reqMethod, 
    String reqUrl,
    String baseUrl) 
    throws ItemException
  {
    MutableProperties reqInit = 
      new PropertiesFactory().createProperties();
    
    AuthSetup.configureOAuth1Urls(reqInit, baseUrl);
    OAuthHelper.applyOAuth1Settings(props, reqInit, null, null);
    
    OAuthRequest authRequest = OAuthRequest.fromProperties(reqInit);
    
    return AuthSetup.signOAuth1Request(
      props,
      authRequest,
      reqMethod, 
      reqUrl);
  }

  private void parseServerInfo(String serverInfo) throws ItemException
  {
    // A null or blank response returns early, so the type stays UNKNOWN and the versions keep
    // their earlier values, which storeServerInfo skips while they are -1.
    String safeData = StringUtils.trimToEmpty(serverInfo);
    if (StringUtils.isEmpty(safeData))
    {
      return;
    }
    JsonQuery q = new JsonQuery();
    q.setLenient(true);
    q.setJson(safeData);
    q.parse();

    deploymentType = parseDeploymentType(readJsonString(q, "/json/deploymentType"));
    serverTitle = readJsonString(q, "/json/serverTitle");
    
    // Missing or non-numeric entries become 0 through the toInt default, so a parsed response
    // stores each version unless it is negative.
    majorVersion = 
      StringUtils.toInt(
        readJsonString(q, "/json/versionNumbers/[1]"), 
        0);    
    minorVersion = 
      StringUtils.toInt(
        readJsonString(q, "/json/versionNumbers/[2]"), 
      0);    
    patchVersion = 
      StringUtils.toInt(
        readJsonString(q, "/json/versionNumbers/[3]"), 
        0);    
  }

  private void storeServerInfo() throws ItemException
  {
    // Each setter skips absent values: a null type, an empty title or a negative version.
    setDeploymentType(deploymentType);
    setServerTitle(serverTitle);
    setMajorVersion(majorVersion);
    setMinorVersion(minorVersion);
    setPatchVersion(patchVersion);
  }

  private void setDeploymentType(DeploymentType deploymentType) throws ItemException
  {
    if(deploymentType != null)
    {
      this.deploymentType = deploymentType;
      storeSetting("SERVER_INFO_DEPLOYMENT_TYPE", deploymentType);
    }
  }

  private void setServerTitle(String title) throws ItemException
  {
    if(!StringUtils.isEmpty(title))
    {
      serverTitle = title;
      storeSetting("SERVER_INFO_TITLE", title);
    }
  }

  private void setMajorVersion(int value) throws ItemException
  {
    if(value >= 0)
    {
      majorVersion = value;
      storeSetting("SERVER_INFO_MAJOR_VERSION", majorVersion);
    }    
  }

  private void setMinorVersion(int value) throws ItemException
  {
    if(value >= 0)
    {
      minorVersion = value;
      storeSetting("SERVER_INFO_MINOR_VERSION", minorVersion);
    }    
  }

  private void setPatchVersion(int value) throws ItemException
  {
    if(value >= 0)
    {
      patchVersion = value;
      storeSetting("SERVER_INFO_PATCH_VERSION", patchVersion);
    }    

  }

  private void storeSetting(String key, Object value) throws ItemException
  {
    // Values go into the connection's session properties, where readStoredType finds the type on
    // later calls.
    PropertyUtils.setProperty(
      properties.getSessionStore(), 
      key, 
      value);
  }

  private static String readJsonString(JsonQuery q, String search)
  {
    if(q.hasPath(search))
    {
      q.select(search);
      // Surrounding quotes are removed from the selected value; a missing path gives null.
      return StringUtils.unquote(q.getValue(), true);
    }
    return null; 
  }
  
  private static String resolveHost(
    ConnectionHandle props, 
    String cloudId) 
    throws ItemException
  {
    if (!StringUtils.isEmpty(cloudId))
    {
      return AuthSetup.buildCloudApiUrl(props, cloudId, AuthSetup.ProductType.JIRA);
    } 
    else
    {
      return AuthSetup.normalizeUrl(StringUtils.trimUrl(props.getProperty("url")));
    }
  }

  public static boolean isCloudHost(String hostname)
  {
    return StringUtils.endsWith(hostname, ".atlassian.net", true) 
        || StringUtils.endsWith(hostname, ".atlassian.com", true) 
        || StringUtils.endsWith(hostname, ".jira.com", true);
  }

  public enum DeploymentType
  {
    SERVER,
    CLOUD,
    UNKNOWN;
  }
}
