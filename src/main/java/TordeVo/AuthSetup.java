/*
 * Turns a connection's settings into the authentication properties used by later HTTP calls, for
 * either of two products in cloud or on-premise form. The constructor decides the scheme once
 * (explicit authscheme first, then inference from whichever credentials are present), copies the
 * base URL and checks whether the site is cloud. configureAuthentication then copies shared
 * options and dispatches to one per-scheme method that fills the shared props. applyAuth runs
 * afterwards for the SSO and LDAP schemes that must log in first, and it relies on the user and
 * password that configureAuthentication already placed in props. Cloud ids are resolved from
 * settings, then the session store, then a network lookup, and are cached in the session store.
 */
package TordeVo;

import DalriZa.*;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.Hashtable;

public class AuthSetup {
    
    /**
     * Every value is produced by resolveAuthType; its name, as given by toString, is also written
     * to props under authType.
     */
    public enum AuthType {
        OAUTH2, OAUTH1, BASIC, LDAP, SSO, PAT, API_TOKEN, ANONYMOUS
    }
    
    /**
     * Only CONFLUENCE maps to its own path segment in productName; any other value, null included,
     * maps to jira.
     */
    public enum ProductType {
        JIRA, CONFLUENCE
    }
    
    /**
     * Everything below only reads connection; all results are written into props, which the caller
     * passes in and keeps after this object is done.
     */
    private final ProductType productType;
    private ConnectionHandle connection;
    private ConnectionHandle context;
    private MutableProperties props;
    /**
     * Fixed by the constructor; both configureAuthentication and applyAuth branch on it.
     */
    private AuthType authType;
    
    /**
     * Set once in the constructor; it picks cloud or server credentials and endpoints, and it
     * makes the LDAP scheme fail.
     */
    private boolean cloudInstance;
    private String redirectUri = null;
    private String scope = null;
    private boolean cDataCallback = false;
    
    public AuthSetup(ConnectionHandle context,
    		ConnectionHandle connection,
    		MutableProperties props,
    		ProductType productType) throws ItemException {
        this.connection = connection;
        this.context = context;
        this.props = props;
        this.productType = productType;
        // The scheme is stored before anything else so props carries authType even if a later step
        // throws.
        this.authType = resolveAndStoreAuthType(this.connection, this.props);
        
        // The URL is required only when no cloud id can be found in settings or the session store,
        // since a cloud id alone is enough to build the gateway URL.
        boolean cloudIdPresent = !StringUtils.isEmpty(AuthSetup.readCloudId(connection));
        copyProperty("url", !cloudIdPresent, true);
        
        cloudInstance = new OnPremiseCheck(connection).isCloud();
    }
    
    public static String normalizeUrl(String originalUrl) {
        String defaultPrefix = StringUtils.startsWith(originalUrl, "http://", true)
            ? "http://" : "https://";
        String hostPart = StringUtils.startsWith(originalUrl, defaultPrefix, true)
            ? originalUrl.substring(originalUrl.indexOf("://") + 3)
            : originalUrl;
        String normalized = defaultPrefix + hostPart;
        if (StringUtils.endsWith(normalized, "/", true)) {
            return StringUtils.replaceAll(normalized, "/+$", "");
        }
        return normalized;
    }
    
    /**
     * A null list means there is nothing to check. Otherwise the value must equal one of the
     * comma-separated entries, ignoring case: with "1.0,2.0", "2.0" passes and "3" throws.
     */
    private static void checkAllowedValue(String property, String value, String allowedValues)
            throws ItemException {
        if (allowedValues != null) {
            boolean match = false;
            String[] allowed = StringUtils.split(allowedValues, ",");
            for (String candidate : allowed) {
                match = match || StringUtils.equalsIgnoreCase(candidate, value);
            }
            if (!match) {
                throw ErrorFactory.create(327683, 
                    "The specified value: [{0}] is not valid for property: [{1}].",
                    value, property);
            }
        }
    }
    
    /**
     * Must run after configureAuthentication. LDAP login reads the user and password that
     * configureLdapBasic copied into props, and the SSO step uses the SSO properties that
     * configureSso set. Other schemes need no extra step here.
     */
    public void applyAuth() throws ItemException {
        if (authType == AuthType.SSO) {
            configureSessionCookies();
        } else if (authType == AuthType.LDAP) {
            if (cloudInstance) {
                throw ErrorFactory.create(327683,
                    "AuthScheme=LDAP is only supported for On-Premise instances.", new Object[0]);
            }
            configureLdap();
        }
    }
    
    public void configureAuthentication() throws ItemException {
        // Recorded first so downstream code sees the cloud flag whatever scheme follows.
        props.setProperty("IsCloudInstance", StringUtils.valueOf(cloudInstance));
        // OAuthVersion is checked only when the connection supplies it, and it must be 1.0 or 2.0.
        copyPropertyWithValidation("OAuthVersion", false, false, "1.0,2.0");
        copyProperty("UseClientSidePaging", false, false);
        copyProperty("UseSimpleNames", false, false);
        copyProperty("UseDisplayNames", false, false);
        copyProperty("SupportNativeDataType", false, false);
        copyProperty("_userconnection", false, false);
        copyProperty("IncludeCustomFields", false, false);
        
        // Read before dispatch, so only the OAuth branches use the URL that was normalized in the
        // constructor. The ApiToken path may replace props url afterwards.
        String baseUrl = props.getProperty("url");
        if (authType == AuthType.ANONYMOUS) {
            configureAnonymous();
        } else if (authType == AuthType.BASIC) {
            configureBasic();
        } else if (authType == AuthType.API_TOKEN) {
            configureApiToken();
        } else if (authType == AuthType.OAUTH1) {
            configureOAuth1(baseUrl);
        } else if (authType == AuthType.OAUTH2) {
            configureOAuth2(baseUrl);
        } else if (authType == AuthType.SSO) {
            configureSso();
        } else if (authType == AuthType.LDAP) {
            configureLdapBasic();
        } else if (authType == AuthType.PAT) {
            configurePat();
        } else {
            throw ErrorFactory.create(327683,
                "Missing credentials for authentication. "
                + "Please specify User and ApiToken for basic authentication or "
                + "OAuthClientId and Certificate Location for OAuth1 authentication.",
                new Object[0]);
        }
    }
    
    private void configureAnonymous() throws ItemException {
        props.setProperty("authscheme", "Anonymous");
    }
    
    /**
     * The token comes straight from the connection's PAT, while the PAT key itself keeps any value
     * props already had.
     */
    private void configurePat() throws ItemException {
        String pat = connection.getProperty("PAT");
        if (StringUtils.isEmpty(pat)) {
            throw ErrorFactory.create(327683,
                "To authenticate using the PAT AuthScheme, the PAT property is required.",
                new Object[0]);
        }
        copyProperty("PAT", true, false);
        props.setProperty("token", pat);
        props.setProperty("authscheme", "PAT");
    }
    
    private void configureLdapBasic() throws ItemException {
        props.setProperty("authscheme", "Basic");
        copyProperty("user", true, false);
        copyProperty("password", true, false);
    }
    
    /**
     * Cloud sites accept only user plus ApiToken, so that case is handed to configureApiToken.
     * Server sites need a password, and an existing props password is never overwritten.
     */
    private void configureBasic() throws ItemException {
        props.setProperty("authscheme", "Basic");
        copyProperty("user", true, false);
        if (cloudInstance) {
            if (StringUtils.isEmpty(connection.getProperty("ApiToken"))) {
                throw ErrorFactory.create(327683,
                    "Based on the actual configuration you're trying to connect to a {0} instance. "
                    + "To authenticate with Atlassian Basic Auth: User and {1} properties are required.",
                    new Object[]{"cloud", "ApiToken"});
            }
            configureApiToken();
        } else {
            String pwd = connection.getProperty("password");
            if (StringUtils.isEmpty(pwd)) {
                throw ErrorFactory.create(327683,
                    "Based on the actual configuration you're trying to connect to a {0} instance. "
                    + "To authenticate with Atlassian Basic Auth: User and {1} properties are required.",
                    new Object[]{"server", "password"});
            }
            if (StringUtils.isEmpty(props.getProperty("password"))) {
                props.setProperty("password", pwd);
            }
        }
    }
    
    /**
     * Bearer tokens go into token as they are, or as base64 of "user:token" when a user is given.
     * Any other ApiTokenType, including none, means Basic: for cloud the props url is first
     * switched to the gateway URL built from the resolved cloud id. That can need a network lookup
     * before the missing-credential check below runs.
     */
    private void configureApiToken() throws ItemException {
        String token = connection.getProperty("ApiToken");
        String tokenType = connection.getProperty("ApiTokenType");
        if (StringUtils.equalsIgnoreCase(tokenType, "Bearer")) {
            if (StringUtils.isEmpty(token)) {
                throw ErrorFactory.create(327683,
                    "To authenticate using the ApiToken AuthScheme with token type 'Bearer', "
                    + "at least the ApiToken property is required.",
                    new Object[0]);
            }
            String user = connection.getProperty("user");
            props.setProperty("token", StringUtils.isEmpty(user)
                ? token : StringUtils.encodeBase64(user + ":" + token));
        } else {
            if (cloudInstance) {
                setCloudIdProperty();
                props.setProperty("url",
                    buildCloudApiUrl(connection, props.getProperty("cloudId"), productType));
            }
            props.setProperty("authscheme", "Basic");
            String user = connection.getProperty("user");
            if (StringUtils.isEmpty(token) || StringUtils.isEmpty(user)) {
                throw ErrorFactory.create(327683,
                    "To authenticate using the ApiToken AuthScheme with token type 'Basic', "
                    + "both the User and ApiToken properties are required.",
                    new Object[0]);
            }
            props.setProperty("user", user);
            props.setProperty("password", token);
        }
    }
    
    /**
     * cloudId may be null here, because readCloudId does not trigger a lookup. Cloud sites use
     * fixed authorization endpoints, while servers derive them from baseUrl, so base B gives B +
     * "/rest/oauth2/latest/token".
     */
    private void configureOAuth2(String baseUrl) throws ItemException {
        props.setProperty("cloudId", readCloudId(connection));
        props.setProperty("UseCDataCallback", StringUtils.valueOf(cDataCallback));
        OAuthHelper.applyOAuth2Settings(connection, props, redirectUri, scope);
        if (cloudInstance) {
            props.setProperty("authorize_url", "https://auth.atlassian.com/authorize");
            props.setProperty("access_token_url", "https://auth.atlassian.com/oauth/token");
        } else {
            props.setProperty("authorize_url", baseUrl + "/rest/oauth2/latest/authorize");
            props.setProperty("access_token_url", baseUrl + "/rest/oauth2/latest/token");
        }
    }
    
    /**
     * A certificate store and its type are mandatory for this path, while subject and password are
     * optional. The endpoint URLs are set last from baseUrl.
     */
    private void configureOAuth1(String baseUrl) throws ItemException {
        copyProperty("CertificateStore", true, false);
        copyProperty("CertificateStoreType", true, false);
        copyProperty("CertificateSubject", false, false);
        copyProperty("CertificateStorePassword", false, false);
        OAuthHelper.applyOAuth1Settings(connection, props, null, null);
        configureOAuth1Urls(props, baseUrl);
    }
    
    /**
     * All three OAuth 1 endpoints hang off the same servlet path under baseUrl, e.g. base B gives
     * B + "/plugins/servlet/oauth/request-token".
     */
    protected static void configureOAuth1Urls(MutableProperties props, String baseUrl)
            throws ItemException {
        props.setProperty("authorize_url", baseUrl + "/plugins/servlet/oauth/authorize");
        props.setProperty("request_token_url", baseUrl + "/plugins/servlet/oauth/request-token");
        props.setProperty("access_token_url", baseUrl + "/plugins/servlet/oauth/access-token");
    }
    
    /**
     * With authscheme OKTA or CROWD, the generic connection values are mapped onto SSO keys:
     * SSOProvider takes the scheme name, SSOUser the user and SSOPassword the password. Values
     * already present in props win. Otherwise the SSO-named settings are copied one to one.
     */
    private void configureSso() throws ItemException {
        String authScheme = connection.getProperty("authscheme");
        boolean delegateSso = StringUtils.equalsIgnoreCase(authScheme, "OKTA")
            || StringUtils.equalsIgnoreCase(authScheme, "CROWD");
        if (delegateSso) {
            props.setProperty("usesso", "true");
            copyConnectionProperty("SSOProvider", "authscheme", false, false, null);
            copyConnectionProperty("SSOUser", "user", false, false, null);
            copyConnectionProperty("SSOPassword", "password", false, false, null);
        } else {
            copyProperty("usesso", false, false);
            copyProperty("SSOProvider", false, false);
            copyProperty("SSOUser", false, false);
            copyProperty("SSOPassword", false, false);
        }
        copyProperty("SSOLoginUrl", false, false);
        copyProperty("SSOExchangeUrl", false, false);
        copyProperty("SamlInstant", false, false);
        // SSOProperties holds extra name/value pairs written straight into props. A failure while
        // parsing stops all of them, while a failure partway through the loop keeps the entries
        // already written.
        try {
            PropertyEntry[] entries = PropertyUtils
                .parseProperties(connection.getProperty("SSOProperties"));
            for (PropertyEntry entry : entries) {
                props.setProperty(entry.name, entry.value());
            }
        } catch (Exception ignored) {
            // malformed SSOProperties are ignored
        }
    }
    
    /**
     * JSESSIONID is added to both sensitive lists before the session login, so the cookie the
     * login returns is covered in URLs and responses.
     */
    private void configureSessionCookies() throws ItemException {
        String sensitiveParams = props.getProperty("sensitiveurlparams");
        props.setProperty("sensitiveurlparams", StringUtils.isEmpty(sensitiveParams) ? "JSESSIONID" : sensitiveParams + ",JSESSIONID");
        String sensitiveAttrs = props.getProperty("sensitiveresponseattributes");
        props.setProperty("sensitiveresponseattributes", StringUtils.isEmpty(sensitiveAttrs) ? "JSESSIONID" : sensitiveAttrs + ",JSESSIONID");
        new SessionAuthenticator(context, connection, props).authenticate();
        copyCookies((Hashtable) PropertyUtils.getProperty(connection.getSessionStore(), "Cookies"));
    }
    
    /**
     * Cookies are cached in the connection's session store, so the form login posts only once per
     * store and later calls reuse them. The login disables redirects and sends the credentials
     * both as a preemptive Basic header and as form fields. The password field and session cookie
     * are marked sensitive.
     */
    private void configureLdap() throws ItemException {
        SessionStore sessionStore = connection.getSessionStore();
        Hashtable cachedCookies = (Hashtable) PropertyUtils.getProperty(sessionStore, "Cookies");
        boolean noCachedCookies = cachedCookies == null;
        if (noCachedCookies) {
            String user = props.getProperty("user");
            String pwd = props.getProperty("password");
            String credentials = "Basic " + StringUtils.encodeBase64(user + ":" + pwd);
            
            HttpRequest loginRequest = new HttpRequest(props, connection.getContext());
            loginRequest.setUrl(props.getProperty("Url") + "/rest/gadget/1.0/login");
            loginRequest.setRedirectLimit(0);
            loginRequest.setAuthorization(credentials);
            loginRequest.setPreemptiveAuth(true);
            loginRequest.getSensitiveParams().add("os_password");
            loginRequest.getSensitiveParams().add("JSESSIONID");
            
            HttpExchange loginExchange = new HttpExchange(loginRequest);
            // Each form value is URL-encoded so characters such as & or = in the credentials
            // cannot split the body.
            loginExchange.setBody("os_username=" + formEncode(user) + "&os_password=" + formEncode(pwd));
            new HttpClient().execute(loginExchange, "post");
            
            cachedCookies = loginExchange.getCookies();
            // Stored so readers of the session store's Cookies, including the next configureLdap
            // call, skip the login.
            PropertyUtils.setProperty(sessionStore, "Cookies", cachedCookies);
        }
        props.setProperty("IsLDAP", "true");
        copyCookies(cachedCookies);
    }
    
    // URL-encodes a form field value; null stays null
    private static String formEncode(String value) {
        return value == null ? null : URLEncoder.encode(value, StandardCharsets.UTF_8);
    }
    
    /**
     * Convenience wrapper so callers get the scheme and the props record of it in one step.
     */
    public static AuthType resolveAndStoreAuthType(ConnectionHandle connection,
            MutableProperties props) throws ItemException {
        AuthType resolvedType = resolveAuthType(connection);
        props.setProperty("authType", resolvedType.toString());
        return resolvedType;
    }
    
    /**
     * Precedence runs as follows: SSO (OKTA, CROWD or usesso true), then an explicit authscheme,
     * then inferred credentials, then OAuth 2 by default. For example, with no authscheme but user
     * plus ApiToken the result is BASIC. With authscheme OAuth and OAuthVersion 1.0 it is OAUTH1,
     * and with nothing set it is OAUTH2.
     */
    public static AuthType resolveAuthType(ConnectionHandle connection) throws ItemException {
        AuthType type = AuthType.OAUTH2;
        String authScheme = connection.getProperty("authscheme");
        // OAuth 1 only when OAuthVersion is exactly 1.0 ignoring case; any other or missing value
        // means OAuth 2.
        AuthType oauthType = StringUtils.equalsIgnoreCase(connection.getProperty("OAuthVersion"), "1.0")
            ? AuthType.OAUTH1 : AuthType.OAUTH2;
        if (StringUtils.equalsIgnoreCase(authScheme, "OKTA")
            || StringUtils.equalsIgnoreCase(authScheme, "CROWD")
            || StringUtils.toBoolean(connection.getProperty("usesso"), false)) {
            type = AuthType.SSO;
        } else if (StringUtils.equalsIgnoreCase(authScheme, "OAuth")) {
            type = oauthType;
        } else if (StringUtils.equalsIgnoreCase(authScheme, "Basic")) {
            type = AuthType.BASIC;
        } else if (StringUtils.equalsIgnoreCase(authScheme, "ApiToken")) {
            type = AuthType.API_TOKEN;
        } else if (StringUtils.equalsIgnoreCase(authScheme, "LDAP")) {
            type = AuthType.LDAP;
        } else if (StringUtils.equalsIgnoreCase(authScheme, "PAT")) {
            type = AuthType.PAT;
        } else if (StringUtils.equalsIgnoreCase(authScheme, "Anonymous")) {
            type = AuthType.ANONYMOUS;
        } else if (!StringUtils.isEmpty(connection.getProperty("user"))
                && (!StringUtils.isEmpty(connection.getProperty("password"))
                    || !StringUtils.isEmpty(connection.getProperty("ApiToken")))) {
            type = AuthType.BASIC;
        } else if (!StringUtils.isEmpty(connection.getProperty("oauthclientid"))) {
            type = oauthType;
        }
        return type;
    }
    
    /**
     * Always requests OAuth version 1 and fills the client, certificate and existing access token
     * from the connection before signing the request.
     */
    protected static String signOAuth1Request(ConnectionHandle connection,
            OAuthRequest oAuthRequest, String method, String url)
            throws ItemException {
        oAuthRequest.setVersion(1);
        oAuthRequest.setClientId(connection.getProperty("oauthclientid"));
        oAuthRequest.setClientSecret(connection.getProperty("oauthclientsecret"));
        oAuthRequest.setCertificateStore(connection.getProperty("CertificateStore"));
        oAuthRequest.setCertificateStoreType(connection.getProperty("CertificateStoreType"));
        oAuthRequest.setCertificatePassword(connection.getProperty("CertificateStorePassword"));
        oAuthRequest.setCertificateSubject(connection.getProperty("CertificateSubject"));
        oAuthRequest.setAccessToken(connection.getProperty("oauthaccesstoken"));
        return OAuthSigner.sign(oAuthRequest, method, url);
    }
    
    private void copyProperty(String name, boolean required, boolean isUrl)
            throws ItemException {
        copyPropertyWithValidation(name, required, isUrl, null);
    }
    
    private void copyPropertyWithValidation(String name, boolean required,
            boolean isUrl, String allowedValues) throws ItemException {
        copyConnectionProperty(name, name, required, isUrl, allowedValues);
    }
    
    /**
     * Nothing happens when the connection value is empty, unless required, in which case that is
     * an error. An existing props value takes precedence over the connection value, but it is
     * still URL-normalized and validated when asked. Errors name the connection property.
     */
    private void copyConnectionProperty(String propertyName, String connectionPropertyName,
            boolean required, boolean isUrl, String allowedValues) throws ItemException {
        if (!StringUtils.isEmpty(connection.getProperty(connectionPropertyName))) {
            String value = StringUtils.isEmpty(props.getProperty(propertyName))
                ? connection.getProperty(connectionPropertyName)
                : props.getProperty(propertyName);
            if (isUrl) {
                value = normalizeUrl(value);
            }
            checkAllowedValue(connectionPropertyName, value, allowedValues);
            props.setProperty(propertyName, value);
        } else if (required) {
            throw ErrorFactory.create(327683, 
                "{0} connection property is required.", connectionPropertyName);
        }
    }
    
    /**
     * Each cookie adds one cookiename entry immediately followed by its cookievalue, so the two
     * repeated keys stay paired by position. Values are cast to String.
     */
    private void copyCookies(Hashtable cookies) throws ItemException {
        Enumeration cookieNames = cookies.keys();
        while (cookieNames.hasMoreElements()) {
            String cookieName = cookieNames.nextElement().toString();
            String cookieValue = (String) cookies.get(cookieName);
            props.addProperty("cookiename", cookieName);
            props.addProperty("cookievalue", cookieValue);
        }
    }
    
    /**
     * Checks settings and the session store before any network lookup. A discovered id is cached
     * in the session store, where readCloudId's last fallback finds it next time.
     */
    public static String resolveCloudId(ConnectionHandle connection) throws ItemException {
        String cached = readCloudId(connection);
        if (!StringUtils.isEmpty(cached)) {
            return cached;
        }
        
        String discovered = lookupCloudId(connection);
        if (StringUtils.isEmpty(discovered)) {
            throw ErrorFactory.create(327683,
                "Could not find the Cloud Id for the {0} Atlassian site.",
                new Object[]{normalizeUrl(connection.getProperty("url"))});
        }
        
        PropertyUtils.setProperty(connection.getSessionStore(), "cloudId", discovered);
        return discovered;
    }
    
    private void setCloudIdProperty() throws ItemException {
        props.setProperty("cloudId", resolveCloudId(connection));
    }
    
    /**
     * Fetches the tenant info document from the normalized site URL, with encoding disabled, and
     * reads /json/cloudId from the leniently parsed JSON. An empty result is returned as is, for
     * the caller to reject.
     */
    private static String lookupCloudId(ConnectionHandle connection)
            throws ItemException {
        String urlValue = connection.getProperty("url");
        if (StringUtils.isEmpty(urlValue)) {
            throw ErrorFactory.create(327683, 
                "{0} connection property is required.", "url");
        }
        String baseUrl = normalizeUrl(urlValue);
        // The request is built from a fresh copy of the connection properties, so nothing written
        // to this instance's props affects it.
        HttpRequest httpRequest = createRequest(connection);
        
        httpRequest.setAcceptEncoding("none");
        httpRequest.setUrl(baseUrl + "/_edge/tenant_info");
        HttpExchange exchange = new HttpExchange(httpRequest);
        
        String jsonResponse = new HttpClient().fetch(exchange);
        JsonQuery jsonQuery = new JsonQuery();
        jsonQuery.setLenient(true);
        jsonQuery.setJson(jsonResponse);
        jsonQuery.parse();
        jsonQuery.select("/json/cloudId");
        
        return StringUtils.unquote(jsonQuery.getValue(), true);
    }
    
    /**
     * The order is an explicit cloudId, then _persist_cloudId, then the session store. It may
     * return null, and it requires a ConnectionHandle for the last step.
     */
    public static String readCloudId(ConnectionHandle connection) throws ItemException {
        if (!StringUtils.isEmpty(connection.getProperty("cloudId"))) {
            return connection.getProperty("cloudId");
        } else if (!StringUtils.isEmpty(connection.getProperty("_persist_cloudId"))) {
            return connection.getProperty("_persist_cloudId");
        }
        return (String) PropertyUtils.getProperty(
            connection.getSessionStore(), "cloudId");
    }
    
    /**
     * For CONFLUENCE and cloud id "abc" the template gets {0} = confluence and {1} = abc, ending
     * in "/ex/confluence/abc". An empty id throws instead.
     */
    public static String buildCloudApiUrl(ConnectionHandle connection, String cloudId, ProductType product)
            throws ItemException {
        if (StringUtils.isEmpty(cloudId)) {
            throw ErrorFactory.create(327683,
                "Cloud ID could not be found. Please specify it using the CloudId property "
                + "or set the URL property to your Atlassian instance.",
                new Object[0]);
        }
        String pName = productName(product);
        return gatewayUrl(connection) + StringUtils.format("/ex/{0}/{1}", true, new Object[]{pName, cloudId});
    }
    
    /**
     * The cloud API gateway; the internal __CloudGatewayUrl setting points it elsewhere (a
     * stand-in on this machine).
     */
    public static String gatewayUrl(ConnectionHandle connection) {
        return StringUtils.firstNonEmpty(connection.getProperty("__CloudGatewayUrl"), "https://api.atlassian.com");
    }
    
    public static String productName(ProductType productType) {
        String name = "jira";
        if (productType == ProductType.CONFLUENCE) {
            name = "confluence";
        }
        return name;
    }
    
    /**
     * The properties are populated from the connection alone, so static callers can make requests
     * without an AuthSetup instance.
     */
    protected static HttpRequest createRequest(ConnectionHandle connection) throws ItemException {
        MutableProperties props =
            new PropertiesFactory().createProperties();
        PropertyUtils.populateProperties(props, connection);
        return new HttpRequest(props, connection.getContext());
    }
}
