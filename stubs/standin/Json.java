/*
 * Turns store items into Confluence-style REST JSON for one request, using one base URL and one
 * viewer. Nested Exp trees decide which parts are filled in and which are only listed under
 * _expandable. The page method cuts lists into start/limit windows and adds a next link.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.function.Function;

/** Shapes store items into Confluence-like JSON for one request (base url, viewer). */
final class Json {

    /** An expansion tree parsed from "a.b,c". */
    static final class Exp {
        final Map<String, Exp> kids = new LinkedHashMap<>();
        static Exp parse(String s) {
            Exp root = new Exp();
            if (s != null) for (String path : s.split(",")) {
                Exp e = root;
                for (String p : path.trim().split("\\.")) if (!p.isEmpty()) e = e.kids.computeIfAbsent(p, k -> new Exp());
            }
            return root;
        }
        boolean has(String k) { return kids.containsKey(k); }
        Exp sub(String k) { return kids.getOrDefault(k, new Exp()); }
    }

    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX").withZone(ZoneOffset.UTC);
    static final DateTimeFormatter FRIENDLY = DateTimeFormatter.ofPattern("MMM dd, yyyy", Locale.US).withZone(ZoneOffset.UTC);

    final Store st;
    final String base;
    final Store.User viewer;

    Json(Store st, String base, Store.User viewer) { this.st = st; this.base = base; this.viewer = viewer; }

    static String iso(long t) { return ISO.format(Instant.ofEpochMilli(t)); }
    static String enc(String s) { return URLEncoder.encode(s, StandardCharsets.UTF_8); }

    JSONObject links(String self) { return new JSONObject().put("self", base + self); }

    // ---------------- users, groups, spaces ----------------
    JSONObject user(String name) {
        Store.User u = st.users.get(name);
        return u == null ? new JSONObject().put("type", "unknown").put("username", name) : user(u, new Exp());
    }

    JSONObject user(Store.User u, Exp e) {
        JSONObject o = new JSONObject().put("type", "known").put("username", u.name).put("userKey", u.key)
            .put("displayName", u.display)
            .put("profilePicture", new JSONObject().put("path", "/images/icons/profilepics/default.svg")
                .put("width", 48).put("height", 48).put("isDefault", true))
            .put("_links", links("/rest/api/user?key=" + u.key));
        if (e.sub("details").has("personal"))
            o.put("details", new JSONObject().put("personal", new JSONObject().put("email", u.email)));
        o.put("_expandable", new JSONObject().put("status", "").put("details", ""));
        return o;
    }

    JSONObject anonymous() {
        return new JSONObject().put("type", "anonymous").put("displayName", "Anonymous")
            .put("profilePicture", new JSONObject().put("path", "/images/icons/profilepics/anonymous.svg")
                .put("width", 48).put("height", 48).put("isDefault", true))
            .put("_links", links("/rest/api/user/anonymous"))
            .put("_expandable", new JSONObject().put("operations", ""));
    }

    JSONObject group(Store.Group g) {
        return new JSONObject().put("type", "group").put("name", g.name).put("id", g.id)
            .put("_links", links("/rest/api/group/" + enc(g.name).replace("+", "%20")));
    }

    JSONObject space(Store.Space s) {
        JSONObject o = new JSONObject().put("id", s.id).put("key", s.key).put("name", s.name)
            .put("type", s.type).put("status", s.status)
            .put("description", new JSONObject().put("plain", new JSONObject().put("value", s.description)
                .put("representation", "plain").put("embeddedContent", new JSONArray())));
        Store.Content h = st.content.get(s.homepageId);
        if (h != null) o.put("homepage", new JSONObject().put("id", String.valueOf(h.id)).put("type", h.type)
            .put("status", h.status).put("title", h.title).put("_links", contentLinks(h)));
        return o.put("_links", new JSONObject().put("webui", "/display/" + s.key).put("self", base + "/rest/api/space/" + s.key))
            .put("_expandable", new JSONObject().put("metadata", "").put("icon", "").put("permissions", "").put("settings", "")
                .put("lookAndFeel", "").put("theme", "").put("operations", "").put("history", ""));
    }

    JSONObject label(String name) {
        // Every label is reported with the global prefix. Confluence also has other label
        // prefixes, such as my and team.
        return new JSONObject().put("prefix", "global").put("name", name).put("id", String.valueOf(st.labelId(name))).put("label", name);
    }

    // ---------------- content ----------------
    String webui(Store.Content c) {
        Store.Content ct = c.containerId == null ? null : st.content.get(c.containerId);
        return switch (c.type) {
            case "page" -> "/display/" + c.spaceKey + "/" + enc(c.title);
            case "blogpost" -> "/display/" + c.spaceKey + "/" + DateTimeFormatter.ofPattern("yyyy/MM/dd").withZone(ZoneOffset.UTC)
                .format(Instant.ofEpochMilli(c.created)) + "/" + enc(c.title);
            case "whiteboard" -> "/spaces/" + c.spaceKey + "/whiteboard/" + c.id;
            case "comment" -> (ct == null ? "/pages/viewpage.action?pageId=" + c.containerId : webui(ct))
                + "?focusedCommentId=" + c.id + "#comment-" + c.id;
            default -> "/pages/viewpageattachments.action?pageId=" + c.containerId + "&preview=" + enc("/" + c.containerId + "/" + c.id + "/" + c.title);
        };
    }

    String download(Store.Content c) {
        return "/download/attachments/" + c.containerId + "/" + enc(c.title).replace("+", "%20") + "?version=" + c.version + "&api=v2";
    }

    JSONObject contentLinks(Store.Content c) {
        JSONObject l = new JSONObject().put("webui", webui(c)).put("tinyui", "/x/" + Long.toString(c.id, 36))
            .put("self", base + "/rest/api/content/" + c.id);
        if (c.type.equals("attachment")) l.put("download", download(c));
        return l;
    }

    JSONObject content(Store.Content c, Exp e) {
        String self = "/rest/api/content/" + c.id;
        JSONObject o = new JSONObject().put("id", String.valueOf(c.id)).put("type", c.type).put("status", c.status).put("title", c.title);
        JSONObject ex = new JSONObject();
        Store.Space sp = st.spaces.get(c.spaceKey);
        if (e.has("space") && sp != null) o.put("space", space(sp)); else ex.put("space", "/rest/api/space/" + c.spaceKey);
        if (e.has("history")) o.put("history", history(c, e.sub("history"))); else ex.put("history", self + "/history");
        if (e.has("version")) o.put("version", version(c)); else ex.put("version", "");
        if (e.has("ancestors")) {
            JSONArray a = new JSONArray();
            for (Store.Content x : st.ancestors(c)) a.put(content(x, e.sub("ancestors")));
            o.put("ancestors", a);
        } else ex.put("ancestors", "");
        Store.Content ct = c.containerId == null ? null : st.content.get(c.containerId);
        if (e.has("container")) {
            if (ct != null) o.put("container", content(ct, e.sub("container")));
            else if (sp != null) o.put("container", space(sp));
        } else ex.put("container", ct != null ? "/rest/api/content/" + ct.id : "/rest/api/space/" + c.spaceKey);
        if (e.has("body")) o.put("body", body(c, e.sub("body"))); else ex.put("body", "");
        if (e.has("children")) o.put("children", children(c, e.sub("children"))); else ex.put("children", self + "/child");
        if (e.has("descendants")) o.put("descendants", descendants(c, e.sub("descendants"))); else ex.put("descendants", self + "/descendant");
        if (e.has("metadata") || c.type.equals("attachment")) o.put("metadata", metadata(c, e.sub("metadata")));
        else ex.put("metadata", "");
        if (e.has("extensions") || c.type.equals("attachment") || c.type.equals("comment")) o.put("extensions", extensions(c));
        else ex.put("extensions", "");
        if (e.has("restrictions")) o.put("restrictions", restrictions(c, e.sub("restrictions")));
        else ex.put("restrictions", self + "/restriction/byOperation");
        ex.put("operations", "").put("childTypes", "");
        return o.put("_links", contentLinks(c)).put("_expandable", ex);
    }

    JSONObject history(Store.Content c, Exp e) {
        JSONObject o = new JSONObject().put("latest", true).put("createdBy", user(c.creator)).put("createdDate", iso(c.created));
        JSONObject ex = new JSONObject().put("previousVersion", "").put("nextVersion", "");
        if (e.has("lastUpdated")) o.put("lastUpdated", version(c)); else ex.put("lastUpdated", "");
        if (e.has("contributors")) {
            JSONArray users = new JSONArray(), keys = new JSONArray();
            for (String u : c.contributors) { users.put(user(u)); Store.User x = st.users.get(u); keys.put(x == null ? u : x.key); }
            o.put("contributors", new JSONObject().put("publishers", new JSONObject().put("users", users).put("userKeys", keys)));
        } else ex.put("contributors", "");
        return o.put("_expandable", ex).put("_links", links("/rest/api/content/" + c.id + "/history"));
    }

    JSONObject version(Store.Content c) {
        // minorEdit and hidden are always false in this stub. Confluence reports the flags
        // actually stored for the version.
        return new JSONObject().put("by", user(c.lastBy)).put("when", iso(c.lastWhen)).put("message", c.message)
            .put("number", c.version).put("minorEdit", false).put("hidden", false)
            .put("_links", links("/rest/api/content/" + c.id + "/version/" + c.version))
            .put("_expandable", new JSONObject().put("content", "/rest/api/content/" + c.id));
    }

    JSONObject body(Store.Content c, Exp e) {
        JSONObject o = new JSONObject(), ex = new JSONObject();
        for (String rep : new String[]{"storage", "view", "export_view", "styled_view", "editor", "anonymous_export_view"}) {
            // Every representation gets the stored body unchanged, so view and export_view hold
            // storage markup. Confluence renders those representations to HTML.
            if (e.has(rep)) o.put(rep, new JSONObject().put("value", c.body).put("representation", rep)
                .put("_expandable", new JSONObject().put("content", "/rest/api/content/" + c.id)));
            else ex.put(rep, "");
        }
        if (st.recordViews && viewer != null && !o.isEmpty()) st.views.add(new Store.View(c.id, viewer.name, System.currentTimeMillis()));
        return o.put("_expandable", ex);
    }

    JSONObject childList(Store.Content c, String type, Exp e, int limit) {
        List<Store.Content> all = visible(type.equals("comment") ? topComments(c, false) : st.children(c.id, type));
        String path = "/rest/api/content/" + c.id + "/child/" + type;
        return page(all, 0, limit, x -> content(x, e), path, new LinkedHashMap<>());
    }

    JSONObject children(Store.Content c, Exp e) {
        JSONObject o = new JSONObject(), ex = new JSONObject();
        for (String t : new String[]{"page", "comment", "attachment"})
            if (e.has(t)) o.put(t, childList(c, t, e.sub(t), 25)); else ex.put(t, "/rest/api/content/" + c.id + "/child/" + t);
        return o.put("_expandable", ex).put("_links", links("/rest/api/content/" + c.id + "/child"));
    }

    JSONObject descendants(Store.Content c, Exp e) {
        JSONObject o = new JSONObject();
        for (String t : new String[]{"page", "comment", "attachment"}) if (e.has(t)) {
            List<Store.Content> l = new ArrayList<>();
            for (Store.Content x : st.content.values())
                if (x.type.equals(t) && x.status.equals("current") && canSee(x) && (t.equals("page")
                    ? st.ancestors(x).stream().anyMatch(a -> a.id == c.id) : Objects.equals(x.containerId, c.id))) l.add(x);
            o.put(t, page(l, 0, 25, x -> content(x, e.sub(t)), "/rest/api/content/" + c.id + "/descendant/" + t, new LinkedHashMap<>()));
        }
        return o;
    }

    /** Comments of a container: top level only, or all (depth=all). */
    List<Store.Content> topComments(Store.Content c, boolean all) {
        List<Store.Content> l = new ArrayList<>();
        for (Store.Content x : st.children(c.id, "comment")) if (all || x.parentId == null) l.add(x);
        return l;
    }

    boolean canSee(Store.Content c) { return st.canView(c, viewer); }

    List<Store.Content> visible(List<Store.Content> l) {
        List<Store.Content> r = new ArrayList<>();
        for (Store.Content c : l) if (canSee(c)) r.add(c);
        return r;
    }

    JSONObject metadata(Store.Content c, Exp e) {
        JSONObject o = new JSONObject();
        if (c.type.equals("attachment")) o.put("mediaType", c.mediaType).put("comment", c.comment);
        if (e.has("labels")) {
            JSONArray a = new JSONArray();
            for (String l : c.labels) a.put(label(l));
            o.put("labels", new JSONObject().put("results", a).put("start", 0).put("limit", 200).put("size", a.length())
                .put("_links", links("/rest/api/content/" + c.id + "/label")));
        }
        return o.put("_expandable", new JSONObject().put("currentuser", "").put("properties", "").put("frontend", "")
            .put("editorHtml", "").put("labels", e.has("labels") ? null : ""));
    }

    JSONObject extensions(Store.Content c) {
        return switch (c.type) {
            case "attachment" -> new JSONObject().put("mediaType", c.mediaType).put("fileSize", c.bytes().length).put("comment", c.comment);
            case "comment" -> new JSONObject().put("location", c.location).put("_expandable", new JSONObject().put("resolution", ""));
            default -> new JSONObject().put("position", "none");
        };
    }

    JSONObject restrictionSet(Set<String> users, Set<String> groups) {
        JSONArray u = new JSONArray(), g = new JSONArray();
        for (String n : users) u.put(user(n));
        for (String n : groups) { Store.Group x = st.groups.get(n); g.put(x != null ? group(x) : new JSONObject().put("type", "group").put("name", n)); }
        return new JSONObject()
            .put("user", new JSONObject().put("results", u).put("start", 0).put("limit", 200).put("size", u.length()))
            .put("group", new JSONObject().put("results", g).put("start", 0).put("limit", 200).put("size", g.length()));
    }

    JSONObject restrictions(Store.Content c, Exp e) {
        String self = "/rest/api/content/" + c.id + "/restriction/byOperation";
        JSONObject o = new JSONObject();
        o.put("read", new JSONObject().put("operation", "read").put("restrictions", restrictionSet(c.readUsers, c.readGroups))
            .put("_expandable", new JSONObject().put("content", "/rest/api/content/" + c.id)).put("_links", links(self + "/read")));
        o.put("update", new JSONObject().put("operation", "update").put("restrictions", restrictionSet(c.updateUsers, c.updateGroups))
            .put("_expandable", new JSONObject().put("content", "/rest/api/content/" + c.id)).put("_links", links(self + "/update")));
        return o.put("_links", new JSONObject().put("self", base + self).put("base", base).put("context", ""));
    }

    // ---------------- lists ----------------
    int limit(String asked) {
        int l = 25;
        if (asked != null && !asked.isBlank()) try { l = Integer.parseInt(asked.trim()); } catch (NumberFormatException ignored) { }
        return Math.max(0, Math.min(l, st.maxLimit));
    }

    static int start(String asked) {
        try { return asked == null || asked.isBlank() ? 0 : Math.max(0, Integer.parseInt(asked.trim())); }
        catch (NumberFormatException e) { return 0; }
    }

    String query(String path, Map<String, String> params) {
        StringBuilder sb = new StringBuilder(path);
        char sep = '?';
        for (var en : params.entrySet()) { sb.append(sep).append(en.getKey()).append('=').append(enc(en.getValue())); sep = '&'; }
        return sb.toString();
    }

    /** {"results":[...],"start","limit","size","_links":{"base","context","self","next"?}} */
    <T> JSONObject page(List<T> all, int start, int limit, Function<T, JSONObject> shape, String path, Map<String, String> params) {
        JSONArray r = new JSONArray();
        for (int i = start; i < Math.min(all.size(), start + limit); i++) r.put(shape.apply(all.get(i)));
        JSONObject links = new JSONObject().put("base", base).put("context", "").put("self", base + query(path, params));
        if (limit > 0 && start + limit < all.size()) {
            Map<String, String> p = new LinkedHashMap<>(params);
            p.put("start", String.valueOf(start + limit));
            p.put("limit", String.valueOf(limit));
            links.put("next", query(path, p));
        }
        return new JSONObject().put("results", r).put("start", start).put("limit", limit).put("size", r.length()).put("_links", links);
    }
}
