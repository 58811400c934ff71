/*
 * The cloud role of the Confluence stand-in (started with the argument "cloud"): it stands in for a
 * Confluence Cloud site and for the Atlassian API gateway in front of it. It is NOT either of them.
 * The site answers the deployment probe and /_edge/tenant_info; the gateway answers
 * /ex/confluence/{cloudId}[/wiki]/rest/api/... and .../api/v2/... from the same Store through the
 * server role's handlers, with the cloud-only paths here and cursor links for paging.
 * Cloud only: the v2 writes (POST/PUT/DELETE api/v2/pages, blogposts, footer-comments, inline-comments,
 * DELETE api/v2/attachments/{id}), api/v2/tasks[/{id}], rest/api/analytics/content/{id}/views|viewers
 * over the views the site records, groups by id (GET and DELETE group/by-id), by name (group/picker,
 * its search term in query) and POST group; it seeds tasks, whiteboards (content of type whiteboard) and views.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeParseException;
import java.util.*;

final class CloudSite {

    private final ConfluenceStandIn site;
    private final Store store;
    /** The site's cloud id, the same on every start. */
    final String cloudId = UUID.nameUUIDFromBytes("confluence-standin-cloud".getBytes(StandardCharsets.UTF_8)).toString();

    CloudSite(ConfluenceStandIn site, Store store) { this.site = site; this.store = store; seed(); }

    /** The items only a cloud site has: tasks on pages of DEV and OPS, whiteboards, and views (at start-up). */
    private void seed() {
        store.recordViews = true;
        Object[][] ts = { // space, page, creator, assignee, due, completed by
            {"DEV", "Release Notes", "alice", "bob", Store.t(2024, 4, 1, 17, 0), null},
            {"DEV", "Release Notes", "alice", "alice", null, "alice"},
            {"DEV", "Design Overview", "bob", null, null, null},
            {"DEV", "Meeting notes 2024-01", "alice", "bob", Store.t(2024, 1, 31, 17, 0), "bob"},
            {"DEV", "Meeting notes 2024-01", "alice", "carol", Store.t(2024, 2, 15, 17, 0), null},
            {"DEV", "Page 005", "alice", "alice", null, null}, // a page only alice and admin see
            {"OPS", "Runbook 01", "bob", "bob", Store.t(2024, 5, 1, 9, 0), null},
            {"OPS", "Runbook 02", "alice", null, null, "bob"}};
        for (Object[] x : ts) {
            Store.Content c = titled((String) x[0], (String) x[1]);
            int n = store.tasks.size() + 1;
            long created = c.created + n * 3600000L;
            Long done = x[5] == null ? null : created + 2 * 86400000L;
            store.tasks.add(new Store.Task(9000 + n, n, c.id, done != null, (String) x[2], (String) x[3], (String) x[5],
                created, done != null ? done : created, (Long) x[4], done));
        }
        Store.Content w = store.addContent("whiteboard", "DEV", "Architecture Sketch", null, null, "alice", Store.t(2024, 2, 10, 9, 0), "");
        store.edit(w, "bob", Store.t(2024, 2, 12, 14, 30), "");
        store.addContent("whiteboard", "DEV", "Sprint Planning Board", null, null, "bob", Store.t(2024, 3, 5, 10, 0), "");
        store.addContent("whiteboard", "OPS", "Incident Map", null, null, "bob", Store.t(2024, 1, 20, 8, 0), "");
        long now = System.currentTimeMillis();
        for (String u : new String[]{"alice", "alice", "bob"}) store.views.add(new Store.View(titled("DEV", "Release Notes").id, u, now));
        store.views.add(new Store.View(titled("DEV", "Design Overview").id, "bob", now));
    }

    private Store.Content titled(String space, String title) {
        for (Store.Content c : store.content.values()) if (c.spaceKey.equals(space) && c.title.equals(title)) return c;
        throw new IllegalStateException("no " + title + " in " + space);
    }

    /**
     * The site's own paths, answered here; for a gateway path of this cloud id the gateway prefix
     * (and "wiki") is taken off the segments and null is returned, so the REST handlers run.
     */
    ConfluenceStandIn.Reply site(ConfluenceStandIn.Req r) {
        List<String> s = r.seg;
        if (r.path.equals("/_edge/tenant_info")) return ConfluenceStandIn.json(200, new JSONObject().put("cloudId", cloudId));
        if (r.path.equals("/rest/api/2/serverInfo")) return serverInfo();
        if (s.size() > 2 && s.get(0).equals("ex")) {
            if (!s.get(2).equals(cloudId)) throw new ConfluenceStandIn.ApiError(404, "Site not found for cloud id " + s.get(2));
            if (s.get(1).equals("jira") && r.path.endsWith("/rest/api/2/serverInfo")) return serverInfo();
            if (s.get(1).equals("confluence")) {
                s.subList(0, 3).clear();
                if (!s.isEmpty() && s.get(0).equals("wiki")) s.remove(0);
                String cursor = r.p("cursor");
                if (cursor != null) r.params.put("start", List.of(new String(Base64.getUrlDecoder().decode(cursor), StandardCharsets.UTF_8)));
                return null;
            }
        }
        throw new ConfluenceStandIn.ApiError(404, "No cloud path " + r.path + "; the REST API is under /ex/confluence/" + cloudId);
    }

    private ConfluenceStandIn.Reply serverInfo() {
        return ConfluenceStandIn.json(200, new JSONObject().put("baseUrl", site.url() + "/wiki").put("deploymentType", "Cloud")
            .put("serverTitle", "Confluence stand-in (cloud)"));
    }

    /** The REST paths only cloud has (after authentication); null for the ones the server role answers. */
    ConfluenceStandIn.Reply rest(ConfluenceStandIn.Req r) {
        List<String> s = r.seg;
        boolean read = r.method.matches("GET|HEAD"), v2 = s.size() >= 3 && s.get(0).equals("api") && s.get(1).equals("v2");
        if (v2 && !read) return write(r, s.subList(2, s.size()));
        if (r.method.equals("POST") && s.equals(List.of("rest", "api", "group"))) return site.createGroup(r);
        if (r.method.equals("DELETE") && s.equals(List.of("rest", "api", "group", "by-id"))) return site.deleteGroup(r, groupById(r.p("id")));
        if (!read) return null;
        if (v2 && s.get(2).equals("tasks")) return tasks(r, s.subList(3, s.size()));
        if (s.size() == 5 && v2 && s.get(2).equals("spaces") && s.get(4).equals("permissions")) {
            Store.Space sp = space(s.get(3));
            if (sp == null) throw new ConfluenceStandIn.ApiError(404, "No space with id : " + s.get(3));
            List<Store.Perm> l = new ArrayList<>();
            for (Store.Perm p : store.perms) if (p.space.equals(sp.key)) l.add(p);
            return ConfluenceStandIn.json(200, r.js.page(l, r.start(), r.limit(), p -> site.perm(r.js, p), "/api/v2/spaces/" + sp.id + "/permissions", r.keep()));
        }
        if (s.size() < 3 || !s.get(0).equals("rest") || !s.get(1).equals("api")) return null;
        List<String> t = s.subList(2, s.size());
        if (t.equals(List.of("settings", "systemInfo")))
            return ConfluenceStandIn.json(200, new JSONObject().put("cloudId", cloudId).put("baseUrl", site.url() + "/wiki")
                .put("siteTitle", "Confluence stand-in (cloud)").put("defaultLocale", "en_US").put("defaultTimeZone", "UTC")); // the zone of all the store's dates
        if (t.equals(List.of("search", "user"))) return site.search(r);
        if (t.size() == 4 && t.get(0).equals("analytics") && t.get(1).equals("content") && t.get(3).matches("views|viewers")) {
            Store.Content c = site.findContent(r, t.get(2), null);
            long from = since(r.p("fromDate"));
            int views = 0;
            Set<String> viewers = new HashSet<>();
            for (Store.View v : store.views) if (v.contentId() == c.id && v.when() >= from) { views++; viewers.add(v.user()); }
            return ConfluenceStandIn.json(200, new JSONObject().put("id", c.id).put("count", t.get(3).equals("views") ? views : viewers.size()));
        }
        if (t.size() == 2 && t.get(0).equals("group") && t.get(1).equals("by-id")) return ConfluenceStandIn.json(200, r.js.group(groupById(r.p("id"))));
        if (t.size() == 2 && t.get(0).equals("group") && t.get(1).equals("picker")) {
            String find = r.p("query", "").toLowerCase(Locale.ROOT);
            List<Store.Group> l = new ArrayList<>();
            for (Store.Group g : store.groups.values()) if (g.name.toLowerCase(Locale.ROOT).contains(find)) l.add(g);
            return ConfluenceStandIn.json(200, r.js.page(l, r.start(), r.limit(), r.js::group, "/rest/api/group/picker", r.keep()).put("totalSize", l.size()));
        }
        if (t.size() == 3 && t.get(0).equals("group") && t.get(2).equals("membersByGroupId")) {
            Store.Group g = groupById(t.get(1));
            List<Store.User> us = new ArrayList<>();
            for (String m : g.members) if (store.users.containsKey(m)) us.add(store.users.get(m));
            return ConfluenceStandIn.json(200, r.js.page(us, r.start(), r.limit(), u -> r.js.user(u, new Json.Exp()), "/rest/api/group/" + g.id + "/membersByGroupId", r.keep()));
        }
        return null;
    }

    private Store.Space space(String id) {
        for (Store.Space x : store.spaces.values()) if (String.valueOf(x.id).equals(id)) return x;
        return null;
    }

    /** fromDate of the analytics: a date (yyyy-MM-dd) or an ISO date-time; all views without one. */
    private static long since(String d) {
        if (d == null || d.isBlank()) return Long.MIN_VALUE;
        try { return Cql.dateRange(d)[0]; } catch (Cql.ParseError e) { /* a date-time */ }
        try { return OffsetDateTime.parse(d).toInstant().toEpochMilli(); } catch (DateTimeParseException e) { /* without an offset: UTC */ }
        try { return LocalDateTime.parse(d).toInstant(ZoneOffset.UTC).toEpochMilli(); }
        catch (DateTimeParseException e) { throw new ConfluenceStandIn.ApiError(400, "fromDate '" + d + "' is neither a date (yyyy-MM-dd) nor an ISO date-time."); }
    }

    /**
     * The v2 writes: the body is put in the server role's form and its content rules run on it
     * (DELETE as there); the answer is the v2 object.
     */
    private ConfluenceStandIn.Reply write(ConfluenceStandIn.Req r, List<String> t) {
        String kind = t.get(0);
        if (t.size() == 2 && r.method.equals("DELETE") && kind.matches("pages|blogposts|(footer|inline)-comments|attachments"))
            return site.deleteContent(r, typed(kind.equals("attachments") ? t.get(1).replaceFirst("^att", "") : t.get(1), kind));
        if (!kind.matches("pages|blogposts|(footer|inline)-comments")) return null;
        JSONObject b = r.jsonBody(), o = new JSONObject();
        for (String k : new String[]{"title", "status", "body", "version"}) if (b.has(k)) o.put(k, b.get(k));
        if (!b.optString("parentId").isEmpty()) o.put("ancestors", new JSONArray().put(new JSONObject().put("id", b.optString("parentId"))));
        if (t.size() == 2 && r.method.equals("PUT")) return ConfluenceStandIn.json(200, v2(r.js, site.updateContent(r, typed(t.get(1), kind), o)));
        if (t.size() != 1 || !r.method.equals("POST")) return null;
        if (kind.endsWith("-comments")) container(b, o.put("type", "comment").put("extensions", new JSONObject().put("location", kind.substring(0, kind.indexOf('-')))));
        else {
            String id = b.optString("spaceId");
            Store.Space sp = space(id);
            o.put("type", kind.substring(0, kind.length() - 1));
            if (sp == null) throw new ConfluenceStandIn.ApiError(400, id.isEmpty() ? "A spaceId is required to create a " + o.get("type") + "." : "No space with id : " + id);
            o.put("space", new JSONObject().put("key", sp.key));
        }
        return ConfluenceStandIn.json(200, v2(r.js, site.createContent(r, o)));
    }

    /** The id, if it names content of the path's kind (comments: of the path's location); else 404 as the server role answers. */
    private String typed(String id, String kind) {
        Store.Content c = store.content.get(ConfluenceStandIn.parseId(id));
        if (c == null || !kind.equals(c.type.equals("comment") ? c.location + "-comments" : c.type + "s"))
            throw new ConfluenceStandIn.ApiError(404, "No content found with id: ContentId{id=" + id + "}");
        return id;
    }

    /** A v2 comment's container (and parent comment, for a reply) from its one id field, in the server role's form. */
    private void container(JSONObject b, JSONObject o) {
        Map<String, String> types = Map.of("pageId", "page", "blogPostId", "blogpost", "parentCommentId", "comment", "attachmentId", "attachment");
        List<String> given = new ArrayList<>();
        for (String f : types.keySet()) if (!b.optString(f).isEmpty()) given.add(f);
        if (given.size() != 1) throw new ConfluenceStandIn.ApiError(400, "A comment needs exactly one of pageId, blogPostId, parentCommentId and attachmentId.");
        String id = b.optString(given.get(0));
        Store.Content x = store.content.get(ConfluenceStandIn.parseId(id.replaceFirst("^att", "")));
        if (x == null || !x.type.equals(types.get(given.get(0)))) throw new ConfluenceStandIn.ApiError(404, "No content found with id: ContentId{id=" + id + "}");
        if (x.type.equals("comment")) { o.put("ancestors", new JSONArray().put(new JSONObject().put("id", id))); x = store.content.get(x.containerId); }
        o.put("container", new JSONObject().put("id", String.valueOf(x.id)));
    }

    /** A page, blog post or comment as the v2 API shapes it. */
    private JSONObject v2(Json js, Store.Content c) {
        JSONObject o = new JSONObject().put("id", String.valueOf(c.id)).put("status", c.status).put("title", c.title);
        Store.Content ct = c.containerId == null ? null : store.content.get(c.containerId);
        if (ct == null) o.put("spaceId", String.valueOf(store.spaces.get(c.spaceKey).id));
        else o.put(ct.type.equals("blogpost") ? "blogPostId" : ct.type + "Id", String.valueOf(ct.id));
        if (c.type.equals("page")) o.put("parentId", c.parentId == null ? JSONObject.NULL : String.valueOf(c.parentId));
        if (c.type.equals("comment") && c.parentId != null) o.put("parentCommentId", String.valueOf(c.parentId));
        return o.put("authorId", account(c.creator)).put("createdAt", Json.iso(c.created))
            .put("version", new JSONObject().put("number", c.version).put("message", c.message).put("createdAt", Json.iso(c.lastWhen)).put("authorId", account(c.lastBy)))
            .put("body", new JSONObject().put("storage", new JSONObject().put("representation", "storage").put("value", c.body)))
            .put("_links", new JSONObject().put("webui", js.webui(c)));
    }

    /** A user's account id (the user key), or null. */
    private Object account(String name) {
        Store.User u = name == null ? null : store.users.get(name);
        return u == null ? JSONObject.NULL : u.key;
    }

    /** api/v2/tasks (filtered by space-id, page-id, status, assigned-to) and api/v2/tasks/{id}: tasks of content the user sees. */
    private ConfluenceStandIn.Reply tasks(ConfluenceStandIn.Req r, List<String> t) {
        Map<String, String> by = Map.of("space-id", "spaceId", "page-id", "pageId", "status", "status", "assigned-to", "assignedTo");
        List<JSONObject> l = new ArrayList<>();
        for (Store.Task k : store.tasks) {
            Store.Content c = store.content.get(k.containerId());
            if (!site.live(c) || !r.js.canSee(c) || (t.size() == 1 && !t.get(0).equals(String.valueOf(k.id())))) continue;
            JSONObject o = new JSONObject().put("id", String.valueOf(k.id())).put("localId", String.valueOf(k.localId()))
                .put("spaceId", String.valueOf(store.spaces.get(c.spaceKey).id))
                .put("pageId", c.type.equals("page") ? String.valueOf(c.id) : JSONObject.NULL)
                .put("blogPostId", c.type.equals("blogpost") ? String.valueOf(c.id) : JSONObject.NULL)
                .put("status", k.complete() ? "complete" : "incomplete").put("createdBy", account(k.creator()))
                .put("assignedTo", account(k.assignee())).put("completedBy", account(k.completer()))
                .put("createdAt", Json.iso(k.created())).put("updatedAt", Json.iso(k.updated()))
                .put("dueAt", k.due() == null ? JSONObject.NULL : Json.iso(k.due())).put("completedAt", k.completed() == null ? JSONObject.NULL : Json.iso(k.completed()));
            boolean match = true;
            for (var f : by.entrySet()) if (r.p(f.getKey()) != null && !r.p(f.getKey()).equals(o.optString(f.getValue()))) match = false;
            if (match) l.add(o);
        }
        if (t.size() == 1) {
            if (l.isEmpty()) throw new ConfluenceStandIn.ApiError(404, "No task found with id: " + t.get(0));
            return ConfluenceStandIn.json(200, l.get(0));
        }
        if (!t.isEmpty()) return null;
        return ConfluenceStandIn.json(200, r.js.page(l, r.start(), r.limit(), o -> o, "/api/v2/tasks", r.keep()));
    }

    private Store.Group groupById(String id) {
        for (Store.Group g : store.groups.values()) if (g.id.equals(id)) return g;
        throw new ConfluenceStandIn.ApiError(404, "No group found with id : " + id);
    }

    /** Cloud pages by cursor: a next link carries an opaque cursor in place of its start. */
    ConfluenceStandIn.Reply cursorLinks(ConfluenceStandIn.Reply reply) {
        if (reply.body() == null || reply.body().length == 0 || reply.body()[0] != '{') return reply;
        JSONObject o = new JSONObject(new String(reply.body(), StandardCharsets.UTF_8));
        JSONObject links = o.optJSONObject("_links");
        String next = links == null ? null : links.optString("next", null);
        if (next == null || !next.contains("start=")) return reply;
        Map<String, List<String>> q = new LinkedHashMap<>();
        ConfluenceStandIn.parseForm(next.substring(next.indexOf('?') + 1), q);
        Map<String, String> kept = new LinkedHashMap<>();
        q.forEach((k, v) -> { if (!k.equals("start") && !k.equals("cursor")) kept.put(k, v.get(0)); });
        kept.put("cursor", Base64.getUrlEncoder().withoutPadding().encodeToString(q.get("start").get(0).getBytes(StandardCharsets.UTF_8)));
        kept.put("next", "true");
        links.put("next", new Json(store, site.url(), null).query("/wiki" + next.substring(0, next.indexOf('?')), kept));
        return ConfluenceStandIn.json(reply.status(), o);
    }
}
