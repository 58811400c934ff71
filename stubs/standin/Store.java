package standin;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.*;

/** In-memory data of the Confluence stand-in, with a deterministic seed. All access is synchronized on the store. */
public final class Store {

    public static final class User {
        public String name, key, display, password, email;
        public boolean enabled = true;
    }

    public static final class Group {
        public String name, id;
        public final Set<String> members = new LinkedHashSet<>();
    }

    public static final class Space {
        public long id, homepageId, created;
        public String key, name, description = "", type = "global", status = "current", creator = "admin";
    }

    /** One space permission grant: operation key + target (e.g. read/space, create/page) held by a user or a group. */
    public static final class Perm {
        public long id;
        public String space, operation, target, subjectType, subject;
    }

    public static final class Content {
        public long id, created, lastWhen;
        public String type, status = "current", title, spaceKey, body = "", creator, lastBy, message = "";
        public Long parentId;     // parent page (pages) or parent comment (replies)
        public Long containerId;  // page/blogpost holding a comment or attachment
        public int version = 1;
        public String location = "footer";              // comments
        public String mediaType, comment = "";          // attachments
        public final List<byte[]> data = new ArrayList<>(); // attachment bytes per version (index = version - 1)
        public final List<String> labels = new ArrayList<>();
        public final List<String> contributors = new ArrayList<>();
        public final Set<String> readUsers = new LinkedHashSet<>(), readGroups = new LinkedHashSet<>();
        public final Set<String> updateUsers = new LinkedHashSet<>(), updateGroups = new LinkedHashSet<>();

        public byte[] bytes() { return data.isEmpty() ? new byte[0] : data.get(data.size() - 1); }
    }

    public static final class Audit {
        public String author, remoteAddress, summary, category, objectName, objectType;
        public long creationDate;
        public boolean sysAdmin;
        public final List<String[]> changedValues = new ArrayList<>();     // {name, oldValue, newValue}
        public final List<String[]> associatedObjects = new ArrayList<>(); // {name, objectType}
    }

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Group> groups = new LinkedHashMap<>();
    final Map<String, Space> spaces = new LinkedHashMap<>();
    final List<Perm> perms = new ArrayList<>();
    final Map<Long, Content> content = new LinkedHashMap<>();
    final List<Audit> audits = new ArrayList<>();
    /** A task of a page or blog post (cloud role only); the dates are epoch millis, absent ones null. */
    public record Task(long id, long localId, long containerId, boolean complete, String creator, String assignee, String completer,
                       long created, long updated, Long due, Long completed) {}

    /** One recorded view of a content by a user (cloud role only: the analytics count these). */
    public record View(long contentId, String user, long when) {}

    final List<Task> tasks = new ArrayList<>();
    final List<View> views = new ArrayList<>();
    boolean recordViews; // set by the cloud role
    final Map<String, Long> labelIds = new LinkedHashMap<>();
    final Map<String, String> sessions = new HashMap<>();
    final Map<String, String[]> longTasks = new LinkedHashMap<>(); // id -> {name, spaceKey}
    final List<String> requests = new ArrayList<>();
    long nextContentId = 65537, nextSpaceId = 98305, nextPermId = 1, nextLabelId = 1001, nextTask = 1;
    int loginCount;
    String version = "8.5.4";
    boolean anonymousAccess = true;
    int maxLimit = 200;

    Store() { seed(); }

    // ---- public accessors for tests ----
    public synchronized int loginCount() { return loginCount; }
    public synchronized void setVersion(String v) { version = v; }
    public synchronized String version() { return version; }
    public synchronized void setAnonymousAccess(boolean on) { anonymousAccess = on; }
    public synchronized void setMaxLimit(int max) { maxLimit = max; }
    public synchronized int requestCount(String pathPrefix) {
        int n = 0;
        for (String p : requests) if (p.startsWith(pathPrefix)) n++;
        return n;
    }
    /** The last request whose path (and decoded query) starts with the prefix, or null. */
    public synchronized String lastRequest(String pathPrefix) {
        for (int i = requests.size() - 1; i >= 0; i--) if (requests.get(i).startsWith(pathPrefix)) return requests.get(i);
        return null;
    }
    public synchronized User user(String name) { return users.get(name); }
    public synchronized Group group(String name) { return groups.get(name); }
    public synchronized Space space(String key) { return spaces.get(key); }
    public synchronized Content content(long id) { return content.get(id); }
    public synchronized List<Content> contents() { return new ArrayList<>(content.values()); }

    // ---- helpers ----
    static long t(int y, int mo, int d, int h, int mi) {
        return LocalDateTime.of(y, mo, d, h, mi).toInstant(ZoneOffset.UTC).toEpochMilli();
    }

    static String md5(String s) {
        try {
            byte[] b = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte x : b) sb.append(String.format("%02x", x));
            return sb.toString();
        } catch (Exception e) { throw new IllegalStateException(e); }
    }

    User userByKey(String key) {
        for (User u : users.values()) if (u.key.equals(key)) return u;
        return null;
    }

    Set<String> groupsOf(String user) {
        Set<String> s = new LinkedHashSet<>();
        for (Group g : groups.values()) if (g.members.contains(user)) s.add(g.name);
        return s;
    }

    boolean isAdmin(User u) { return u != null && groupsOf(u.name).contains("confluence-administrators"); }

    long labelId(String name) { return labelIds.computeIfAbsent(name, n -> nextLabelId++); }

    private boolean allowed(Set<String> us, Set<String> gs, User u) {
        if (us.isEmpty() && gs.isEmpty()) return true;
        if (u == null) return false;
        if (us.contains(u.name)) return true;
        for (String g : groupsOf(u.name)) if (gs.contains(g)) return true;
        return false;
    }

    /** Page ancestors, root first (pages), or parent comments, root first (comments). */
    List<Content> ancestors(Content c) {
        LinkedList<Content> l = new LinkedList<>();
        Long p = c.parentId;
        while (p != null && content.containsKey(p)) { Content a = content.get(p); l.addFirst(a); p = a.parentId; }
        return l;
    }

    /** Read restrictions of the content, its ancestors and (for comments/attachments) its container chain. */
    List<Content> restrictionChain(Content c) {
        List<Content> chain = new ArrayList<>();
        Content x = c;
        while (x != null) {
            chain.add(x);
            List<Content> anc = ancestors(x);
            Collections.reverse(anc);
            chain.addAll(anc);
            x = x.containerId == null ? null : content.get(x.containerId);
        }
        return chain;
    }

    boolean canView(Content c, User u) {
        if (c == null || !spaces.containsKey(c.spaceKey)) return false;
        for (Content x : restrictionChain(c)) if (!allowed(x.readUsers, x.readGroups, u)) return false;
        return true;
    }

    boolean canEdit(Content c, User u) {
        if (!canView(c, u)) return false;
        Content target = c.containerId != null && c.type.equals("attachment") ? content.get(c.containerId) : c;
        return allowed(target.updateUsers, target.updateGroups, u);
    }

    boolean hasSpacePerm(User u, String spaceKey, String op, String target) {
        if (u == null) return false;
        if (isAdmin(u)) return true;
        Set<String> gs = groupsOf(u.name);
        for (Perm p : perms)
            if (p.space.equals(spaceKey) && p.operation.equals(op) && p.target.equals(target)
                && (p.subjectType.equals("user") ? p.subject.equals(u.name) : gs.contains(p.subject))) return true;
        return false;
    }

    List<Content> children(long id, String type) {
        List<Content> l = new ArrayList<>();
        for (Content c : content.values()) {
            if (!c.type.equals(type) || !c.status.equals("current")) continue;
            if (type.equals("page") ? Objects.equals(c.parentId, id) : Objects.equals(c.containerId, id)) l.add(c);
        }
        return l;
    }

    Content addContent(String type, String space, String title, Long parent, Long container, String creator, long created, String body) {
        Content c = new Content();
        c.id = nextContentId++;
        c.type = type; c.spaceKey = space; c.title = title; c.parentId = parent; c.containerId = container;
        c.creator = creator; c.created = created; c.lastBy = creator; c.lastWhen = created; c.body = body;
        c.contributors.add(creator);
        content.put(c.id, c);
        return c;
    }

    void edit(Content c, String by, long when, String message) {
        c.version++; c.lastBy = by; c.lastWhen = when; c.message = message;
        if (!c.contributors.contains(by)) c.contributors.add(by);
    }

    Space addSpace(String key, String name, String description, String status, String creator, long created) {
        Space s = new Space();
        s.id = nextSpaceId++; s.key = key; s.name = name; s.description = description; s.status = status;
        s.creator = creator; s.created = created;
        spaces.put(key, s);
        Content home = addContent("page", key, name + " Home", null, null, creator, created,
            "<p>Welcome to the " + name + " space.</p>");
        s.homepageId = home.id;
        return s;
    }

    void grant(String space, String op, String target, String subjectType, String subject) {
        Perm p = new Perm();
        p.id = nextPermId++; p.space = space; p.operation = op; p.target = target; p.subjectType = subjectType; p.subject = subject;
        perms.add(p);
    }

    void grantDefaults(String space, boolean writable, String creator) {
        String[][] ops = {{"read", "space"}, {"create", "page"}, {"create", "blogpost"}, {"create", "comment"},
            {"create", "attachment"}, {"delete", "page"}, {"export", "space"}, {"administer", "space"}};
        for (String[] o : ops) grant(space, o[0], o[1], "group", "confluence-administrators");
        grant(space, "read", "space", "group", "confluence-users");
        if (writable) for (int i = 1; i <= 4; i++) grant(space, ops[i][0], ops[i][1], "group", "confluence-users");
        if (creator != null && !creator.equals("admin")) grant(space, "administer", "space", "user", creator);
    }

    Audit audit(String author, long when, String summary, String category, boolean sys, String objName, String objType) {
        Audit a = new Audit();
        a.author = author; a.creationDate = when; a.summary = summary; a.category = category; a.sysAdmin = sys;
        // Every audit record starts with the loopback address, whatever the caller's address;
        // Confluence records the address the request came from. The seed overwrites the address
        // afterwards.
        a.objectName = objName; a.objectType = objType; a.remoteAddress = "127.0.0.1";
        audits.add(a);
        return a;
    }

    // ---- seed ----
    private void seed() {
        String[][] us = {{"admin", "Administrator", "admin"}, {"alice", "Alice Able", "alice"},
            {"bob", "Bob Baker", "bob"}, {"carol", "Carol Clark", "carol"}};
        for (String[] x : us) {
            User u = new User();
            u.name = x[0]; u.display = x[1]; u.password = x[2]; u.email = x[0] + "@example.com";
            // User keys here are an MD5 of a fixed prefix and the name, so the same name always
            // gets the same key; Confluence assigns its own user keys instead of deriving them
            // from the name.
            u.key = md5("userkey:" + x[0]);
            u.enabled = !x[0].equals("carol");
            users.put(u.name, u);
        }
        addGroup("confluence-administrators", "admin");
        addGroup("confluence-users", "admin", "alice", "bob", "carol");
        addGroup("developers", "alice", "bob");
        String[] who = {"admin", "alice", "bob", "carol"};
        String[] topics = {"alpha", "beta", "gamma", "delta", "epsilon"};

        // DEV
        Space dev = addSpace("DEV", "Development", "Space of the development team.", "current", "admin", t(2023, 1, 2, 9, 0));
        grantDefaults("DEV", true, null);
        grant("DEV", "delete", "page", "group", "developers");
        grant("DEV", "export", "space", "group", "developers");
        grant("DEV", "administer", "space", "user", "alice");
        long home = dev.homepageId;
        content.get(home).labels.add("home");
        Content rel = addContent("page", "DEV", "Release Notes", home, null, "alice", t(2023, 2, 1, 10, 0),
            "<p>Release notes of all versions.</p><p>Version 1.0 shipped.</p>");
        rel.labels.add("release");
        edit(rel, "bob", t(2023, 6, 1, 11, 30), "Added 1.1");
        edit(rel, "alice", t(2024, 3, 4, 15, 45), "Added 2.0");
        Content des = addContent("page", "DEV", "Design Overview", home, null, "bob", t(2023, 3, 15, 14, 0),
            "<p>The design of the system: modules, storage and the API.</p>");
        des.labels.add("design"); des.labels.add("architecture");
        des.updateUsers.add("alice"); des.updateGroups.add("confluence-administrators");
        edit(des, "alice", t(2023, 4, 2, 8, 15), "Storage section");
        Content meet = addContent("page", "DEV", "Meeting notes 2024-01", des.id, null, "alice", t(2024, 1, 15, 16, 0),
            "<p>Attendees: <ac:link><ri:user ri:userkey=\"" + users.get("bob").key + "\" /></ac:link>, alice.</p><p>Decisions: adopt beta.</p>");
        meet.labels.add("meeting-notes");
        Map<Integer, Content> pages = new HashMap<>();
        for (int i = 1; i <= 230; i++) {
            int m = i % 20;
            Long parent = home;
            if (m == 2 || m == 3 || m == 4) parent = pages.get(i - 1).id;
            else if (m == 10) parent = rel.id;
            String title = String.format("Page %03d", i);
            long created = t(2023, 1, 3, 8, 0) + i * 3L * 86400000L + (i * 37L % 600) * 60000L;
            String body = "<p>This is " + title + " in the Development space.</p><p>Topic: " + topics[i % 5] + ".</p>";
            if (i % 25 == 0) body += "<p>Ask <ac:link><ri:user ri:userkey=\"" + users.get(who[1 + i % 3]).key + "\" /></ac:link> for help.</p>";
            Content c = addContent("page", "DEV", title, parent, null, who[i % 4], created, body);
            for (int k = 1; k <= i % 4; k++)
                edit(c, who[(i + k) % 4], created + k * (2L * 86400000L + i * 3600000L % 86400000L), "Edit " + k);
            if (i % 3 == 0) c.labels.add("howto");
            if (i % 7 == 0) c.labels.add("design");
            if (i % 10 == 0) c.labels.add("release");
            pages.put(i, c);
        }
        pages.get(5).readUsers.add("alice"); pages.get(5).readUsers.add("admin");
        pages.get(21).readGroups.add("developers"); pages.get(21).readGroups.add("confluence-administrators");
        pages.get(100).readUsers.add("bob"); pages.get(100).readGroups.add("confluence-administrators");
        pages.get(100).updateUsers.add("bob"); pages.get(100).updateGroups.add("confluence-administrators");
        List<Content> devBlogs = new ArrayList<>();
        for (int i = 1; i <= 12; i++) {
            Content b = addContent("blogpost", "DEV", String.format("Sprint Review %02d", i), null, null, who[i % 3],
                t(2023, 1, 20, 17, 0) + (i - 1) * 61L * 86400000L, "<p>Sprint " + i + " review: we finished the " + topics[i % 5] + " work.</p>");
            b.labels.add("news");
            if (i % 4 == 0) b.labels.add("release");
            if (i % 3 == 0) edit(b, "admin", b.created + 86400000L, "Typo");
            devBlogs.add(b);
        }

        // OPS
        Space ops = addSpace("OPS", "Operations", "Runbooks and operations notes.", "current", "admin", t(2023, 1, 10, 9, 0));
        grantDefaults("OPS", true, null);
        grant("OPS", "administer", "space", "user", "bob");
        Map<Integer, Content> runbooks = new HashMap<>();
        for (int i = 1; i <= 20; i++) {
            Long parent = i % 5 == 0 ? runbooks.get(i - 1).id : ops.homepageId;
            Content c = addContent("page", "OPS", String.format("Runbook %02d", i), parent, null, who[1 + i % 2],
                t(2023, 2, 1, 7, 30) + i * 29L * 86400000L, "<p>Runbook " + i + ": restart the " + topics[i % 5] + " service.</p>");
            c.labels.add("runbook");
            if (i % 2 == 0) c.labels.add("howto");
            if (i % 3 == 0) edit(c, "bob", c.created + 5L * 86400000L, "Checked");
            runbooks.put(i, c);
        }
        runbooks.get(3).readGroups.add("confluence-administrators");
        List<Content> opsBlogs = new ArrayList<>();
        for (int i = 1; i <= 3; i++)
            opsBlogs.add(addContent("blogpost", "OPS", "Ops Update " + i, null, null, "bob", t(2023, 4 * i, 5, 12, 0),
                "<p>Operations update " + i + ".</p>"));

        // ARC
        Space arc = addSpace("ARC", "Archive", "Archived material.", "archived", "admin", t(2023, 1, 15, 9, 0));
        grantDefaults("ARC", false, null);
        for (int i = 1; i <= 5; i++) {
            Content c = addContent("page", "ARC", "Old Page " + i, arc.homepageId, null, "admin",
                t(2023, 1, 16, 10, 0) + i * 86400000L, "<p>Old archived page " + i + ".</p>");
            c.labels.add("archive");
        }

        // comments: pages 001, 009, 017, ... (i % 8 == 1) plus Release Notes, and the first four DEV blog posts
        List<Content> commented = new ArrayList<>();
        commented.add(rel);
        for (int i = 1; i <= 230; i++) if (i % 8 == 1) commented.add(pages.get(i));
        commented.addAll(devBlogs.subList(0, 4));
        int n = 0;
        for (Content target : commented) {
            n++;
            int count = 1 + n % 2;
            Content first = null;
            for (int k = 1; k <= count; k++) {
                String by = who[(n + k) % 3];
                Content cm = addContent("comment", target.spaceKey, "Re: " + target.title, null, target.id, by,
                    target.created + (k * 2L + 1) * 3600000L, "<p>Comment " + k + " on " + target.title + " by " + by + ".</p>");
                if (first == null) first = cm;
            }
            if (n % 3 == 0) {
                String by = who[n % 3];
                Content reply = addContent("comment", target.spaceKey, "Re: " + target.title, first.id, target.id, by,
                    first.created + 86400000L, "<p>Reply to comment " + first.id + " by " + by + ".</p>");
                if (n % 6 == 0) addContent("comment", target.spaceKey, "Re: " + target.title, reply.id, target.id, "admin",
                    reply.created + 3600000L, "<p>Second-level reply by admin.</p>");
            }
        }

        // attachments
        Object[][] atts = {
            {rel, "release-notes.pdf", "application/pdf", "Release notes as PDF"},
            {des, "architecture.png", "image/png", "Architecture diagram"},
            {des, "diagram.svg", "image/svg+xml", "Vector diagram"},
            {content.get(home), "logo.png", "image/png", "Team logo"},
            {pages.get(1), "data.csv", "text/csv", "Sample data"},
            {pages.get(2), "readme.txt", "text/plain", ""},
            {meet, "minutes.docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document", "Minutes"},
            {pages.get(50), "report.xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", "Quarterly report"},
            {runbooks.get(1), "runbook.txt", "text/plain", "Plain runbook"},
            {runbooks.get(1), "config.json", "application/json", "Service configuration"},
        };
        int a = 0;
        for (Object[] x : atts) {
            a++;
            Content page = (Content) x[0];
            Content at = addContent("attachment", page.spaceKey, (String) x[1], null, page.id, page.creator,
                page.created + a * 60000L, "");
            at.mediaType = (String) x[2]; at.comment = (String) x[3];
            at.data.add(sampleBytes((String) x[1], at.mediaType, 1));
            if (a % 4 == 0) {
                edit(at, "admin", at.created + 86400000L, "");
                at.data.add(sampleBytes((String) x[1], at.mediaType, 2));
            }
        }

        // audit records, newest last
        long base = t(2023, 1, 5, 9, 0);
        String[] names = {"alice", "bob", "carol"};
        for (int i = 0; i < 30; i++) {
            long when = base + i * 24L * 86400000L + (i * 7L % 24) * 3600000L;
            String u = names[i % 3];
            Audit r;
            switch (i % 10) {
                case 0 -> { r = audit("admin", when, "User created", "Users and groups", false, u, "User");
                            r.changedValues.add(new String[]{"Full name", "", users.get(u).display});
                            r.changedValues.add(new String[]{"Email", "", users.get(u).email}); }
                case 1 -> { r = audit("admin", when, "User added to group", "Users and groups", false, u, "User");
                            r.associatedObjects.add(new String[]{"developers", "Group"}); }
                case 2 -> r = audit("admin", when, "Space created", "Spaces", false, new String[]{"Development", "Operations", "Archive"}[i / 10], "Space");
                case 3 -> { r = audit("admin", when, "Space permission added", "Permissions", false, "Development", "Space");
                            r.changedValues.add(new String[]{"Permission", "", "VIEWSPACE"});
                            r.associatedObjects.add(new String[]{u, "User"}); }
                case 4 -> { r = audit(u, when, "Page restriction added", "Permissions", false, String.format("Page %03d", 5 + i), "Page");
                            r.changedValues.add(new String[]{"View restriction", "", u}); }
                case 5 -> { r = audit("admin", when, "Global permission granted", "Permissions", true, "confluence-users", "Group");
                            r.changedValues.add(new String[]{"Permission", "", "USECONFLUENCE"}); }
                case 6 -> r = audit("admin", when, "Group created", "Users and groups", false, "team-" + (i / 10 + 1), "Group");
                case 7 -> { r = audit("admin", when, "Audit log retention period changed", "Auditing", true, "Audit log", "Auditing");
                            r.changedValues.add(new String[]{"Retention period", (i / 10 + 3) + " years", (i / 10 + 4) + " years"}); }
                case 8 -> { r = audit(u, when, "User details changed", "Users and groups", false, u, "User");
                            r.changedValues.add(new String[]{"Full name", u, users.get(u).display}); }
                default -> { r = audit("admin", when, "Site title changed", "Global configuration", true, "Confluence", "Site");
                            r.changedValues.add(new String[]{"Site title", "Wiki " + (i / 10), "Wiki " + (i / 10 + 1)}); }
            }
            r.remoteAddress = "192.168.0." + (10 + i % 5);
        }
    }

    private void addGroup(String name, String... members) {
        Group g = new Group();
        g.name = name; g.id = UUID.nameUUIDFromBytes(("group:" + name).getBytes(StandardCharsets.UTF_8)).toString();
        g.members.addAll(Arrays.asList(members));
        groups.put(name, g);
    }

    Group newGroup(String name) { addGroup(name); return groups.get(name); }

    static byte[] sampleBytes(String name, String mediaType, int version) {
        if (mediaType.startsWith("text/") || mediaType.endsWith("json") || mediaType.endsWith("xml")) {
            StringBuilder sb = new StringBuilder();
            if (name.endsWith(".csv")) { sb.append("id,name,value\n"); for (int i = 1; i <= 5 * version; i++) sb.append(i).append(",item").append(i).append(',').append(i * 10).append('\n'); }
            else if (name.endsWith(".json")) sb.append("{\"service\":\"api\",\"replicas\":").append(version + 1).append("}\n");
            else if (name.endsWith(".svg")) sb.append("<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"10\" height=\"10\"><rect width=\"").append(version * 5).append("\" height=\"5\"/></svg>\n");
            else sb.append(name).append(" version ").append(version).append('\n').append("Line two of ").append(name).append('\n');
            return sb.toString().getBytes(StandardCharsets.UTF_8);
        }
        int len = 64 + name.length() * 16 + version * 8;
        byte[] b = new byte[len];
        // Attachments whose media type is not text, JSON or XML get a computed byte pattern that
        // is not a valid file of that type, for example not a real PDF or PNG; Confluence stores
        // the bytes that were uploaded.
        for (int i = 0; i < len; i++) b[i] = (byte) ((i * 31 + name.length() + version) & 0xff);
        return b;
    }
}
