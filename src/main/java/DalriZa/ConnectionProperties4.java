/*
 * Supplies a fixed catalogue of connection settings as one flat String array of fixed-width
 * records. The array is built on the first call to getProperties and kept in the properties field
 * for every later call. The host operating system name is read only during that first build, and
 * it changes the default value of just two settings: the OAuth settings location and proxy
 * auto-detection. Code in the package reaches the catalogue through the shared INSTANCE, so after
 * the first build every user of that instance sees the same array.
 */
package DalriZa;

/**
 * Implements ConnectionPropertyProvider with a single data-only method, and its only state is the
 * cached array. Nothing here parses, validates or cross-checks the values it lists; they are
 * returned exactly as written. The class is package-private, so only code in the same package can
 * name it or its INSTANCE field.
 */
class ConnectionProperties4 implements ConnectionPropertyProvider { 
  /**
   * Shared instance created when the class is initialised. The cache lives in an instance field,
   * so all code going through INSTANCE shares one built array. A separately constructed
   * ConnectionProperties4 would build and hold its own array on its first getProperties call.
   */
  public static ConnectionProperties4 INSTANCE = new ConnectionProperties4();
  /**
   * Holds the built catalogue. It is null until the first getProperties call assigns it, and
   * nothing in this class resets it afterwards. The OS-dependent defaults chosen at that first
   * call therefore stay fixed for the life of the instance.
   */
  private String[] properties;

  /**
   * Returns the catalogue, building it only while the cache is empty. On the first call,
   * properties is null, so the OS name is probed, the array is filled and stored, and then
   * returned. On a second call the null check succeeds and the same array comes back at once,
   * without probing the OS name again. The field itself is returned, so every caller receives the
   * identical array reference.
   */
  @Override
  public String[] getProperties() {
    // Fast path: a non-null field means the array was already built, so the whole initializer
    // below and both OS probes are skipped.
    if(properties != null) {
      // Same reference that the first build stored in the field.
      return properties;
    }
 
    // Substring test on the OS name reported by the Strings helper. The flag matters only for two
    // default values further down. Every ternary below tests isUnix before isMac, so if both flags
    // were true, the Unix defaults would be used.
    boolean isUnix = Strings.contains("Unix", Strings.getOsName());
    // Second probe, consulted only when isUnix is false. The outcomes for the two OS-dependent
    // defaults are as follows. Unix gives a file path under %APPDATA% for OAuthSettingsLocation
    // and "False" for ProxyAutoDetect. Mac gives that same file path and "True". Any other OS
    // gives a registry-style location keyed by a %DSN% token, with "True". These tokens are stored
    // literally; nothing in this class expands them.
    boolean isMac = Strings.contains("Mac", Strings.getOsName());

    // Every setting takes nineteen consecutive values, with no separator between settings, so
    // setting k starts at index 19*k: APIToken at 0, AuthScheme at 19, AutoCache at 38. Judged by
    // the values: position one holds the name, two a spaced label, three a type word (String,
    // boolean or int), four the default, five a comma-separated choice list, six a description,
    // eight a group name, ten a marker such as SENSITIVE or PASSWORD, thirteen a Key=Value
    // condition, and sixteen repeats the name. Empty fields are still written as "". Dropping or
    // adding one value in any row would misalign every later setting.
    properties = new String[]{

/* APIToken */
"APIToken","API Token","String","","","Specifies the API token of the authenticated user.","true","Authentication","true","SENSITIVE","7","1","AuthScheme=APIToken","","","APIToken","RequiredBasic","","true"
,
/* AuthScheme */
"AuthScheme","Auth Scheme","String","Basic","OAuth,Basic,APIToken,Crowd,Okta,PAT","Specifies the authentication scheme that the provider uses when connecting to Confluence.","false","Authentication","true","","1","1","","","","AuthScheme","RequiredBasic","",""
,
/* AutoCache */
"AutoCache","Auto Cache","boolean","False","","Specifies whether the content of tables targeted by SELECT queries is automatically cached to the specified cache database.","false","Caching","true","","1","40","","","","AutoCache","","","",
/* BatchSize */
"BatchSize","Batch Size","int","0","","Specifies the maximum number of rows included in each batch submitted during batch operations.","false","","true","","","99","","","","BatchSize","","","",
/* BrowsableSchemas */
"BrowsableSchemas","Browsable Schemas","String","","","Optional setting that restricts the schemas reported to a subset of all available schemas. For example, BrowsableSchemas=SchemaA,SchemaB,SchemaC .","false","Schema","true","","2","35","","","","BrowsableSchemas","","","",
/* CacheConnection */
"CacheConnection","Cache Connection","String","","","Specifies the connection string for the specified cache database.","false","Caching","true","","5","40","","","","CacheConnection","","","",
/* CacheDriver */
"CacheDriver","Cache Driver","String","","","The driver class of a JDBC driver. The specified driver is used to connect to the target database for all caching operations.","false","Caching","true","","3","40","","","","CacheDriver","","","",
/* CacheLocation */
"CacheLocation","Cache Location","String","%APPDATA%\\ExampleVendor\\Confluence Data Provider","","Specifies the path to the cache when caching to a file.","false","Caching","true","","10","40","","","FOLDERSELECTOR","CacheLocation","","","",
/* CacheMetadata */
"CacheMetadata","Cache Metadata","boolean","False","","Determines whether the provider caches table metadata to a file-based cache database.","false","Caching","true","","20","40","","","","CacheMetadata","","","",
/* CacheProvider */
"CacheProvider","Cache Provider","String","","","The namespace of an ADO.NET provider. The specified provider is used as the target database for all caching operations.","false","Caching","true","","2","40","","","","CacheProvider","","","",
/* CacheTolerance */
"CacheTolerance","Cache Tolerance","int","600","","Notes the tolerance, in seconds, for stale data in the specified cache database. Requires AutoCache to be set to True.","false","Caching","true","","15","40","","","","CacheTolerance","","","",
/* CallbackURL */
"CallbackURL","Callback URL","String","","","Identifies the URL users return to after authenticating to Confluence via OAuth (Custom OAuth applications only).","false","OAuth","true","","15","10","AuthScheme=OAuth,OAuth2,AzureAD","","","CallbackURL","","","",
/* CertificateStore */
"CertificateStore","Certificate Store","String","","","Specifies the certificate store that provider uses for OAuth 1.0 authentication.","false","OAuth","true","","11","10","OAuthVersion=1.0","","FILESELECTOR","CertificateStore","","","",
/* CertificateStorePassword */
"CertificateStorePassword","Certificate Store Password","String","","","Specifies the password used to open the certificate store for OAuth 1.0 authentication.","false","OAuth","true","PASSWORD","12","10","OAuthVersion=1.0","","","CertificateStorePassword","","","",
/* CertificateStoreType */
"CertificateStoreType","Certificate Store Type","String","USER","USER,MACHINE,PFXFILE,PFXBLOB,JKSFILE,JKSBLOB,PEMKEY_FILE,PUBLIC_KEY_FILE,PUBLIC_KEY_BLOB,SSHPUBLIC_KEY_BLOB,P10BFILE,SSHPUBLIC_KEY_FILE,PPKFILE,XMLFILE,XMLBLOB","Specifies the type of certificate store used with Confluence Private Application authentication.","false","OAuth","true","","14","10","OAuthVersion=1.0","","","CertificateStoreType","","","",
/* CertificateSubject */
"CertificateSubject","Certificate Subject","String","","","Specifies the subject of the certificate used with Confluence Private Application authentication.","false","OAuth","true","","13","10","OAuthVersion=1.0","","","CertificateSubject","","","",
/* CloudId */
"CloudId","Cloud Id","String","","","Specifies the Cloud ID that identifies the authorized Atlassian site.","false","Authentication","true","","3","1","","","OAUTHFIELD","CloudId","UnrequiredBasic","",""
,
/* ConnectOnOpen */
"ConnectOnOpen","Connect On Open","boolean","False","","Specifies whether the provider establishes a connection to Confluence immediately upon opening the connection. Set ConnectOnOpen to True if immediate connectivity verification is necessary.","false","","true","","","99","","","","ConnectOnOpen","","","",
/* DefaultDomain */
"DefaultDomain","Default Domain","String","","","This property is used for the Oracle Database Gateway for ODBC.","false","","true","","","","","","","DefaultDomain","","","",
/* EnableForeignKeyDetection */
"EnableForeignKeyDetection","Enable Foreign Key Detection","boolean","false","","Whether to detect the foreign keys in ODBC.","false","","true","","","","","","","EnableForeignKeyDetection","","","",
/* FetchMissingRows */
"FetchMissingRows","Fetch Missing Rows","boolean","true","","Specifies whether the provider retrieves records that are missing from incomplete pages when paging through tables that use client-side pagination.","false","","true","","","99","","","","FetchMissingRows","","","",
/* FirewallAutoDetect */
"FirewallAutoDetect","Firewall Auto Detect","boolean","False","","TBD.","false","Firewall","true","","1","25","","","","FirewallAutoDetect","","","",
/* FirewallPassword */
"FirewallPassword","Firewall Password","String","","","Specifies the password of the user account authenticating to a proxy-based firewall.","false","Firewall","true","PASSWORD","6","25","","","","FirewallPassword","","","",
/* FirewallPort */
"FirewallPort","Firewall Port","int","0","","Specifies the TCP port to be used for a proxy-based firewall.","false","Firewall","true","","4","25","","","","FirewallPort","","","",
/* FirewallServer */
"FirewallServer","Firewall Server","String","","","Identifies the IP address, DNS name, or host name of a proxy used to traverse a firewall and relay user queries to network resources.","false","Firewall","true","","3","25","","","","FirewallServer","","","",
/* FirewallType */
"FirewallType","Firewall Type","String","NONE","NONE,TUNNEL,SOCKS4,SOCKS5","Specifies the protocol the provider uses to tunnel traffic through a proxy-based firewall.","false","Firewall","true","","2","25","","","","FirewallType","","","",
/* FirewallUser */
"FirewallUser","Firewall User","String","","","Identifies the user ID of the account authenticating to a proxy-based firewall.","false","Firewall","true","","5","25","","","","FirewallUser","","","",
/* FullOrderByPushDown */
"FullOrderByPushDown","Full Order By Push Down","boolean","False","","Specifies whether provider pushes ORDER BY operations on the server-side for datetime columns that only support second-level precision.","false","","true","","","99","","","","FullOrderByPushDown","","","",
/* IgnoreErrorsOnPagination */
"IgnoreErrorsOnPagination","Ignore Errors On Pagination","String","None","","Specifies which server errors the provider should ignore when paging through Data Center tables that use client-side pagination.","false","","true","","","99","","","","IgnoreErrorsOnPagination","","","",
/* IncludeArchivedSpaces */
"IncludeArchivedSpaces","Include Archived Spaces","boolean","False","","Specifies whether provider includes content from archived spaces in query results.","false","","true","","","99","","","","IncludeArchivedSpaces","","","",
/* IncludeDualTable */
"IncludeDualTable","Include Dual Table","boolean","False","","Set this property to mock the Oracle DUAL table for better compatibility with Oracle database.","false","","true","","","99","","","","IncludeDualTable","","","",
/* InitiateOAuth */
"InitiateOAuth","Initiate OAuth","String","GETANDREFRESH","OFF,REFRESH,GETANDREFRESH","Specifies the process for obtaining or refreshing the OAuth access token, which maintains user access while an authenticated, authorized user is working.","false","OAuth","true","","1","10","AuthScheme=OAuth,OAuth2,OAuthJWT,AzureAD,AzureServicePrincipal,AzureServicePrincipalCert","","CISAUTHCAT","InitiateOAuth","","","",
/* LimitKeySize */
"LimitKeySize","Limit Key Size","int","255","","The maximum length of a primary key column.","false","","true","","","99","","","","LimitKeySize","","","",
/* Location */
"Location","Location","String","%APPDATA%\\ExampleVendor\\Confluence Data Provider\\Schema","","Specifies the location of a directory containing schema files that define tables, views, and stored procedures. Depending on your service's requirements, this may be expressed as either an absolute path or a relative path.","false","Schema","true","","1","35","","","DEFAULT FOLDERSELECTOR","Location","","","",
/* Logfile */
"Logfile","Logfile","String","","","Specifies the file path to the log file where the provider records its activities, such as authentication, query execution, and connection details.","false","Logging","true","","1","30","","","FILESELECTOR","Logfile","","","",
/* LogModules */
"LogModules","Log Modules","String","","","Specifies the core modules to include in the log file. Use a semicolon-separated list of module names. By default, all modules are logged.","false","Logging","true","","6","30","","","","LogModules","","","",
/* MapBigintToVarchar */
"MapBigintToVarchar","Map Bigint To Varchar","boolean","False","","This property controls whether or not the bigint type maps to SQL_VARCHAR instead of SQL_BIGINT. This property is false by default.","false","","true","","","99","","","","MapBigintToVarchar","","","",
/* MapToInt */
"MapToInt","Map To Int","boolean","False","","This property controls whether or not the long type maps to SQL_INTEGER instead of SQL_BIGINT. This property is false by default.","false","","true","","","99","","","","MapToInt","","","",
/* MapToLongVarchar */
"MapToLongVarchar","Map To Long Varchar","int","-1","","This property controls whether or not a column is returned as SQL_LONGVARCHAR.","false","","true","","","99","","","","MapToLongVarchar","","","",
/* MapToWVarchar */
"MapToWVarchar","Map To WVarchar","boolean","True","","This property controls whether or not string types map to SQL_WVARCHAR instead of SQL_VARCHAR. This property is set by default.","false","","true","","","99","","","","MapToWVarchar","","","",
/* MaximumColumnSize */
"MaximumColumnSize","Maximum Column Size","int","16000","","The maximum column size.","false","","true","","","99","","","","MaximumColumnSize","","","",
/* MaxLogFileCount */
"MaxLogFileCount","Max Log File Count","int","-1","","Specifies the maximum number of log files the provider retains. When the limit is reached, the oldest log file is deleted to make space for a new one.","false","Logging","true","","11","30","","","","MaxLogFileCount","","","",
/* MaxLogFileSize */
"MaxLogFileSize","Max Log File Size","String","100MB","","Specifies the maximum size of a single log file in bytes. For example, '10 MB'. When the file reaches the limit, the provider creates a new log file with the date and time appended to the name.","false","Logging","true","","10","30","","","","MaxLogFileSize","","","",
/* MaxRows */
"MaxRows","Max Rows","int","-1","","Specifies the maximum number of rows returned for queries that do not include either aggregation or GROUP BY.","false","","true","","","99","","","","MaxRows","","","",
/* OAuthAccessToken */
"OAuthAccessToken","OAuth Access Token","String","","","Specifies the OAuth access token used to authenticate requests to the data source. This token is issued by the authorization server after a successful OAuth exchange.","false","OAuth","true","SENSITIVE","5","10","InitiateOAuth=REFRESH,OFF","true","OAUTHREQ UNREQUIREDJITTERBIT   CISAUTHCAT","OAuthAccessToken","","","true"
,
/* OAuthClientId */
"OAuthClientId","OAuth Client Id","String","","","Specifies the client ID (also known as the consumer key) assigned to your custom OAuth application. This ID is required to identify the application to the OAuth authorization server during authentication.","false","OAuth","true","","3","10","AuthScheme=OAuth,OAuth2,OAuthJWT,AzureAD,AzureServicePrincipal,AzureServicePrincipalCert,AzurePassword","","OAUTHFIELD UNREQUIREDJITTERBIT  CISAUTHCAT","OAuthClientId","UnrequiredBasic","",""
,
/* OAuthClientSecret */
"OAuthClientSecret","OAuth Client Secret","String","","","Specifies the client secret assigned to your custom OAuth application. This confidential value is used to authenticate the application to the OAuth authorization server. (Custom OAuth applications only.).","false","OAuth","true","SENSITIVE","4","10","AuthScheme=OAuth,OAuth2,OAuthJWT,AzureAD,AzureServicePrincipal","","OAUTHFIELD UNREQUIREDJITTERBIT  CISAUTHCAT","OAuthClientSecret","UnrequiredBasic","",""
,
/* OAuthExpiresIn */
"OAuthExpiresIn","OAuth Expires In","String","","","Specifies the duration in seconds, of an OAuth Access Token's lifetime. The token can be reissued to keep access alive as long as the user keeps working.","false","OAuth","true","","37","10","AuthScheme=OAuth,OAuth2,OAuthJWT,AzureAD,AzureServicePrincipal,AzureServicePrincipalCert","true","UNREQUIREDJITTERBIT CISAUTHCAT","OAuthExpiresIn","","","true"
,
/* OAuthRefreshToken */
"OAuthRefreshToken","OAuth Refresh Token","String","","","Specifies the OAuth refresh token used to request a new access token after the original has expired.","false","OAuth","true","SENSITIVE","36","10","AuthScheme=OAuth,OAuth2,OAuthJWT,AzureAD,AzureServicePrincipal,AzureServicePrincipalCert","true","UNREQUIREDJITTERBIT CISAUTHCAT","OAuthRefreshToken","","","true"
,
/* OAuthSettingsLocation */
"OAuthSettingsLocation","OAuth Settings Location","String",
  isUnix ? "%APPDATA%/ExampleVendor/Confluence Data Provider/OAuthSettings.txt" : 
 (isMac ? "%APPDATA%/ExampleVendor/Confluence Data Provider/OAuthSettings.txt" : 
  "registry://%DSN%"),"","Specifies the location of the settings file where OAuth values are saved.","false","OAuth","true","","10","10","AuthScheme=OAuth,OAuth2,OAuthJWT,AzureAD,AzureServicePrincipal,AzureServicePrincipalCert","","CISAUTHCAT FILESELECTOR","OAuthSettingsLocation","","",""
,
/* OAuthTokenTimestamp */
"OAuthTokenTimestamp","OAuth Token Timestamp","String","","","Displays a Unix epoch timestamp in milliseconds that shows how long ago the current access token was created.","false","OAuth","true","","40","10","AuthScheme=OAuth,OAuth2,OAuthJWT,AzureAD,AzureServicePrincipal,AzureServicePrincipalCert","true","UNREQUIREDJITTERBIT CISAUTHCAT","OAuthTokenTimestamp","","",""
,
/* OAuthVerifier */
"OAuthVerifier","OAuth Verifier","String","","","Specifies a verifier code returned from the OAuthAuthorizationURL . Used when authenticating to OAuth on a headless server, where a browser can't be launched. Requires both OAuthSettingsLocation and OAuthVerifier to be set.","false","OAuth","true","SENSITIVE","30","10","AuthScheme=OAuth,OAuth2,OAuthJWT,AzureAD,AzureServicePrincipal,AzureServicePrincipalCert","","CISAUTHCAT","OAuthVerifier","","","true"
,
/* OAuthVersion */
"OAuthVersion","OAuth Version","String","2.0","1.0,2.0","Identifies the version of OAuth being used.","false","OAuth","true","","2","10","AuthScheme=OAuth","","CISAUTHCAT","OAuthVersion","","",""
,
/* Offline */
"Offline","Offline","boolean","False","","Gets the data from the specified cache database instead of live Confluence data.","false","Caching","true","","16","40","","","","Offline","","","",
/* Other */
"Other","Other","String","","","Specifies advanced connection properties for specialized scenarios. Use this property only under the guidance of our Support team to address specific issues.","false","","true","","","99","","","","Other","","","",
/* Pagesize */
"Pagesize","Pagesize","int","200","","Specifies the maximum number of records per page the provider returns when requesting data from Confluence.","false","","true","","","","","","","Pagesize","","","",
/* Password */
"Password","Password","String","","","Specifies the authenticating user's password.","true","Authentication","true","PASSWORD","6","1","AuthScheme=Basic,Crowd,Okta","","","Password","RequiredBasic","","true"
,
/* PAT */
"PAT","PAT","String","","","Specifies the personal access token used to authenticate the user when the authentication scheme is set to PAT.","true","Authentication","true","SENSITIVE","8","1","AuthScheme=PAT","","","PAT","RequiredBasic","","true"
,
/* ProxyAuthScheme */
"ProxyAuthScheme","Proxy Auth Scheme","String","BASIC","BASIC,DIGEST,NONE,NEGOTIATE,NTLM","Specifies the authentication method the provider uses when authenticating to the proxy server specified in the ProxyServer connection property.","false","Proxy","true","","4","26","","","","ProxyAuthScheme","","","",
/* ProxyAutoDetect */
"ProxyAutoDetect","Proxy Auto Detect","boolean",
  isUnix ? "False" : 
 (isMac ? "True" : 
  "True"),"","Specifies whether the provider checks your system proxy settings for existing proxy server configurations, rather than using a manually specified proxy server.","false","Proxy","true","","1","26","","","","ProxyAutoDetect","","","",
/* ProxyExceptions */
"ProxyExceptions","Proxy Exceptions","String","","","Specifies a semicolon-separated list of destination hostnames or IPs that are exempt from connecting through the proxy server set in the ProxyServer connection property.","false","Proxy","true","","10","26","","","","ProxyExceptions","","","",
/* ProxyPassword */
"ProxyPassword","Proxy Password","String","","","Specifies the password of the user specified in the ProxyUser connection property.","false","Proxy","true","PASSWORD","6","26","","","","ProxyPassword","","","",
/* ProxyPort */
"ProxyPort","Proxy Port","int","80","","Identifies the TCP port on your specified proxy server that has been reserved for routing HTTP traffic to and from the client.","false","Proxy","true","","3","26","","","","ProxyPort","","","",
/* ProxyServer */
"ProxyServer","Proxy Server","String","","","Identifies the hostname or IP address of the proxy server through which you want to route HTTP traffic.","false","Proxy","true","","2","26","","","","ProxyServer","","","",
/* ProxySSLType */
"ProxySSLType","Proxy SSL Type","String","AUTO","AUTO,ALWAYS,NEVER,TUNNEL","Specifies the SSL type to use when connecting to the proxy server specified in the ProxyServer connection property.","false","Proxy","true","","7","26","","","","ProxySSLType","","","",
/* ProxyUser */
"ProxyUser","Proxy User","String","","","Provides the username of a user account registered with the proxy server specified in the ProxyServer connection property.","false","Proxy","true","","5","26","","","","ProxyUser","","","",
/* PseudoColumns */
"PseudoColumns","Pseudo Columns","String","","","Specifies the pseudocolumns to expose as table columns, expressed as a string in the format 'TableName=ColumnName;TableName=ColumnName'.","false","","true","","","99","","","","PseudoColumns","","","",
/* Readonly */
"Readonly","Readonly","boolean","false","","Toggles read-only access to Confluence from the provider.","false","","true","","","99","","","","Readonly","","","",
/* RTK */
"RTK","RTK","String","","","Specifies the runtime key for licensing the provider. If unset or invalid, the provider defaults to the standard licensing method. This property is only required in environments where the standard licensing method is unsupported or requires a runtime key.","false","","true","","","99","","","","RTK","","","",
/* Scope */
"Scope","Scope","String","","","Specifies the OAuth scopes that provider requests when authenticating with Confluence.","false","OAuth","true","","7","10","","","","Scope","","","",
/* SpaceKey */
"SpaceKey","Space Key","String","","","Specifies the Confluence space key that provider uses to limit results to a single space.","false","","true","","","99","","","","SpaceKey","","","",
/* SSLClientCert */
"SSLClientCert","SSL Client Cert","String","","","Specifies the TLS/SSL client certificate store for SSL Client Authentication (2-way SSL). This property works in conjunction with other SSL-related properties to establish a secure connection.","false","SSL","true","SENSITIVE","1","20","","","MULTILINE","SSLClientCert","","","false",
/* SSLClientCertPassword */
"SSLClientCertPassword","SSL Client Cert Password","String","","","Specifes the password required to access the TLS/SSL client certificate store. Use this property if the selected certificate store type requires a password for access.","false","SSL","true","PASSWORD","3","20","","","","SSLClientCertPassword","","","false",
/* SSLClientCertSubject */
"SSLClientCertSubject","SSL Client Cert Subject","String","*","","Specifes the subject of the TLS/SSL client certificate to locate it in the certificate store.  Use a comma-separated list of distinguished name fields, such as CN=www.server.com, C=US. The wildcard * selects the first certificate in the store.","false","SSL","true","","4","20","","","","SSLClientCertSubject","","","",
/* SSLClientCertType */
"SSLClientCertType","SSL Client Cert Type","String","USER","USER,MACHINE,PFXFILE,PFXBLOB,JKSFILE,JKSBLOB,PEMKEY_FILE,PEMKEY_BLOB,PUBLIC_KEY_FILE,PUBLIC_KEY_BLOB,SSHPUBLIC_KEY_FILE,SSHPUBLIC_KEY_BLOB,P7BFILE,PPKFILE,XMLFILE,XMLBLOB,BCFKSFILE,BCFKSBLOB","Specifies the type of key store containing the TLS/SSL client certificate for SSL Client Authentication. Choose from a variety of key store formats depending on your platform and certificate source.","false","SSL","true","","2","20","","","","SSLClientCertType","","","",
/* SSLServerCert */
"SSLServerCert","SSL Server Cert","String","","","Specifies the certificate to be accepted from the server when connecting using TLS/SSL.","false","SSL","true","SENSITIVE","11","20","","","MULTILINE","SSLServerCert","","","",
/* SSOAppName */
"SSOAppName","SSO App Name","String","","","App Name used with SSO for IdPs that require it.","false","SSO","true","","19","5","AuthScheme=Crowd","","","SSOAppName","RequiredBasic","",""
,
/* SSOAppPassword */
"SSOAppPassword","SSO App Password","String","","","App Password used with SSO for IdPs that require it.","false","SSO","true","SENSITIVE","20","5","AuthScheme=Crowd","","","SSOAppPassword","RequiredBasic","",""
,
/* SSOExchangeURL */
"SSOExchangeURL","SSO Exchange URL","String","","","The URL used for consuming the SAML response and exchanging it for service specific credentials.","false","SSO","true","","11","5","AuthScheme=ADFS,Okta,OneLogin,PingFederate,CROWD","","CISAUTHCAT","SSOExchangeURL","RequiredBasic","https://<confluence_authority>/plugins/servlet/samlsso",""
,
/* SSOLoginURL */
"SSOLoginURL","SSO Login URL","String","","","The identity provider's login URL.","false","SSO","true","","8","5","AuthScheme=ADFS,Okta,PingFederate,Crowd,CyberArk","","CISAUTHCAT","SSOLoginURL","RequiredBasic","",""
,
/* SSOProperties */
"SSOProperties","SSO Properties","String","","","Additional properties required to connect to the identity provider, formatted as a semicolon-separated list.","false","SSO","true","","10","5","AuthScheme=ADFS,Okta,OneLogin,PingFederate,AzureAD,CyberArk","","CISAUTHCAT","SSOProperties","RequiredBasic","e.g. SSOProperty1=value1;SSOProperty2=value2;","false"
,
/* Tables */
"Tables","Tables","String","","","Optional setting that restricts the tables reported to a subset of all available tables. For example, Tables=TableA,TableB,TableC .","false","Schema","true","","3","35","","","","Tables","","","",
/* Timeout */
"Timeout","Timeout","int","60","","Specifies the maximum time, in seconds, that the provider waits for a server response before throwing a timeout error.","false","","true","","","99","","","ASTERIABASIC","Timeout","","",""
,
/* Timezone */
"Timezone","Timezone","String","","","Specifies the timezone of the Confluence instance so the provider can apply datetime filters correctly and return results in the correct local time.","false","Authentication","true","","15","1","","","","Timezone","","","",
/* UpperCaseIdentifiers */
"UpperCaseIdentifiers","Upper Case Identifiers","boolean","False","","This property reports all identifiers in uppercase. This is the default for Oracle databases and thus allows better integration with Oracle tools such as the Oracle Database Gateway.","false","","true","","","99","","","","UpperCaseIdentifiers","","","",
/* URL */
"URL","URL","String","","","Specifies the base URL of your Confluence site.","true","Authentication","true","","2","1","","","","URL","RequiredBasic","https://yoursitename.atlassian.net",""
,
/* User */
"User","User","String","","","Specifies the authenticating user's user ID.","true","Authentication","true","","5","1","AuthScheme=Basic,Crowd,Okta,APIToken","","","User","RequiredBasic","","true"
,
/* UserDefinedViews */
"UserDefinedViews","User Defined Views","String","","","Specifies a filepath to a JSON configuration file that defines custom views. The provider automatically detects and uses the views specified in this file.","false","","true","","","","","","","UserDefinedViews","","","",
/* Verbosity */
"Verbosity","Verbosity","String","1","","Specifies the verbosity level of the log file, which controls the amount of detail logged. Supported values range from 1 to 5.","false","Logging","true","","5","30","","","","Verbosity","","","",
/* Views */
"Views","Views","String","","","Optional setting that restricts the views reported to a subset of the available tables. For example, Views=ViewA,ViewB,ViewC .","false","Schema","true","","4","35","","","","Views","","","",
/* AllowNormalizeBitAsBool */
"AllowNormalizeBitAsBool","Allow Normalize Bit As Bool","boolean","false","","","false","","false","","","","","","","AllowNormalizeBitAsBool","","","",
/* AllowReadOnlyColumnsInUpdate */
"AllowReadOnlyColumnsInUpdate","Allow Read Only Columns In Update","boolean","false","","","false","","false","","","","","","","AllowReadOnlyColumnsInUpdate","","","",
/* AppendZeroSuffixToDecimal */
"AppendZeroSuffixToDecimal","Append Zero Suffix To Decimal","boolean","True","","","false","","false","","","","","","","AppendZeroSuffixToDecimal","","","",
/* BooleanAsBit */
"BooleanAsBit","Boolean As Bit","boolean","True","","","false","","false","","","","","","","BooleanAsBit","","","",
/* BooleanColumnSize */
"BooleanColumnSize","Boolean Column Size","String","","","","false","","false","","","","","","","BooleanColumnSize","","","",
/* CacheCommandTimeout */
"CacheCommandTimeout","Cache Command Timeout","String","300","","","false","Caching","false","","50","40","","","","CacheCommandTimeout","","","",
/* CacheDbHasPoolingEnabled */
"CacheDbHasPoolingEnabled","Cache Db Has Pooling Enabled","boolean","false","","","false","","false","","","","","","","CacheDbHasPoolingEnabled","","","",
/* CacheOptions */
"CacheOptions","Cache Options","String","","","","false","Caching","false","","53","40","","","","CacheOptions","","","",
/* CacheSchema */
"CacheSchema","Cache Schema","String","","","","false","Caching","false","","25","40","","","","CacheSchema","","","",
/* CacheStatusConnection */
"CacheStatusConnection","Cache Status Connection","String","","","","false","Caching","false","","54","40","","","","CacheStatusConnection","","","",
/* CacheStatusProvider */
"CacheStatusProvider","Cache Status Provider","String","","","","false","Caching","false","","55","40","","","","CacheStatusProvider","","","",
/* CacheTransactionSize */
"CacheTransactionSize","Cache Transaction Size","String","","","","false","Caching","false","","56","40","","","","CacheTransactionSize","","","",
/* Charset */
"Charset","Charset","String","","","","false","","false","","","","","","","Charset","","","",
/* CheckPromptMode */
"CheckPromptMode","Check Prompt Mode","boolean","True","","","false","","false","","","","","","","CheckPromptMode","","","",
/* Class */
"Class","Class","String","","","","false","","false","","","","","","","Class","","","",
/* ClientCulture */
"ClientCulture","Client Culture","String","","","","false","","false","","","","","","","ClientCulture","","","",
/* ConnectTimeout */
"ConnectTimeout","Connect Timeout","String","","","","false","","false","","","","","","","ConnectTimeout","","","",
/* ContentBidiFormatStr */
"ContentBidiFormatStr","Content Bidi Format Str","String","","","","false","","false","","","","","","","ContentBidiFormatStr","","","",
/* ConvertDatetimeToGMT */
"ConvertDatetimeToGMT","Convert Datetime To GMT","boolean","","","","false","","false","","","","","","","ConvertDatetimeToGMT","","","",
/* Culture */
"Culture","Culture","String","","","","false","","false","","","","","","","Culture","","","",
/* CustomizedDefaultCatalogName */
"CustomizedDefaultCatalogName","Customized Default Catalog Name","String","","","","false","","false","","","","","","","CustomizedDefaultCatalogName","","","",
/* CustomizedDefaultSchemaName */
"CustomizedDefaultSchemaName","Customized Default Schema Name","String","","","","false","","false","","","","","","","CustomizedDefaultSchemaName","","","",
/* CustomizedLog */
"CustomizedLog","Customized Log","String","","","","false","","false","","","","","","","CustomizedLog","","","",
/* Database */
"Database","Database","String","","","","false","","false","","","","","","","Database","","","",
/* DateStringFormat */
"DateStringFormat","Date String Format","String","","","","false","","false","","","","","","","DateStringFormat","","","",
/* DateTimeStringFormat */
"DateTimeStringFormat","Date Time String Format","String","","","","false","","false","","","","","","","DateTimeStringFormat","","","",
/* DbTable */
"DbTable","Db Table","String","","","","false","Spark","false","","1","51","","","","DbTable","","","",
/* DecimalRoundingMode */
"DecimalRoundingMode","Decimal Rounding Mode","String","HalfEven","HalfEven,HalfUp","","false","","false","","","","","","","DecimalRoundingMode","","","",
/* DefaultBinarySize */
"DefaultBinarySize","Default Binary Size","String","","","","false","","false","","","","","","","DefaultBinarySize","","","",
/* DefaultColumnSize */
"DefaultColumnSize","Default Column Size","String","","","","false","","false","","","","","","","DefaultColumnSize","","","",
/* DefaultDecimalPrecision */
"DefaultDecimalPrecision","Default Decimal Precision","String","","","","false","","false","","","","","","","DefaultDecimalPrecision","","","",
/* DefaultDecimalScale */
"DefaultDecimalScale","Default Decimal Scale","String","","","","false","","false","","","","","","","DefaultDecimalScale","","","",
/* DefaultLongVarcharColumnSize */
"DefaultLongVarcharColumnSize","Default Long Varchar Column Size","String","","","","false","","false","","","","","","","DefaultLongVarcharColumnSize","","","",
/* DefaultTimestampScale */
"DefaultTimestampScale","Default Timestamp Scale","String","","","","false","","false","","","","","","","DefaultTimestampScale","","","",
/* DisableTelemetry */
"DisableTelemetry","Disable Telemetry","String","","","","false","","false","","","","","","","DisableTelemetry","","","",
/* Driver */
"Driver","Driver","String","","","","false","","false","","","","","","","Driver","","","",
/* DriverConfigOnly */
"DriverConfigOnly","Driver Config Only","String","","","","false","","false","","","","","","","DriverConfigOnly","","","",
/* EmptyDateValue */
"EmptyDateValue","Empty Date Value","String","","","","false","","false","","","","","","","EmptyDateValue","","","",
/* EnabledScriptTypes */
"EnabledScriptTypes","Enabled Script Types","String","","","","false","","false","","","99","","","","EnabledScriptTypes","","","",
/* EnableExecSpSchemaOnlyQuery */
"EnableExecSpSchemaOnlyQuery","Enable Exec Sp Schema Only Query","boolean","false","","","false","","false","","","","","","","EnableExecSpSchemaOnlyQuery","","","",
/* EnableLooseCriteriaEvaluation */
"EnableLooseCriteriaEvaluation","Enable Loose Criteria Evaluation","boolean","false","","","false","","false","","","","","","","EnableLooseCriteriaEvaluation","","","",
/* EnableMultipeSyncs */
"EnableMultipeSyncs","Enable Multipe Syncs","boolean","false","","","false","","false","","","","","","","EnableMultipeSyncs","","","",
/* EnablePowerBICriteriaModifier */
"EnablePowerBICriteriaModifier","Enable Power BI Criteria Modifier","boolean","false","","","false","","false","","","","","","","EnablePowerBICriteriaModifier","","","",
/* EncAlgo */
"EncAlgo","Enc Algo","String","","","","false","","false","","","","","","","EncAlgo","","","",
/* EncIV */
"EncIV","Enc IV","String","","","","false","","false","","","","","","","EncIV","","","",
/* EncKey */
"EncKey","Enc Key","String","","","","false","","false","","","","","","","EncKey","","","",
/* EncKeyLen */
"EncKeyLen","Enc Key Len","String","","","","false","","false","","","","","","","EncKeyLen","","","",
/* ExcludeEmbeddedSchemas */
"ExcludeEmbeddedSchemas","Exclude Embedded Schemas","boolean","False","","","false","","false","","","","","","","ExcludeEmbeddedSchemas","","","",
/* ExecuteStoredProcForSchema */
"ExecuteStoredProcForSchema","Execute Stored Proc For Schema","boolean","True","","","false","","false","","","","","","","ExecuteStoredProcForSchema","","","",
/* FetchSize */
"FetchSize","Fetch Size","int","","","","false","Spark","false","","3","51","","","","FetchSize","","","",
/* HideConnectionStringInLog */
"HideConnectionStringInLog","Hide Connection String In Log","boolean","False","","","false","","false","","","","","","","HideConnectionStringInLog","","","",
/* HideCustomerDataInExceptions */
"HideCustomerDataInExceptions","Hide Customer Data In Exceptions","boolean","False","","","false","","false","","","","","","","HideCustomerDataInExceptions","","","",
/* HideProperties */
"HideProperties","Hide Properties","String","","","","false","","false","","","99","","","","HideProperties","","","",
/* HTTPVersion */
"HTTPVersion","HTTP Version","String","1.1","","","false","","false","","","99","","","","HTTPVersion","","","",
/* IdentifierQuoteString */
"IdentifierQuoteString","Identifier Quote String","String","","","","false","","false","","","","","","","IdentifierQuoteString","","","",
/* IgnoreTypeErrors */
"IgnoreTypeErrors","Ignore Type Errors","String","","","","false","","false","","","","","","","IgnoreTypeErrors","","","",
/* IgnoreTypes */
"IgnoreTypes","Ignore Types","String","","","","false","","false","","","","","","","IgnoreTypes","","","",
/* IncludeSpResultColumns */
"IncludeSpResultColumns","Include Sp Result Columns","boolean","False","","","false","","false","","","","","","","IncludeSpResultColumns","","","",
/* IncludeSynonyms */
"IncludeSynonyms","Include Synonyms","String","","","","false","","false","","","","","","","IncludeSynonyms","","","",
/* InvariantDecimalString */
"InvariantDecimalString","Invariant Decimal String","boolean","False","","","false","","false","","","","","","","InvariantDecimalString","","","",
/* Jar */
"Jar","Jar","String","","","","false","","false","","","","","","","Jar","","","",
/* JavaTrustStorePassword */
"JavaTrustStorePassword","Java Trust Store Password","String","","","","false","","false","","","","","","","JavaTrustStorePassword","","","",
/* JavaTrustStorePath */
"JavaTrustStorePath","Java Trust Store Path","String","","","","false","","false","","","","","","","JavaTrustStorePath","","","",
/* JavaTrustStoreProvider */
"JavaTrustStoreProvider","Java Trust Store Provider","String","","","","false","","false","","","","","","","JavaTrustStoreProvider","","","",
/* JavaTrustStoreType */
"JavaTrustStoreType","Java Trust Store Type","String","","","","false","","false","","","","","","","JavaTrustStoreType","","","",
/* JdbcDriverClassName */
"JdbcDriverClassName","Jdbc Driver Class Name","String","","","","false","","false","","","","","","","JdbcDriverClassName","","","",
/* JdbcURL */
"JdbcURL","Jdbc URL","String","","","","false","","false","","","","","","","JdbcURL","","","",
/* LogPrefix */
"LogPrefix","Log Prefix","String","","","","false","Logging","false","","20","30","","","","LogPrefix","","","",
/* MaxBinarySize */
"MaxBinarySize","Max Binary Size","String","","","","false","","false","","","","","","","MaxBinarySize","","","",
/* MaxKeyColumnSize */
"MaxKeyColumnSize","Max Key Column Size","String","","","","false","","false","","","","","","","MaxKeyColumnSize","","","",
/* MaxPrecision */
"MaxPrecision","Max Precision","String","","","","false","","false","","","","","","","MaxPrecision","","","",
/* MaxThreads */
"MaxThreads","Max Threads","String","2","","","false","","false","","","","","","","MaxThreads","","","",
/* MetadataBidiFormatStr */
"MetadataBidiFormatStr","Metadata Bidi Format Str","String","","","","false","","false","","","","","","","MetadataBidiFormatStr","","","",
/* MetadataSources */
"MetadataSources","Metadata Sources","String","ALL","ALL,User","","false","","false","","","","","","","MetadataSources","","","",
/* MinimumDateTime */
"MinimumDateTime","Minimum Date Time","boolean","","","","false","","false","","","","","","","MinimumDateTime","","","",
/* OAuthEncryptKey */
"OAuthEncryptKey","OAuth Encrypt Key","String","","","","false","OAuth","false","SENSITIVE","60","10","","","","OAuthEncryptKey","","","",
/* OAuthGrantType */
"OAuthGrantType","OAuth Grant Type","String","CODE","CODE,CLIENT,PASSWORD,IMPLICIT,SAML_1","","false","OAuth","false","","20","10","AuthScheme=OAuth,OAuth2,OAuthJWT,AzureAD,AzureServicePrincipal,AzureServicePrincipalCert","","CISAUTHCAT","OAuthGrantType","","",""
,
/* OAuthRefreshContext */
"OAuthRefreshContext","OAuth Refresh Context","String","","","","false","OAuth","false","","","","","true","","OAuthRefreshContext","","","",
/* OdaDriverClass */
"OdaDriverClass","Oda Driver Class","String","","","","false","","false","","","","","","","OdaDriverClass","","","",
/* OdaJndiName */
"OdaJndiName","Oda Jndi Name","String","","","","false","","false","","","","","","","OdaJndiName","","","",
/* OdaPassword */
"OdaPassword","Oda Password","String","","","","false","","false","PASSWORD","","","","","","OdaPassword","","","",
/* OdaPropertyConfigId */
"OdaPropertyConfigId","Oda Property Config Id","String","","","","false","","false","","","","","","","OdaPropertyConfigId","","","",
/* OdaURL */
"OdaURL","Oda URL","String","","","","false","","false","","","","","","","OdaURL","","","",
/* OdaUser */
"OdaUser","Oda User","String","","","","false","","false","","","","","","","OdaUser","","","",
/* OEMKey */
"OEMKey","OEM Key","String","","","","false","","false","SENSITIVE","","","","","","OEMKey","","","",
/* PlatformSSLValidatorMode */
"PlatformSSLValidatorMode","Platform SSL Validator Mode","String","ChainAndHostname","ChainAndHostname,ChainOnly,None","","false","","false","","","","","","","PlatformSSLValidatorMode","","","",
/* PLI */
"PLI","PLI","String","","","","false","","false","SENSITIVE","","","","","","PLI","","","",
/* PreferredDateFormats */
"PreferredDateFormats","Preferred Date Formats","String","","","","false","","false","","","","","","","PreferredDateFormats","","","",
/* PreferredTimeFormats */
"PreferredTimeFormats","Preferred Time Formats","String","","","","false","","false","","","","","","","PreferredTimeFormats","","","",
/* PreloadDataLocation */
"PreloadDataLocation","Preload Data Location","String","","","","false","","false","","","","","","FILESELECTOR","PreloadDataLocation","","","",
/* Prompt */
"Prompt","Prompt","String","","","","false","","false","","","","","","","Prompt","","","",
/* ProviderPermissions */
"ProviderPermissions","Provider Permissions","String","All","","","false","","false","","","","","","","ProviderPermissions","","","",
/* PWD */
"PWD","PWD","String","","","","false","","false","PASSWORD","","","","","","PWD","","","",
/* Query */
"Query","Query","String","","","","false","Spark","false","","2","51","","","","Query","","","",
/* QueryCache */
"QueryCache","Query Cache","String","","","","false","Caching","false","","57","40","","","","QueryCache","","","",
/* QueryEngineMode */
"QueryEngineMode","Query Engine Mode","String","CaseInsensitive","CaseInsensitive,CaseSensitive","","false","","false","","","","","","","QueryEngineMode","","","",
/* RefreshMetadataOnSchemaDiscovery */
"RefreshMetadataOnSchemaDiscovery","Refresh Metadata On Schema Discovery","boolean","False","","","false","","false","","","","","","","RefreshMetadataOnSchemaDiscovery","","","",
/* RemarksReporting */
"RemarksReporting","Remarks Reporting","String","","","","false","","false","","","","","","","RemarksReporting","","","",
/* ReplaceInvalidDatesWithNull */
"ReplaceInvalidDatesWithNull","Replace Invalid Dates With Null","boolean","False","","","false","","false","","","","","","","ReplaceInvalidDatesWithNull","","","",
/* ReplaceInvalidValuesWithNull */
"ReplaceInvalidValuesWithNull","Replace Invalid Values With Null","boolean","False","","","false","","false","","","","","","","ReplaceInvalidValuesWithNull","","","",
/* ReplicateIgnoreDeletedErrors */
"ReplicateIgnoreDeletedErrors","Replicate Ignore Deleted Errors","boolean","False","","","false","Caching","false","","58","40","","","","ReplicateIgnoreDeletedErrors","","","",
/* ReplicateInterval */
"ReplicateInterval","Replicate Interval","String","","","","false","Caching","false","","59","40","","","","ReplicateInterval","","","",
/* ReplicateStartDate */
"ReplicateStartDate","Replicate Start Date","String","","","","false","Caching","false","","60","40","","","","ReplicateStartDate","","","",
/* ReportMetadataExceptions */
"ReportMetadataExceptions","Report Metadata Exceptions","String","None","None,Fatal,All","","false","","false","","","","","","","ReportMetadataExceptions","","","",
/* ReturnCatalog */
"ReturnCatalog","Return Catalog","boolean","","","","false","","false","","","","","","","ReturnCatalog","","","",
/* ReturnSchema */
"ReturnSchema","Return Schema","boolean","","","","false","","false","","","","","","","ReturnSchema","","","",
/* ReturnViewsAsTables */
"ReturnViewsAsTables","Return Views As Tables","String","","","","false","","false","","","","","","","ReturnViewsAsTables","","","",
/* RowSetBuffer */
"RowSetBuffer","Row Set Buffer","String","Memory","Memory,Disk","","false","","false","","","","","","","RowSetBuffer","","","",
/* SchemaCacheDuration */
"SchemaCacheDuration","Schema Cache Duration","String","3600","","","false","","false","","","","","","","SchemaCacheDuration","","","",
/* SelectMethod */
"SelectMethod","Select Method","String","","","","false","","false","","","","","","","SelectMethod","","","",
/* Serialization.Format */
"Serialization.Format","Serialization.Format","String","","","","false","Spark","false","","4","51","","","","Serialization.Format","","","",
/* SetBigStringTryClob */
"SetBigStringTryClob","Set Big String Try Clob","boolean","","","","false","","false","","","","","","","SetBigStringTryClob","","","",
/* SQLDBMSName */
"SQLDBMSName","SQLDBMS Name","String","","","","false","","false","","","","","","","SQLDBMSName","","","",
/* SSLCert */
"SSLCert","SSL Cert","String","","","","false","","false","SENSITIVE","","","","","MULTILINE","SSLCert","","","",
/* SSOPassword */
"SSOPassword","SSO Password","String","","","","false","SSO","false","PASSWORD","100","5","","","","SSOPassword","","","",
/* SSOProvider */
"SSOProvider","SSO Provider","String","Okta","Okta,OneLogin,ADFS","","false","SSO","false","","101","5","","","","SSOProvider","","","",
/* SSOUser */
"SSOUser","SSO User","String","","","","false","SSO","false","","99","5","","","","SSOUser","","","",
/* SupportAccessLinkedMode */
"SupportAccessLinkedMode","Support Access Linked Mode","boolean","True","","","false","","false","","","","","","","SupportAccessLinkedMode","","","",
/* SupportEnhancedSQL */
"SupportEnhancedSQL","Support Enhanced SQL","boolean","true","","","false","","false","","","99","","","","SupportEnhancedSQL","","","",
/* SupportNativeDataType */
"SupportNativeDataType","Support Native Data Type","boolean","False","","","false","","false","","","","","","","SupportNativeDataType","","","",
/* SupportsCatalogsInTableDefinitions */
"SupportsCatalogsInTableDefinitions","Supports Catalogs In Table Definitions","boolean","False","","","false","","false","","","","","","","SupportsCatalogsInTableDefinitions","","","",
/* SupportsSchemasInTableDefinitions */
"SupportsSchemasInTableDefinitions","Supports Schemas In Table Definitions","boolean","False","","","false","","false","","","","","","","SupportsSchemasInTableDefinitions","","","",
/* TestPooledConnection */
"TestPooledConnection","Test Pooled Connection","boolean","False","","","false","","false","","","99","","","","TestPooledConnection","","","",
/* ThrowsKeyNotFound */
"ThrowsKeyNotFound","Throws Key Not Found","boolean","false","","","false","","false","","","","","","","ThrowsKeyNotFound","","","",
/* TimeStringFormat */
"TimeStringFormat","Time String Format","String","","","","false","","false","","","","","","","TimeStringFormat","","","",
/* TokenStoreContext */
"TokenStoreContext","Token Store Context","String","","","","false","OAuth","false","","","","","","","TokenStoreContext","","","",
/* TransactionAsBatch */
"TransactionAsBatch","Transaction As Batch","boolean","false","","","false","","false","","","","","","","TransactionAsBatch","","","",
/* UID */
"UID","UID","String","","","","false","","false","","","","","","","UID","","","",
/* UseCacheInAccessLinkedMode */
"UseCacheInAccessLinkedMode","Use Cache In Access Linked Mode","String","","","","false","","false","","","","","","","UseCacheInAccessLinkedMode","","","",
/* UseColumnLabelAsColumnName */
"UseColumnLabelAsColumnName","Use Column Label As Column Name","boolean","false","","","false","","false","","","","","","","UseColumnLabelAsColumnName","","","",
/* UseInternalSecurityAPI */
"UseInternalSecurityAPI","Use Internal Security API","boolean","","","","false","","false","","","","","","","UseInternalSecurityAPI","","","",
/* UsePlatformSSLValidator */
"UsePlatformSSLValidator","Use Platform SSL Validator","boolean","","","","false","","false","","","","","","","UsePlatformSSLValidator","","","",
/* UserAgent */
"UserAgent","User Agent","String","","","","false","","false","","","","","","","UserAgent","","","",
/* UserId */
"UserId","User Id","String","","","","false","","false","","","","","","","UserId","","","",
/* Username */
"Username","Username","String","","","","false","","false","","","","","","","Username","","","",
/* UserViewsSchemaName */
"UserViewsSchemaName","User Views Schema Name","String","","","","false","","false","","","","","","","UserViewsSchemaName","","","",
/* UseSSO */
"UseSSO","Use SSO","boolean","false","","","false","SSO","false","","102","5","","","","UseSSO","","","",
/* ValidateStoredProcedureParameters */
"ValidateStoredProcedureParameters","Validate Stored Procedure Parameters","boolean","True","","","false","","false","","","","","","","ValidateStoredProcedureParameters","","","",
/* WebServerTimeout */
"WebServerTimeout","Web Server Timeout","int","120","","","false","OAuth","false","","","","","","","WebServerTimeout","","","",

    };
    // The array holds two runs of settings. The first run, APIToken through Views, carries a
    // description and "true" in the ninth position. The second run, AllowNormalizeBitAsBool
    // onward, carries an empty description and "false" there. Only the OAuthSettingsLocation and
    // ProxyAutoDetect defaults are computed rather than literal. The trailing comma after the last
    // row is legal in a Java array initializer and adds no element.
    return properties;
  }
}
