/*
 * The cloud role of the Confluence stand-in (started with the argument "cloud"): it stands in for a
 * Confluence Cloud site and for the Atlassian API gateway in front of it. It is NOT either of them.
 * The site answers the deployment probe and /_edge/tenant_info; the gateway answers
 * /ex/confluence/{cloudId}[/wiki]/rest/api/... and .../api/v2/... from the same Store through the
 * server role's handlers, with the cloud-only paths here and cursor links for paging.
 */
package standin;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.*;

final class CloudSite {

    private final ConfluenceStandIn site;
    private final Store store;
    /** The site's cloud id, the same on every start. */
    final String cloudId = UUID.nameUUIDFromBytes("confluence-standin-cloud".getBytes(StandardCharsets.UTF_8)).toString();

    CloudSite(ConfluenceStandIn site, Store store) { this.site = site; this.store = store; }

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
        boolean read = r.method.matches("GET|HEAD");
        if (!read) return null;
        if (s.size() == 5 && s.get(0).equals("api") && s.get(1).equals("v2") && s.get(2).equals("spaces") && s.get(4).equals("permissions")) {
            Store.Space sp = null;
            for (Store.Space x : store.spaces.values()) if (String.valueOf(x.id).equals(s.get(3))) sp = x;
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
