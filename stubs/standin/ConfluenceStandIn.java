/*
 * A small stand-in for a Confluence Server (Data Center) REST API, written for the JDBC driver's tests
 * and README examples. It is NOT Confluence: it keeps a deterministic in-memory store (see Store) and
 * answers a subset of Confluence's REST paths by computing every answer from that store. Started with
 * "cloud", it is a Confluence Cloud site and its API gateway instead (see CloudSite).
 * Only the JDK HTTP server and org.json are used.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ConfluenceStandIn {

    private final HttpServer server;
    private final ExecutorService pool;
    private final Store store = new Store();
    private final SsoProvider sso = new SsoProvider(store);
    private final OAuth1Verifier oauth1 = new OAuth1Verifier();
    /** The cloud role (site and API gateway), or null for a server. */
    private final CloudSite cloud;

    private ConfluenceStandIn(HttpServer server, ExecutorService pool, boolean cloud) {
        this.server = server; this.pool = pool; this.cloud = cloud ? new CloudSite(this, store) : null;
    }

    public static ConfluenceStandIn start(int port) throws IOException { return start(port, false); }

    public static ConfluenceStandIn start(int port, boolean cloud) throws IOException {
        HttpServer s = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        ExecutorService pool = Executors.newFixedThreadPool(4, r -> { Thread t = new Thread(r, "standin-http"); t.setDaemon(true); return t; });
        ConfluenceStandIn c = new ConfluenceStandIn(s, pool, cloud);
        s.createContext("/", c::handle);
        s.setExecutor(pool);
        s.start();
        return c;
    }

    public int port() { return server.getAddress().getPort(); }
    public String url() { return "http://localhost:" + port(); }
    public Store store() { return store; }
    public String cloudId() { return cloud == null ? null : cloud.cloudId; }
    public void stop() { server.stop(0); pool.shutdownNow(); }
    /** The public key of an OAuth 1.0 consumer (an application link) whose signed requests are accepted. */
    public void trustConsumer(String consumerKey, java.security.PublicKey key) { oauth1.trust(consumerKey, key); }

    public static void main(String[] args) throws Exception {
        ConfluenceStandIn c = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090, args.length > 1 && args[1].equals("cloud"));
        // Optional: an OAuth 1.0 consumer key and the path of its public key (PEM).
        if (args.length > 2) c.trustConsumer(args[1], OAuth1Verifier.readPublicKey(java.nio.file.Path.of(args[2])));
        System.out.println("Confluence stand-in (not Confluence) listening on " + c.url());
        if (c.cloud != null) System.out.println("As a cloud site with cloud id " + c.cloudId() + ", its API gateway on the same port; only API and OAuth tokens sign in.");
        System.out.println("Users (user / password / API token / personal access token / OAuth token / OAuth 1.0 token):");
        for (Store.User u : c.store.users.values())
            System.out.println("  " + u.name + " / " + u.password + " / " + u.name + "-api-token / " + u.name + "-pat / "
                + u.name + "-oauth / " + u.name + "-oauth1" + (u.enabled ? "" : "   (disabled)"));
        System.out.println("Sign-in providers (stand-ins, not Okta or Crowd): " + c.url() + "/sso/okta/login, " + c.url()
            + "/sso/crowd/login (application " + SsoProvider.APP_NAME + " / " + SsoProvider.APP_PASSWORD + "); exchange: " + c.url() + "/plugins/servlet/samlsso");
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------ plumbing
    static final class ApiError extends RuntimeException {
        final int status; final List<String> errors = new ArrayList<>();
        ApiError(int status, String message) { super(message); this.status = status; }
        ApiError why(String reason) { errors.add(reason); return this; }
    }

    record Reply(int status, String type, byte[] body, Map<String, String> headers) {}

    static Reply json(int status, Object o) {
        return new Reply(status, "application/json;charset=UTF-8", o == null ? null : o.toString().getBytes(StandardCharsets.UTF_8), new LinkedHashMap<>());
    }

    static JSONObject errorBody(int status, String message, List<String> reasons) {
        JSONArray errs = new JSONArray();
        for (String r : reasons) errs.put(new JSONObject().put("message", new JSONObject().put("key", r).put("translation", r).put("args", new JSONArray())));
        return new JSONObject().put("statusCode", status).put("message", message)
            .put("data", new JSONObject().put("authorized", status != 401 && status != 403).put("valid", status != 400)
                .put("allowedInReadOnlyMode", true).put("errors", errs).put("successful", false));
    }

    /** One request: method, decoded path segments, query parameters, body, authenticated user. */
    final class Req {
        final HttpExchange ex; final String method, path; final List<String> seg = new ArrayList<>();
        final Map<String, List<String>> params = new LinkedHashMap<>();
        final byte[] body; Store.User user; Json js;

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            path = ex.getRequestURI().getRawPath();
            for (String s : path.split("/")) if (!s.isEmpty()) seg.add(URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8));
            parseForm(ex.getRequestURI().getRawQuery(), params);
            body = ex.getRequestBody().readAllBytes();
        }
        String p(String k) { List<String> v = params.get(k); return v == null ? null : v.get(0); }
        String p(String k, String dflt) { String v = p(k); return v == null || v.isEmpty() ? dflt : v; }
        String header(String k) { return ex.getRequestHeaders().getFirst(k); }
        String text() { return new String(body, StandardCharsets.UTF_8); }
        JSONObject jsonBody() {
            try { return new JSONObject(text()); }
            catch (JSONException e) { throw new ApiError(400, "Could not parse the request body as JSON: " + e.getMessage()); }
        }
        /** Parameters kept for _links.self / next (everything except start and limit). */
        Map<String, String> keep() {
            Map<String, String> m = new LinkedHashMap<>();
            params.forEach((k, v) -> { if (!k.equals("start") && !k.equals("limit")) m.put(k, v.get(0)); });
            return m;
        }
        int start() { return Json.start(p("start")); }
        int limit() { return js.limit(p("limit")); }
        boolean is(String m, int n) { return method.equals(m) && seg.size() == n; }
        String s(int i) { return seg.get(i); }
    }

    static void parseForm(String raw, Map<String, List<String>> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String kv : raw.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8);
            String v = i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8);
            into.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply r;
        String who = "anonymous";
        try {
            Req req = new Req(ex);
            synchronized (store) {
                String query = ex.getRequestURI().getRawQuery();
                store.requests.add(req.path + (query == null ? "" : "?" + URLDecoder.decode(query, StandardCharsets.UTF_8)));
                try { r = cloud == null ? route(req) : cloud.cursorLinks(route(req)); }
                finally { if (req.user != null) who = req.user.name; }
            }
        } catch (ApiError e) {
            r = json(e.status, errorBody(e.status, e.getMessage(), e.errors));
        } catch (Exception e) {
            r = json(500, errorBody(500, "Internal error in the stand-in: " + e, List.of()));
        }
        ex.getResponseHeaders().set("X-AUSERNAME", who);
        r.headers().forEach((k, v) -> ex.getResponseHeaders().add(k, v));
        if (r.type() != null) ex.getResponseHeaders().set("Content-Type", r.type());
        if (r.body() == null || ex.getRequestMethod().equalsIgnoreCase("HEAD")) {
            ex.sendResponseHeaders(r.status(), -1);
        } else {
            ex.sendResponseHeaders(r.status(), r.body().length);
            ex.getResponseBody().write(r.body());
        }
        ex.close();
    }

    // ------------------------------------------------------------------ authentication
    private Store.User authenticate(Req r) {
        String auth = r.header("Authorization");
        if (auth != null && !auth.isBlank()) {
            String a = auth.trim();
            int sp = a.indexOf(' ');
            String scheme = sp < 0 ? a : a.substring(0, sp), cred = sp < 0 ? "" : a.substring(sp + 1).trim();
            if (scheme.equalsIgnoreCase("Basic")) {
                String dec;
                try { dec = new String(Base64.getDecoder().decode(cred), StandardCharsets.UTF_8); }
                catch (IllegalArgumentException e) { throw new ApiError(401, "Authentication failed: the Basic Authorization header is malformed."); }
                int i = dec.indexOf(':');
                if (i < 0) throw new ApiError(401, "Authentication failed: the Basic Authorization header is malformed.");
                Store.User u = store.users.get(dec.substring(0, i));
                String pw = dec.substring(i + 1);
                // The only API token accepted is the user name followed by -api-token, and a
                // server accepts it as well as cloud; Confluence Server and Data Center issue no
                // API tokens, and Confluence Cloud tokens are generated secrets, not built from
                // the user name.
                if (u == null || !((cloud == null && pw.equals(u.password)) || pw.equals(u.name + "-api-token")))
                    throw new ApiError(401, "Authentication failed: the user name or password is not correct.");
                return enabled(u);
            }
            if (scheme.equalsIgnoreCase("Bearer")) {
                for (Store.User u : store.users.values())
                    if ((cloud == null && cred.equals(u.name + "-pat")) || cred.equals(u.name + "-oauth")) return enabled(u);
                throw new ApiError(401, "Authentication failed: the access token is not valid.");
            }
            if (scheme.equalsIgnoreCase("OAuth")) {
                String type = r.header("Content-Type");
                String token = oauth1.verify(r.method, r.header("Host"), r.path, r.ex.getRequestURI().getRawQuery(),
                    type != null && type.startsWith("application/x-www-form-urlencoded") ? r.text() : null, cred);
                // An OAuth 1.0 request is mapped to a user only when its verified token equals the
                // user name followed by -oauth1, rather than a token Confluence handed out through
                // its OAuth dance.
                for (Store.User u : store.users.values()) if (token.equals(u.name + "-oauth1")) return enabled(u);
                throw OAuth1Verifier.fail("the access token is not known", "token_rejected");
            }
            throw new ApiError(401, "Authentication failed: the authorization scheme '" + scheme + "' is not supported.");
        }
        String session = cookie(r, "JSESSIONID");
        if (cloud == null && session != null && store.sessions.containsKey(session)) {
            Store.User u = store.users.get(store.sessions.get(session));
            if (u != null && u.enabled) return u;
        }
        return null; // anonymous
    }

    private static Store.User enabled(Store.User u) {
        if (!u.enabled) throw new ApiError(401, "Authentication failed: the user account '" + u.name + "' is deactivated.");
        return u;
    }

    private static String cookie(Req r, String name) {
        List<String> hs = r.ex.getRequestHeaders().get("Cookie");
        if (hs != null) for (String h : hs) for (String c : h.split(";")) {
            String t = c.trim();
            if (t.startsWith(name + "=")) return t.substring(name.length() + 1);
        }
        return null;
    }

    private Store.User need(Req r) {
        if (r.user == null) throw new ApiError(401, "This request requires authentication.");
        return r.user;
    }

    private void needAdmin(Req r) {
        if (!store.isAdmin(need(r))) throw new ApiError(403, "Permission denied: user '" + r.user.name + "' is not a Confluence administrator.");
    }

    // ------------------------------------------------------------------ routing
    private Reply route(Req r) {
        Reply site = cloud == null ? null : cloud.site(r);
        if (site != null) return site;
        if (r.path.equals("/rest/gadget/1.0/login")) return login(r);
        if (r.path.matches("/sso/(okta|crowd)/login") || r.path.equals("/plugins/servlet/samlsso")) return singleSignOn(r);
        if (r.path.equals("/rest/applinks/1.0/manifest") && r.method.matches("GET|HEAD")) return manifest();
        r.user = authenticate(r);
        r.js = new Json(store, url(), r.user);
        boolean read = r.method.matches("GET|HEAD");
        if (r.user == null && (!read || !store.anonymousAccess)) throw new ApiError(401, "This request requires authentication.");
        Reply cloudOnly = cloud == null ? null : cloud.rest(r);
        if (cloudOnly != null) return cloudOnly;
        List<String> s = r.seg;
        if (s.size() >= 3 && s.get(0).equals("download") && s.get(1).equals("attachments") && read) return download(r);
        if (s.size() >= 3 && s.get(0).equals("rest") && s.get(1).equals("auditing") && s.get(2).equals("1.0")
            && s.size() == 4 && s.get(3).equals("events") && read) return auditEvents(r);
        if (s.size() >= 3 && s.get(0).equals("rest") && s.get(1).equals("api")) {
            Req q = r;
            List<String> t = s.subList(2, s.size());
            String res = t.get(0);
            Reply out = switch (res) {
                case "user" -> users(q, t);
                case "group" -> groups(q, t);
                case "admin" -> adminGroups(q, t);
                case "space" -> spaces(q, t);
                case "content" -> content(q, t);
                case "search" -> t.size() == 1 && read ? search(q) : null;
                case "audit" -> t.size() == 1 && read ? audit(q) : null;
                case "longtask" -> t.size() == 2 && read ? longTask(q, t.get(1)) : null;
                default -> null;
            };
            if (out != null) return out;
        }
        throw new ApiError(404, "null for uri: " + url() + r.ex.getRequestURI());
    }

    private Reply login(Req r) {
        if (!r.method.equals("POST")) throw new ApiError(405, "Method " + r.method + " is not allowed; use POST.");
        Map<String, List<String>> form = new LinkedHashMap<>();
        parseForm(r.text(), form);
        String name = form.containsKey("os_username") ? form.get("os_username").get(0) : null;
        String pw = form.containsKey("os_password") ? form.get("os_password").get(0) : null;
        if (name == null) {
            String a = r.header("Authorization");
            if (a != null && a.regionMatches(true, 0, "Basic ", 0, 6)) try {
                String d = new String(Base64.getDecoder().decode(a.substring(6).trim()), StandardCharsets.UTF_8);
                int i = d.indexOf(':');
                if (i > 0) { name = d.substring(0, i); pw = d.substring(i + 1); }
            } catch (IllegalArgumentException ignored) { }
        }
        Store.User u = name == null ? null : store.users.get(name);
        if (u == null || pw == null || !u.enabled || !(pw.equals(u.password) || pw.equals(u.name + "-api-token")))
            throw new ApiError(401, "Login failed: the user name or password is not correct.");
        return session(r, u);
    }

    /**
     * A provider's sign-in answers a SAML response; the exchange (Confluence's SAML consumer) turns
     * one its provider issued into a session, as the login form does.
     */
    private Reply singleSignOn(Req r) {
        if (!r.method.equals("POST")) throw new ApiError(405, "Method " + r.method + " is not allowed; use POST.");
        Map<String, List<String>> form = new LinkedHashMap<>();
        parseForm(r.text(), form);
        if (r.seg.get(0).equals("sso"))
            return json(200, new JSONObject().put("SAMLResponse", sso.signIn(r.s(1), form, r.header("Authorization"))));
        String name = sso.redeem(form.containsKey("SAMLResponse") ? form.get("SAMLResponse").get(0) : "");
        Store.User u = name == null ? null : store.users.get(name);
        if (u == null || !u.enabled) throw new ApiError(401, "Login failed: the SAML response was not issued by the identity provider, or was used already.");
        return session(r, u);
    }

    private Reply session(Req r, Store.User u) {
        store.loginCount++;
        // The session id is the upper-cased MD5 hash of the user name, a running login count and
        // the port, so it is the same on every run with the same logins. Confluence generates a
        // random JSESSIONID instead.
        String id = Store.md5("session:" + u.name + ":" + store.loginCount + ":" + port()).toUpperCase(Locale.ROOT);
        store.sessions.put(id, u.name);
        r.user = u;
        Reply rep = json(200, new JSONObject().put("loginSucceeded", true));
        rep.headers().put("Set-Cookie", "JSESSIONID=" + id + "; Path=/; HttpOnly");
        return rep;
    }

    private Reply manifest() {
        String v = store.version;
        String[] p = v.split("\\.");
        int build = 0;
        // The build number is computed from the version string as major times 1000 plus minor
        // times 100 plus the leading digits of the patch part, so 1.2.3 gives 1000 + 200 + 3 =
        // 1203, and any non-numeric major or minor part leaves 0. Confluence reports its own build
        // number, which is not derived from the version this way.
        try { build = Integer.parseInt(p[0]) * 1000 + (p.length > 1 ? Integer.parseInt(p[1]) * 100 : 0) + (p.length > 2 ? Integer.parseInt(p[2].replaceAll("\\D.*", "")) : 0); }
        catch (NumberFormatException ignored) { }
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n<manifest>"
            + "<id>" + UUID.nameUUIDFromBytes(("standin:" + port()).getBytes(StandardCharsets.UTF_8)) + "</id>"
            + "<name>Confluence</name><i18nKey>applinks.confluence</i18nKey><typeId>confluence</typeId>"
            + "<version>" + esc(v) + "</version><buildNumber>" + build + "</buildNumber><applinksVersion>9.1.7</applinksVersion>"
            + "<inboundAuthenticationTypes>com.atlassian.applinks.api.auth.types.BasicAuthenticationProvider</inboundAuthenticationTypes>"
            + "<url>" + url() + "</url><iconUrl>" + url() + "/images/logo/confluence-logo.png</iconUrl><publicSignup>false</publicSignup>"
            + "</manifest>";
        return new Reply(200, "application/xml;charset=UTF-8", xml.getBytes(StandardCharsets.UTF_8), new LinkedHashMap<>());
    }

    static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); }

    // ------------------------------------------------------------------ users and groups
    private Reply users(Req r, List<String> t) {
        Json.Exp e = Json.Exp.parse(r.p("expand"));
        if (!r.method.matches("GET|HEAD")) return null;
        if (t.size() == 2 && t.get(1).equals("current"))
            return json(200, r.user == null ? r.js.anonymous() : r.js.user(r.user, e));
        if (t.size() == 2 && t.get(1).equals("anonymous")) return json(200, r.js.anonymous());
        if (t.size() == 2 && t.get(1).equals("list"))
            return json(200, r.js.page(new ArrayList<>(store.users.values()), r.start(), r.limit(), u -> r.js.user(u, e), "/rest/api/user/list", r.keep()));
        if (t.size() == 2 && t.get(1).equals("memberof")) {
            Store.User u = findUser(r);
            List<Store.Group> gs = new ArrayList<>();
            for (String g : store.groupsOf(u.name)) gs.add(store.groups.get(g));
            return json(200, r.js.page(gs, r.start(), r.limit(), r.js::group, "/rest/api/user/memberof", r.keep()));
        }
        if (t.size() == 1) return json(200, r.js.user(findUser(r), e));
        return null;
    }

    private Store.User findUser(Req r) {
        String key = r.p("key"), name = r.p("username");
        if (key == null && name == null) throw new ApiError(400, "A user key or username is required (parameter key or username).");
        Store.User u = key != null ? store.userByKey(key) : store.users.get(name);
        if (u == null) throw new ApiError(404, "No user found with " + (key != null ? "key : " + key : "username : " + name));
        return u;
    }

    private Store.Group findGroup(String name) {
        Store.Group g = store.groups.get(name);
        if (g == null) throw new ApiError(404, "No group found with name : " + name);
        return g;
    }

    private Reply groups(Req r, List<String> t) {
        if (!r.method.matches("GET|HEAD")) return null;
        if (t.size() == 1)
            return json(200, r.js.page(new ArrayList<>(store.groups.values()), r.start(), r.limit(), r.js::group, "/rest/api/group", r.keep()));
        if (t.size() == 2) return json(200, r.js.group(findGroup(t.get(1))));
        if (t.size() == 3 && t.get(2).equals("member")) {
            Store.Group g = findGroup(t.get(1));
            List<Store.User> us = new ArrayList<>();
            for (String m : g.members) if (store.users.containsKey(m)) us.add(store.users.get(m));
            Json.Exp e = Json.Exp.parse(r.p("expand"));
            return json(200, r.js.page(us, r.start(), r.limit(), u -> r.js.user(u, e), "/rest/api/group/" + Json.enc(g.name).replace("+", "%20") + "/member", r.keep()));
        }
        return null;
    }

    private Reply adminGroups(Req r, List<String> t) {
        if (t.size() < 2 || !t.get(1).equals("group")) return null;
        if (r.method.equals("POST") && t.size() == 2) return createGroup(r);
        if (r.method.equals("DELETE") && t.size() == 3) return deleteGroup(r, findGroup(t.get(2)));
        return null;
    }

    /** Creates the group the body names (admins only); also cloud's POST group. */
    Reply createGroup(Req r) {
        needAdmin(r);
        String name = r.jsonBody().optString("name", "").trim();
        if (name.isEmpty()) throw new ApiError(400, "A group name is required.");
        if (store.groups.containsKey(name)) throw new ApiError(400, "Group already exists: " + name);
        Store.Group g = store.newGroup(name);
        store.audit(r.user.name, System.currentTimeMillis(), "Group created", "Users and groups", false, name, "Group");
        return json(201, r.js.group(g));
    }

    /** Deletes a group and its space permissions (admins only); also cloud's DELETE group/by-id. */
    Reply deleteGroup(Req r, Store.Group g) {
        needAdmin(r);
        store.groups.remove(g.name);
        store.perms.removeIf(p -> p.subjectType.equals("group") && p.subject.equals(g.name));
        store.audit(r.user.name, System.currentTimeMillis(), "Group deleted", "Users and groups", false, g.name, "Group");
        return json(204, null);
    }

    // ------------------------------------------------------------------ spaces
    private Store.Space findSpace(String key) {
        Store.Space s = store.spaces.get(key);
        if (s == null) throw new ApiError(404, "No space with key : " + key);
        return s;
    }

    private Reply spaces(Req r, List<String> t) {
        boolean read = r.method.matches("GET|HEAD");
        if (t.size() == 1 && read) {
            List<String> keys = r.params.getOrDefault("spaceKey", List.of());
            List<Store.Space> l = new ArrayList<>();
            for (Store.Space s : store.spaces.values())
                if ((keys.isEmpty() || keys.contains(s.key)) && (r.p("type") == null || r.p("type").equals(s.type))
                    && (r.p("status") == null || r.p("status").equals(s.status))) l.add(s);
            return json(200, r.js.page(l, r.start(), r.limit(), r.js::space, "/rest/api/space", r.keep()));
        }
        if (t.size() == 1 && r.method.equals("POST")) return createSpace(r);
        if (t.size() < 2) return null;
        Store.Space s = findSpace(t.get(1));
        if (t.size() == 2 && read) return json(200, r.js.space(s));
        if (t.size() == 3 && t.get(2).equals("permissions") && read) {
            List<Store.Perm> l = new ArrayList<>();
            for (Store.Perm p : store.perms) if (p.space.equals(s.key)) l.add(p);
            // Like Confluence Server's space permissions answer: a plain array of all of them.
            JSONArray all = new JSONArray();
            for (Store.Perm p : l) all.put(perm(r.js, p));
            return json(200, all);
        }
        if (t.size() == 2 && r.method.equals("PUT")) {
            need(r);
            if (!store.hasSpacePerm(r.user, s.key, "administer", "space")) throw new ApiError(403, "Not permitted to administer space " + s.key);
            JSONObject b = r.jsonBody();
            if (b.has("name")) { String n = b.getString("name").trim(); if (n.isEmpty()) throw new ApiError(400, "The space name cannot be empty."); s.name = n; }
            JSONObject d = b.optJSONObject("description");
            if (d != null && d.optJSONObject("plain") != null) s.description = d.getJSONObject("plain").optString("value", "");
            if (b.has("status")) {
                String st = b.getString("status");
                if (!st.equals("current") && !st.equals("archived")) throw new ApiError(400, "Unknown space status: " + st);
                s.status = st;
            }
            JSONObject h = b.optJSONObject("homepage");
            if (h != null) {
                Store.Content c = store.content.get(parseId(h.optString("id")));
                if (c == null || !c.spaceKey.equals(s.key) || !c.type.equals("page")) throw new ApiError(400, "The homepage must be a page of space " + s.key);
                s.homepageId = c.id;
            }
            return json(200, r.js.space(s));
        }
        if (t.size() == 2 && r.method.equals("DELETE")) {
            need(r);
            if (!store.hasSpacePerm(r.user, s.key, "administer", "space")) throw new ApiError(403, "Not permitted to delete space " + s.key);
            // The space, its content and its permissions are all removed before this reply, so the
            // 202 and its long task describe work already done, while Confluence queues the
            // removal and deletes the space in the background.
            store.spaces.remove(s.key);
            store.content.values().removeIf(c -> c.spaceKey.equals(s.key));
            store.perms.removeIf(p -> p.space.equals(s.key));
            store.audit(r.user.name, System.currentTimeMillis(), "Space deleted", "Spaces", false, s.name, "Space");
            String id = String.valueOf(store.nextTask++);
            store.longTasks.put(id, new String[]{"Space removal", s.key});
            return json(202, new JSONObject().put("id", id).put("links", new JSONObject().put("status", "/rest/api/longtask/" + id)));
        }
        return null;
    }

    JSONObject perm(Json js, Store.Perm p) {
        JSONObject subj = new JSONObject().put("type", p.subjectType).put("identifier", p.subject);
        if (p.subjectType.equals("user") && store.users.containsKey(p.subject)) subj.put("user", js.user(p.subject));
        if (p.subjectType.equals("group") && store.groups.containsKey(p.subject)) subj.put("group", js.group(store.groups.get(p.subject)));
        return new JSONObject().put("id", p.id).put("space", new JSONObject().put("key", p.space))
            .put("operation", new JSONObject().put("key", p.operation).put("target", p.target)).put("subject", subj);
    }

    private Reply createSpace(Req r) {
        need(r);
        JSONObject b = r.jsonBody();
        String key = b.optString("key", "").trim(), name = b.optString("name", "").trim();
        if (key.isEmpty()) throw new ApiError(400, "A space key is required.");
        if (!key.matches("[A-Za-z0-9]+")) throw new ApiError(400, "The space key '" + key + "' is invalid: use letters and digits only.");
        key = key.toUpperCase(Locale.ROOT);
        if (name.isEmpty()) throw new ApiError(400, "A space name is required.");
        if (store.spaces.containsKey(key)) throw new ApiError(400, "A space already exists with key " + key);
        JSONObject d = b.optJSONObject("description");
        String desc = d != null && d.optJSONObject("plain") != null ? d.getJSONObject("plain").optString("value", "") : "";
        Store.Space s = store.addSpace(key, name, desc, "current", r.user.name, System.currentTimeMillis());
        store.grantDefaults(key, true, r.user.name);
        store.audit(r.user.name, s.created, "Space created", "Spaces", false, name, "Space");
        return json(200, r.js.space(s));
    }

    private Reply longTask(Req r, String id) {
        String[] t = store.longTasks.get(id);
        if (t == null) throw new ApiError(404, "No long running task with id : " + id);
        // The task is always reported finished and successful at 100 percent with an elapsed time
        // of 1, and there is no in-progress state. Confluence reports the live progress of its
        // running task.
        return json(200, new JSONObject().put("id", id).put("name", new JSONObject().put("key", t[0]).put("args", new JSONArray().put(t[1])))
            .put("elapsedTime", 1).put("percentageComplete", 100).put("successful", true).put("finished", true)
            .put("messages", new JSONArray()).put("_links", r.js.links("/rest/api/longtask/" + id)));
    }

    // ------------------------------------------------------------------ content
    static long parseId(String s) {
        try { return Long.parseLong(s.trim()); } catch (RuntimeException e) { return -1; }
    }

    /** Current, in an existing space, and its container (if any) current too. */
    boolean live(Store.Content c) {
        if (c == null || !c.status.equals("current") || !store.spaces.containsKey(c.spaceKey)) return false;
        return c.containerId == null || live(store.content.get(c.containerId));
    }

    Store.Content findContent(Req r, String id, String status) {
        Store.Content c = store.content.get(parseId(id));
        boolean statusOk = c != null && (c.status.equals(status) || "any".equals(status) || (status == null && c.status.equals("current")));
        if (c == null || !statusOk || !r.js.canSee(c)) throw new ApiError(404, "No content found with id: ContentId{id=" + id + "}");
        return c;
    }

    private Reply content(Req r, List<String> t) {
        boolean read = r.method.matches("GET|HEAD");
        Json.Exp e = Json.Exp.parse(r.p("expand"));
        if (t.size() == 1 && read) {
            String type = r.p("type", "page"), status = r.p("status", "current");
            List<Store.Content> l = new ArrayList<>();
            for (Store.Content c : store.content.values())
                if (c.type.equals(type) && (status.equals("any") || c.status.equals(status)) && store.spaces.containsKey(c.spaceKey)
                    && (r.p("spaceKey") == null || r.p("spaceKey").equals(c.spaceKey))
                    && (r.p("title") == null || r.p("title").equals(c.title)) && r.js.canSee(c)) l.add(c);
            return json(200, r.js.page(l, r.start(), r.limit(), c -> r.js.content(c, e), "/rest/api/content", r.keep()));
        }
        if (t.size() == 1 && r.method.equals("POST")) return createContent(r);
        if (t.size() < 2) return null;
        String id = t.get(1);
        if (t.size() == 2 && read) {
            Store.Content c = findContent(r, id, r.p("status"));
            return json(200, r.js.content(c, Json.Exp.parse(r.p("expand") == null ? "history,space,version" : r.p("expand"))));
        }
        if (t.size() == 2 && r.method.equals("PUT")) return updateContent(r, id);
        if (t.size() == 2 && r.method.equals("DELETE")) return deleteContent(r, id);
        String sub = t.get(2);
        if (sub.equals("child") && t.size() == 3 && read)
            return json(200, r.js.children(findContent(r, id, null), Json.Exp.parse(r.p("expand", "page,comment,attachment"))));
        if (sub.equals("child") && t.size() == 4 && read) {
            Store.Content c = findContent(r, id, null);
            String type = t.get(3);
            List<Store.Content> l;
            switch (type) {
                case "page" -> l = store.children(c.id, "page");
                case "comment" -> {
                    l = r.js.topComments(c, "all".equals(r.p("depth")));
                    List<String> locs = r.params.get("location");
                    if (locs != null) l.removeIf(x -> !locs.contains(x.location));
                }
                case "attachment" -> {
                    l = store.children(c.id, "attachment");
                    if (r.p("filename") != null) l.removeIf(x -> !x.title.equals(r.p("filename")));
                    if (r.p("mediaType") != null) l.removeIf(x -> !x.mediaType.equals(r.p("mediaType")));
                }
                default -> { return null; }
            }
            l = r.js.visible(l);
            return json(200, r.js.page(l, r.start(), r.limit(), x -> r.js.content(x, e), "/rest/api/content/" + c.id + "/child/" + type, r.keep()));
        }
        if (sub.equals("child") && t.size() == 4 && t.get(3).equals("attachment") && r.method.matches("POST|PUT")) return upload(r, id);
        if (sub.equals("label") && t.size() == 3) {
            Store.Content c = findContent(r, id, null);
            if (r.method.equals("POST")) {
                if (!store.canEdit(c, need(r))) throw new ApiError(403, "Not permitted to add labels to content " + id);
                String txt = r.text().trim();
                JSONArray a = txt.startsWith("[") ? new JSONArray(txt) : new JSONArray().put(new JSONObject(txt));
                for (int i = 0; i < a.length(); i++) {
                    String n = a.getJSONObject(i).optString("name", "").trim().toLowerCase(Locale.ROOT);
                    if (n.isEmpty() || n.contains(" ")) throw new ApiError(400, "Invalid label name: '" + n + "'");
                    if (!c.labels.contains(n)) c.labels.add(n);
                }
            } else if (!read) return null;
            return json(200, r.js.page(c.labels, r.start(), r.limit(), r.js::label, "/rest/api/content/" + c.id + "/label", r.keep()));
        }
        if (sub.equals("restriction") && t.size() == 4 && read) {
            Store.Content c = findContent(r, id, null);
            if (t.get(3).equals("byOperation")) return json(200, r.js.restrictions(c, e));
            if (t.get(3).equals("relevantViewRestrictions")) return relevantView(r, c, e);
        }
        return null;
    }

    /** Each item of the chain (the content, its ancestors, its container and the container's ancestors) that has a read restriction. */
    private Reply relevantView(Req r, Store.Content c, Json.Exp e) {
        List<Store.Content> l = new ArrayList<>();
        for (Store.Content x : store.restrictionChain(c)) if (!x.readUsers.isEmpty() || !x.readGroups.isEmpty()) l.add(x);
        return json(200, r.js.page(l, 0, Math.max(l.size(), 1), x -> {
            JSONObject o = new JSONObject().put("operation", "read").put("contentId", String.valueOf(x.id))
                .put("inherited", x.id != c.id).put("restrictions", r.js.restrictionSet(x.readUsers, x.readGroups));
            if (e.has("content")) o.put("content", r.js.content(x, e.sub("content")));
            else o.put("_expandable", new JSONObject().put("content", "/rest/api/content/" + x.id));
            return o;
        }, "/rest/api/content/" + c.id + "/restriction/relevantViewRestrictions", r.keep()));
    }

    private static final Json.Exp WRITE_EXPAND = Json.Exp.parse("space,history,version,ancestors,container,body.storage,metadata.labels,extensions");

    private String bodyFrom(JSONObject b) {
        JSONObject body = b.optJSONObject("body");
        if (body == null) return null;
        if (body.has("value") && body.has("representation")) return convert(body.getString("representation"), body.getString("value"));
        for (String rep : new String[]{"storage", "editor", "view", "atlas_doc_format", "wiki", "plain"}) {
            JSONObject x = body.optJSONObject(rep);
            if (x != null) return convert(x.optString("representation", rep), x.optString("value", ""));
        }
        return null;
    }

    private static String convert(String rep, String v) {
        return switch (rep) {
            case "storage", "editor", "view", "export_view", "styled_view" -> v;
            case "atlas_doc_format" -> {
                try { yield adf(new JSONObject(v)); }
                catch (JSONException e) { throw new ApiError(400, "The atlas_doc_format body is not valid JSON: " + e.getMessage()); }
            }
            // Wiki markup is not interpreted here: the raw text is escaped and wrapped in a single
            // paragraph, so *bold* stays as literal asterisks, whereas Confluence converts wiki
            // markup into storage format.
            case "wiki", "plain" -> "<p>" + esc(v) + "</p>";
            default -> throw new ApiError(400, "Unsupported body representation: " + rep);
        };
    }

    /** Minimal Atlassian Document Format to storage XHTML. */
    private static String adf(JSONObject n) {
        String type = n.optString("type");
        if (type.equals("text")) {
            String s = esc(n.optString("text"));
            JSONArray marks = n.optJSONArray("marks");
            if (marks != null) for (int i = 0; i < marks.length(); i++) {
                String m = marks.getJSONObject(i).optString("type");
                if (m.equals("strong")) s = "<strong>" + s + "</strong>";
                else if (m.equals("em")) s = "<em>" + s + "</em>";
                else if (m.equals("code")) s = "<code>" + s + "</code>";
            }
            return s;
        }
        if (type.equals("hardBreak")) return "<br />";
        StringBuilder in = new StringBuilder();
        JSONArray kids = n.optJSONArray("content");
        if (kids != null) for (int i = 0; i < kids.length(); i++) in.append(adf(kids.getJSONObject(i)));
        // Only these node types get a tag, and any other node, such as a table, panel, link card
        // or media node, collapses to its children's output with no markup of its own. Marks other
        // than strong, em and code are dropped as well, so a link mark leaves plain text.
        // Confluence converts the full Atlassian Document Format instead.
        String tag = switch (type) {
            case "paragraph" -> "p"; case "bulletList" -> "ul"; case "orderedList" -> "ol"; case "listItem" -> "li";
            case "codeBlock" -> "pre"; case "blockquote" -> "blockquote";
            case "heading" -> "h" + Math.max(1, Math.min(6, n.optJSONObject("attrs") == null ? 1 : n.getJSONObject("attrs").optInt("level", 1)));
            default -> null;
        };
        return tag == null ? in.toString() : "<" + tag + ">" + in + "</" + tag + ">";
    }

    private Reply createContent(Req r) { return json(200, r.js.content(createContent(r, r.jsonBody()), WRITE_EXPAND)); }

    /** Creates content from a body in the server's form (the cloud role's v2 writes hand theirs over in that form). */
    Store.Content createContent(Req r, JSONObject b) {
        Store.User u = need(r);
        String type = b.optString("type", "");
        String status = b.optString("status", "current");
        if (!status.equals("current") && !status.equals("draft")) throw new ApiError(400, "Content can only be created as current or draft, not " + status);
        if (type.isEmpty()) throw new ApiError(400, "The content type is required (page, blogpost or comment).");
        String body = bodyFrom(b);
        JSONArray anc = b.optJSONArray("ancestors");
        Long parentId = null;
        if (anc != null && anc.length() > 0) parentId = parseId(anc.getJSONObject(anc.length() - 1).optString("id", ""));
        long now = System.currentTimeMillis();
        Store.Content c;
        if (type.equals("page") || type.equals("blogpost")) {
            String title = b.optString("title", "").trim();
            if (title.isEmpty()) throw new ApiError(400, "A title is required to create a " + type + ".");
            JSONObject sp = b.optJSONObject("space");
            String key = sp == null ? "" : sp.optString("key", "").trim();
            if (key.isEmpty()) throw new ApiError(400, "A space key is required to create a " + type + " (\"space\":{\"key\":...}).");
            Store.Space s = store.spaces.get(key);
            if (s == null) throw new ApiError(400, "No space with key : " + key);
            if (!store.hasSpacePerm(u, key, "create", type)) throw new ApiError(403, "User " + u.name + " is not permitted to create a " + type + " in space " + key);
            if (type.equals("page")) {
                for (Store.Content x : store.content.values())
                    if (x.type.equals("page") && x.spaceKey.equals(key) && x.status.equals("current") && x.title.equalsIgnoreCase(title))
                        throw new ApiError(400, "A page with this title already exists: A page already exists with the title " + title + " in the space with key " + key);
                if (parentId != null) {
                    Store.Content p = store.content.get(parentId);
                    if (p == null || !p.type.equals("page") || !p.spaceKey.equals(key) || !store.canView(p, u))
                        throw new ApiError(400, "The parent page " + parentId + " was not found in space " + key);
                }
            } else parentId = null;
            c = store.addContent(type, key, title, parentId, null, u.name, now, body == null ? "" : body);
        } else if (type.equals("comment")) {
            JSONObject ct = b.optJSONObject("container");
            if (ct == null || ct.optString("id", "").isEmpty()) throw new ApiError(400, "A container (\"container\":{\"id\":...,\"type\":...}) is required to create a comment.");
            Store.Content container = store.content.get(parseId(ct.optString("id")));
            if (container == null || !live(container) || !store.canView(container, u)
                || !(container.type.equals("page") || container.type.equals("blogpost") || (cloud != null && container.type.equals("attachment")))) // cloud comments on attachments too
                throw new ApiError(404, "No content found with id: ContentId{id=" + ct.optString("id") + "}");
            if (!store.hasSpacePerm(u, container.spaceKey, "create", "comment")) throw new ApiError(403, "User " + u.name + " is not permitted to comment in space " + container.spaceKey);
            if (body == null || body.isBlank()) throw new ApiError(400, "A comment body is required.");
            if (parentId != null) {
                Store.Content p = store.content.get(parentId);
                if (p == null || !p.type.equals("comment") || !Objects.equals(p.containerId, container.id))
                    throw new ApiError(400, "The parent comment " + parentId + " is not a comment of content " + container.id);
            }
            c = store.addContent("comment", container.spaceKey, "Re: " + container.title, parentId, container.id, u.name, now, body);
            JSONObject ext = b.optJSONObject("extensions");
            if (ext != null && ext.has("location")) c.location = ext.getString("location");
        } else throw new ApiError(400, "Cannot create content of type " + type + " here" + (type.equals("attachment") ? "; use /rest/api/content/{id}/child/attachment" : "."));
        c.status = status;
        JSONObject md = b.optJSONObject("metadata");
        JSONArray labels = md == null ? null : md.optJSONArray("labels");
        if (labels != null) for (int i = 0; i < labels.length(); i++) {
            String n = labels.getJSONObject(i).optString("name", "").trim().toLowerCase(Locale.ROOT);
            if (!n.isEmpty() && !c.labels.contains(n)) c.labels.add(n);
        }
        return c;
    }

    private Reply updateContent(Req r, String id) { return json(200, r.js.content(updateContent(r, id, null), WRITE_EXPAND)); }

    /** Updates content from a body in the server's form, or (null) from the request's body, read after the checks as before. */
    Store.Content updateContent(Req r, String id, JSONObject b) {
        Store.User u = need(r);
        Store.Content c = store.content.get(parseId(id));
        if (c == null || !store.spaces.containsKey(c.spaceKey) || !store.canView(c, u)) throw new ApiError(404, "No content found with id: ContentId{id=" + id + "}");
        if (!store.canEdit(c, u)) throw new ApiError(403, "User " + u.name + " is not permitted to update content " + id);
        if (b == null) b = r.jsonBody();
        JSONObject v = b.optJSONObject("version");
        if (v == null || !v.has("number")) throw new ApiError(400, "Must supply an incremented version when updating Content. No version supplied.");
        int n = v.optInt("number", -1);
        if (n != c.version + 1) throw new ApiError(409, "Version must be incremented on update. Current version is: " + c.version);
        String title = b.has("title") ? b.optString("title", "").trim() : c.title;
        if (title.isEmpty()) throw new ApiError(400, "The title cannot be empty.");
        if (c.type.equals("page") && !title.equalsIgnoreCase(c.title))
            for (Store.Content x : store.content.values())
                if (x != c && x.type.equals("page") && x.spaceKey.equals(c.spaceKey) && x.status.equals("current") && x.title.equalsIgnoreCase(title))
                    throw new ApiError(400, "A page with this title already exists: A page already exists with the title " + title + " in the space with key " + c.spaceKey);
        String status = b.optString("status", c.status.equals("draft") ? "current" : c.status);
        if (!Set.of("current", "draft", "trashed").contains(status)) throw new ApiError(400, "Unknown status: " + status);
        JSONArray anc = b.optJSONArray("ancestors");
        if (anc != null && anc.length() > 0 && c.type.equals("page")) {
            long pid = parseId(anc.getJSONObject(anc.length() - 1).optString("id", ""));
            Store.Content p = store.content.get(pid);
            if (p == null || !p.type.equals("page") || !p.spaceKey.equals(c.spaceKey)) throw new ApiError(400, "The parent page " + pid + " was not found in space " + c.spaceKey);
            if (p == c || store.ancestors(p).contains(c)) throw new ApiError(400, "A page cannot be moved below itself.");
            c.parentId = pid;
        }
        String body = bodyFrom(b);
        if (body != null) c.body = body;
        c.title = c.type.equals("comment") ? c.title : title;
        c.status = status;
        if (c.type.equals("attachment")) {
            JSONObject md = b.optJSONObject("metadata");
            if (md != null && md.has("comment")) c.comment = md.getString("comment");
            if (md != null && md.has("mediaType")) c.mediaType = md.getString("mediaType");
        }
        store.edit(c, u.name, System.currentTimeMillis(), v.optString("message", ""));
        return c;
    }

    Reply deleteContent(Req r, String id) {
        Store.User u = need(r);
        String status = r.p("status");
        Store.Content c = store.content.get(parseId(id));
        if (c == null || !store.spaces.containsKey(c.spaceKey) || !store.canView(c, u)
            || (status == null ? !c.status.equals("current") : !c.status.equals(status)))
            throw new ApiError(404, "No content found with id: ContentId{id=" + id + "}");
        if (!store.canEdit(c, u)) throw new ApiError(403, "User " + u.name + " is not permitted to delete content " + id);
        if (c.status.equals("current") && !c.type.equals("comment")) {
            c.status = "trashed";
            for (Store.Content x : store.content.values()) if (x.type.equals("page") && Objects.equals(x.parentId, c.id)) x.parentId = c.parentId;
        } else {
            store.content.remove(c.id);
            store.content.values().removeIf(x -> Objects.equals(x.containerId, c.id));
            for (Store.Content x : store.content.values()) if (Objects.equals(x.parentId, c.id)) x.parentId = c.parentId;
        }
        return json(204, null);
    }

    // ------------------------------------------------------------------ attachments
    record Part(String name, String filename, String type, byte[] data) {}

    static List<Part> multipart(String contentType, byte[] body) {
        String ct = contentType == null ? "" : contentType;
        int bi = ct.toLowerCase(Locale.ROOT).indexOf("boundary=");
        if (!ct.toLowerCase(Locale.ROOT).startsWith("multipart/form-data") || bi < 0)
            throw new ApiError(400, "Attachments must be sent as multipart/form-data.");
        String boundary = ct.substring(bi + 9).split(";")[0].trim().replace("\"", "");
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        List<Part> parts = new ArrayList<>();
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int dataEnd = next - 2; // CRLF before delimiter
            byte[] data = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, dataEnd));
            String name = null, filename = null, type = null;
            for (String line : head.split("\r\n")) {
                String l = line.toLowerCase(Locale.ROOT);
                if (l.startsWith("content-disposition:")) { name = attr(line, "name"); filename = attr(line, "filename"); }
                else if (l.startsWith("content-type:")) type = line.substring(13).trim();
            }
            parts.add(new Part(name, filename, type, data));
            pos = next;
        }
        return parts;
    }

    private static String attr(String line, String a) {
        var m = java.util.regex.Pattern.compile("(?i)[; ]" + a + "=\"([^\"]*)\"").matcher(line);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] h, byte[] n, int from) {
        outer:
        for (int i = Math.max(0, from); i <= h.length - n.length; i++) {
            for (int j = 0; j < n.length; j++) if (h[i + j] != n[j]) continue outer;
            return i;
        }
        return -1;
    }

    static String guessType(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        String[][] m = {{".txt", "text/plain"}, {".csv", "text/csv"}, {".json", "application/json"}, {".pdf", "application/pdf"},
            {".png", "image/png"}, {".jpg", "image/jpeg"}, {".jpeg", "image/jpeg"}, {".gif", "image/gif"}, {".svg", "image/svg+xml"},
            {".html", "text/html"}, {".xml", "application/xml"}, {".zip", "application/zip"},
            {".docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"},
            {".xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"}};
        for (String[] x : m) if (n.endsWith(x[0])) return x[1];
        return "application/octet-stream";
    }

    private Reply upload(Req r, String id) {
        Store.User u = need(r);
        String token = r.header("X-Atlassian-Token");
        if (token == null || !(token.equalsIgnoreCase("no-check") || token.equalsIgnoreCase("nocheck")))
            throw new ApiError(403, "XSRF check failed");
        Store.Content c = findContent(r, id, r.p("status"));
        if (!(c.type.equals("page") || c.type.equals("blogpost"))) throw new ApiError(400, "Attachments can only be added to pages and blog posts.");
        if (!store.canEdit(c, u) || !store.hasSpacePerm(u, c.spaceKey, "create", "attachment"))
            throw new ApiError(403, "User " + u.name + " is not permitted to add attachments to content " + id);
        List<Part> parts = multipart(r.header("Content-Type"), r.body);
        List<String> comments = new ArrayList<>();
        List<Part> files = new ArrayList<>();
        // Only parts named file (with a filename) and comment are read, so other form fields
        // Confluence's attachment upload accepts, such as minorEdit, have no effect here.
        for (Part p : parts) {
            if ("file".equals(p.name()) && p.filename() != null) files.add(p);
            else if ("comment".equals(p.name())) comments.add(new String(p.data(), StandardCharsets.UTF_8));
        }
        if (files.isEmpty()) throw new ApiError(400, "No file was provided: send a multipart part named \"file\" with a filename.");
        boolean update = r.method.equals("PUT") || "true".equalsIgnoreCase(r.p("allowDuplicated"));
        long now = System.currentTimeMillis();
        List<Store.Content> done = new ArrayList<>();
        for (int i = 0; i < files.size(); i++) {
            Part f = files.get(i);
            String fname = f.filename().replaceAll(".*[/\\\\]", "");
            if (fname.isEmpty()) throw new ApiError(400, "The file name cannot be empty.");
            String comment = i < comments.size() ? comments.get(i) : "";
            String type = f.type() == null || f.type().isBlank() || f.type().equals("application/octet-stream") ? guessType(fname) : f.type();
            Store.Content a = null;
            for (Store.Content x : store.children(c.id, "attachment")) if (x.title.equals(fname)) a = x;
            if (a != null && !update)
                throw new ApiError(400, "Cannot add a new attachment with same file name as an existing attachment: " + fname);
            if (a != null) {
                store.edit(a, u.name, now, comment);
                a.data.add(f.data());
                a.mediaType = type;
                if (!comment.isEmpty()) a.comment = comment;
            } else {
                a = store.addContent("attachment", c.spaceKey, fname, null, c.id, u.name, now, "");
                a.mediaType = type; a.comment = comment; a.data.add(f.data());
            }
            done.add(a);
        }
        Json.Exp e = Json.Exp.parse("version,container,history,metadata");
        return json(200, r.js.page(done, 0, Math.max(1, done.size()), x -> r.js.content(x, e), "/rest/api/content/" + c.id + "/child/attachment", new LinkedHashMap<>()));
    }

    private Reply download(Req r) {
        List<String> s = r.seg;
        if (s.size() != 4) return null;
        long cid = parseId(s.get(2));
        Store.Content att = null;
        for (Store.Content x : store.content.values())
            if (x.type.equals("attachment") && Objects.equals(x.containerId, cid) && x.title.equals(s.get(3)) && live(x)) att = x;
        if (att == null || !r.js.canSee(att)) throw new ApiError(404, "No attachment " + s.get(3) + " found on content " + s.get(2));
        int v = att.version;
        if (r.p("version") != null) try { v = Integer.parseInt(r.p("version")); } catch (NumberFormatException ignored) { }
        if (v < 1 || v > att.data.size()) throw new ApiError(404, "Attachment " + att.title + " has no version " + v);
        Reply rep = new Reply(200, att.mediaType, att.data.get(v - 1), new LinkedHashMap<>());
        rep.headers().put("Content-Disposition", "attachment; filename=\"" + att.title.replace("\"", "") + "\"");
        return rep;
    }

    // ------------------------------------------------------------------ search
    Reply search(Req r) {
        String cql = r.p("cql");
        if (cql == null || cql.isBlank()) throw new ApiError(400, "The cql query parameter is required.");
        Cql q;
        try { q = new Cql(cql, store, r.user == null ? null : r.user.name); }
        catch (Cql.ParseError e) { throw new ApiError(400, "Could not parse cql : " + cql).why(e.getMessage()); }
        boolean archived = "true".equalsIgnoreCase(r.p("includeArchivedSpaces"));
        List<Object> hits = new ArrayList<>();
        for (Store.Content c : store.content.values())
            if (live(c) && (archived || store.spaces.get(c.spaceKey).status.equals("current")) && r.js.canSee(c) && q.where.test(c)) hits.add(c);
        if (q.wantsSpaces) for (Store.Space s : store.spaces.values())
            if ((archived || s.status.equals("current")) && q.where.test(s)) hits.add(s);
        if (q.wantsUsers) for (Store.User u : store.users.values()) if (q.where.test(u)) hits.add(u);
        q.sort(hits);
        Json.Exp e = Json.Exp.parse(r.p("expand"));
        JSONObject o = r.js.page(hits, r.start(), r.limit(), x -> result(r.js, x, e), "/rest/api/search", r.keep());
        // totalSize counts every hit before paging, and searchDuration is a fixed 1 rather than
        // the measured search time Confluence reports.
        return json(200, o.put("totalSize", hits.size()).put("cqlQuery", cql).put("searchDuration", 1));
    }

    private JSONObject result(Json js, Object x, Json.Exp e) {
        JSONObject o = new JSONObject().put("breadcrumbs", new JSONArray()).put("score", 0.0);
        if (x instanceof Store.Content c) {
            Store.Space s = store.spaces.get(c.spaceKey);
            String text = Cql.plain(c.body);
            if (c.type.equals("attachment")) text = c.comment;
            o.put("content", js.content(c, e.sub("content"))).put("title", c.title)
                .put("excerpt", text.length() > 120 ? text.substring(0, 120) + "..." : text).put("url", js.webui(c))
                .put("resultGlobalContainer", new JSONObject().put("title", s.name).put("displayUrl", "/display/" + s.key))
                .put("entityType", "content").put("iconCssClass", "aui-icon content-type-" + c.type)
                .put("lastModified", Json.iso(c.lastWhen)).put("friendlyLastModified", Json.FRIENDLY.format(java.time.Instant.ofEpochMilli(c.lastWhen)));
            Store.Content ct = c.containerId == null ? null : store.content.get(c.containerId);
            if (ct != null) o.put("resultParentContainer", new JSONObject().put("title", ct.title).put("displayUrl", js.webui(ct)));
        } else if (x instanceof Store.Space s) {
            o.put("space", js.space(s)).put("title", s.name).put("excerpt", s.description).put("url", "/display/" + s.key)
                .put("entityType", "space").put("iconCssClass", "aui-icon space-icon")
                .put("lastModified", Json.iso(s.created)).put("friendlyLastModified", Json.FRIENDLY.format(java.time.Instant.ofEpochMilli(s.created)));
        } else if (x instanceof Store.User u) {
            o.put("user", js.user(u, e.sub("user"))).put("title", u.display).put("excerpt", "").put("url", "/display/~" + u.name)
                .put("entityType", "user").put("iconCssClass", "aui-icon content-type-profile");
        }
        return o;
    }

    // ------------------------------------------------------------------ audit
    private List<Store.Audit> auditFilter(Req r) {
        need(r);
        needAdmin(r);
        long from = Long.MIN_VALUE, to = Long.MAX_VALUE;
        try {
            if (r.p("startDate") != null) from = Cql.dateRange(r.p("startDate"))[0];
            if (r.p("endDate") != null) to = Cql.dateRange(r.p("endDate"))[1];
        } catch (Cql.ParseError e) { throw new ApiError(400, e.getMessage()); }
        String find = r.p("searchString", "").toLowerCase(Locale.ROOT);
        List<Store.Audit> l = new ArrayList<>();
        for (Store.Audit a : store.audits)
            if (a.creationDate >= from && a.creationDate < to && (find.isEmpty() || (a.summary + " " + a.objectName + " " + a.category).toLowerCase(Locale.ROOT).contains(find)))
                l.add(a);
        return l;
    }

    private Reply audit(Req r) {
        List<Store.Audit> l = auditFilter(r);
        return json(200, r.js.page(l, r.start(), r.limit(), a -> {
            Store.User u = store.users.get(a.author);
            JSONObject author = u != null ? r.js.user(u, new Json.Exp()) : new JSONObject().put("type", "user").put("username", a.author).put("displayName", a.author);
            author.put("type", "user");
            JSONArray ch = new JSONArray(), as = new JSONArray();
            for (String[] c : a.changedValues) ch.put(new JSONObject().put("name", c[0]).put("oldValue", c[1]).put("newValue", c[2]));
            for (String[] c : a.associatedObjects) as.put(new JSONObject().put("name", c[0]).put("objectType", c[1]));
            return new JSONObject().put("author", author).put("remoteAddress", a.remoteAddress).put("creationDate", a.creationDate)
                .put("summary", a.summary).put("description", "").put("category", a.category).put("sysAdmin", a.sysAdmin)
                .put("affectedObject", new JSONObject().put("name", a.objectName).put("objectType", a.objectType))
                .put("changedValues", ch).put("associatedObjects", as);
        }, "/rest/api/audit", r.keep()));
    }

    private String objectId(String name, String type) {
        return switch (type) {
            case "User" -> store.users.containsKey(name) ? store.users.get(name).key : "";
            case "Group" -> store.groups.containsKey(name) ? store.groups.get(name).id : "";
            case "Space" -> store.spaces.values().stream().filter(s -> s.name.equals(name)).map(s -> String.valueOf(s.id)).findFirst().orElse("");
            case "Page" -> store.content.values().stream().filter(c -> c.type.equals("page") && c.title.equals(name)).map(c -> String.valueOf(c.id)).findFirst().orElse("");
            default -> "";
        };
    }

    private Reply auditEvents(Req r) {
        List<Store.Audit> l = auditFilter(r);
        int offset = Json.start(r.p("offset")), limit = r.js.limit(r.p("limit"));
        JSONArray ents = new JSONArray();
        for (int i = offset; i < Math.min(l.size(), offset + limit); i++) {
            Store.Audit a = l.get(i);
            Store.User u = store.users.get(a.author);
            JSONArray aff = new JSONArray().put(new JSONObject().put("name", a.objectName).put("type", a.objectType).put("id", objectId(a.objectName, a.objectType)));
            for (String[] c : a.associatedObjects) aff.put(new JSONObject().put("name", c[0]).put("type", c[1]).put("id", objectId(c[0], c[1])));
            JSONArray ch = new JSONArray();
            for (String[] c : a.changedValues) ch.put(new JSONObject().put("key", c[0]).put("i18nKey", c[0]).put("from", c[1]).put("to", c[2]));
            ents.put(new JSONObject().put("timestamp", Json.iso(a.creationDate))
                .put("author", new JSONObject().put("name", u == null ? a.author : u.display).put("type", "user").put("id", u == null ? a.author : u.key))
                .put("type", new JSONObject().put("category", a.category).put("categoryI18nKey", a.category).put("action", a.summary).put("actionI18nKey", a.summary))
                .put("affectedObjects", aff).put("changedValues", ch).put("source", a.remoteAddress).put("system", url())
                .put("method", "Browser").put("level", a.sysAdmin ? "ADVANCED" : "BASE").put("attributes", new JSONArray()));
        }
        return json(200, new JSONObject().put("entities", ents).put("pagingInfo", new JSONObject().put("offset", offset)
            .put("limit", limit).put("size", ents.length()).put("total", l.size()).put("lastPage", offset + limit >= l.size())));
    }
}
