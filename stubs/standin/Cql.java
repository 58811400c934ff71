/*
 * Parses a query string once into a tree of predicates over Store.Content, Store.Space and
 * Store.User items. It also records the ORDER BY fields and whether spaces or users were asked
 * for. Callers then filter items with where.test and order them with sort.
 */
package standin;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.*;

/** A small CQL subset: parse once, then test items (Store.Content, Store.Space, Store.User) and sort them. */
final class Cql {

    static final class ParseError extends RuntimeException {
        ParseError(String m) { super(m); }
    }

    interface Node { boolean test(Object item); }

    record Order(String field, boolean desc) {}

    private static final Set<String> FIELDS = Set.of("type", "space", "space.key", "space.title", "title", "text", "id",
        "content", "parent", "ancestor", "creator", "contributor", "label", "created", "lastmodified", "mention",
        "user", "user.fullname");
    private static final Set<String> NUMERIC = Set.of("id", "content", "parent", "ancestor");
    private static final Set<String> DATES = Set.of("created", "lastmodified");
    private static final Set<String> ORDER_FIELDS = Set.of("title", "created", "lastmodified", "id", "space", "type");

    final Node where;
    final List<Order> order = new ArrayList<>();
    boolean wantsSpaces, wantsUsers;

    private final Store st;
    private final String currentUser;
    private final List<String> toks = new ArrayList<>();
    private final List<Boolean> quoted = new ArrayList<>();
    private int pos;

    Cql(String q, Store st, String currentUser) {
        this.st = st;
        this.currentUser = currentUser;
        tokenize(q == null ? "" : q);
        if (toks.isEmpty()) throw new ParseError("empty query");
        where = or();
        if (kw("order")) {
            pos++;
            if (!kw("by")) throw new ParseError("expected BY after ORDER");
            pos++;
            do {
                String f = next("field name").toLowerCase(Locale.ROOT);
                if (!ORDER_FIELDS.contains(f)) throw new ParseError("cannot order by " + f);
                boolean desc = false;
                if (kw("asc")) pos++;
                else if (kw("desc")) { pos++; desc = true; }
                order.add(new Order(f, desc));
            } while (sym(",") && ++pos > 0);
        }
        if (pos < toks.size()) throw new ParseError("unexpected '" + toks.get(pos) + "'");
    }

    // ---------------- tokenizer ----------------
    private void tokenize(String s) {
        int i = 0;
        while (i < s.length()) {
            char c = s.charAt(i);
            if (Character.isWhitespace(c)) { i++; continue; }
            if (c == '"' || c == '\'') {
                StringBuilder sb = new StringBuilder();
                int j = i + 1;
                while (j < s.length() && s.charAt(j) != c) {
                    if (s.charAt(j) == '\\' && j + 1 < s.length()) j++;
                    sb.append(s.charAt(j++));
                }
                if (j >= s.length()) throw new ParseError("unterminated string");
                add(sb.toString(), true);
                i = j + 1;
            } else if ("(),".indexOf(c) >= 0) { add(String.valueOf(c), false); i++; }
            else if (c == '!' || c == '<' || c == '>') {
                if (i + 1 < s.length() && (s.charAt(i + 1) == '=' || (c == '!' && s.charAt(i + 1) == '~'))) { add(s.substring(i, i + 2), false); i += 2; }
                else if (c == '!') throw new ParseError("unexpected '!'");
                else { add(String.valueOf(c), false); i++; }
            } else if (c == '=' || c == '~') { add(String.valueOf(c), false); i++; }
            else {
                int j = i;
                while (j < s.length() && !Character.isWhitespace(s.charAt(j)) && "()=!~<>,\"'".indexOf(s.charAt(j)) < 0) j++;
                add(s.substring(i, j), false);
                i = j;
            }
        }
    }

    private void add(String t, boolean q) { toks.add(t); quoted.add(q); }
    private boolean kw(String k) { return pos < toks.size() && !quoted.get(pos) && toks.get(pos).equalsIgnoreCase(k); }
    private boolean sym(String k) { return pos < toks.size() && !quoted.get(pos) && toks.get(pos).equals(k); }
    private String next(String what) {
        if (pos >= toks.size()) throw new ParseError("expected " + what + " at end of query");
        return toks.get(pos++);
    }

    // ---------------- parser ----------------
    private Node or() {
        Node l = and();
        while (kw("or")) { pos++; Node a = l, b = and(); l = x -> a.test(x) || b.test(x); }
        return l;
    }

    private Node and() {
        Node l = not();
        while (kw("and")) { pos++; Node a = l, b = not(); l = x -> a.test(x) && b.test(x); }
        return l;
    }

    private Node not() {
        if (kw("not")) { pos++; Node n = not(); return x -> !n.test(x); }
        if (sym("(")) {
            pos++;
            Node n = or();
            if (!sym(")")) throw new ParseError("expected ')'");
            pos++;
            return n;
        }
        return clause();
    }

    private Node clause() {
        if (pos < toks.size() && quoted.get(pos)) throw new ParseError("expected a field name but found \"" + toks.get(pos) + "\"");
        String field = next("field name").toLowerCase(Locale.ROOT);
        if (!FIELDS.contains(field)) throw new ParseError("no field exists with name '" + field + "'");
        String op;
        if (kw("not")) { pos++; if (!kw("in")) throw new ParseError("expected IN after NOT"); pos++; op = "not in"; }
        else if (kw("in")) { pos++; op = "in"; }
        else {
            op = next("operator");
            if (!Set.of("=", "!=", "~", "!~", "<", "<=", ">", ">=").contains(op)) throw new ParseError("unknown operator '" + op + "'");
        }
        List<String> vals = new ArrayList<>();
        if (op.endsWith("in")) {
            if (!sym("(")) throw new ParseError("expected '(' after IN");
            pos++;
            do { vals.add(value()); } while (sym(",") && ++pos > 0);
            if (!sym(")")) throw new ParseError("expected ')' closing the IN list");
            pos++;
        } else vals.add(value());
        if (field.equals("type")) for (String v : vals) {
            if (v == null) continue;
            String t = v.toLowerCase(Locale.ROOT);
            if (!Set.of("page", "blogpost", "comment", "attachment", "whiteboard", "space", "user").contains(t)) throw new ParseError("unknown type '" + v + "'");
            if (!op.startsWith("!") && !op.equals("not in")) { if (t.equals("space")) wantsSpaces = true; if (t.equals("user")) wantsUsers = true; }
        }
        if (field.startsWith("user")) wantsUsers = true;
        if (DATES.contains(field)) for (String v : vals) if (v != null) dateRange(v);
        if (NUMERIC.contains(field) && !op.contains("~")) for (String v : vals)
            if (v != null && !v.matches("-?\\d+")) throw new ParseError("'" + v + "' is not a number for field " + field);
        final String f = field, o = op;
        return x -> eval(f, o, vals, values(x, f));
    }

    /** A value: quoted string, bare word, NULL/EMPTY (returned as null), or currentUser() / now("...") functions. */
    private String value() {
        boolean q = pos < toks.size() && quoted.get(pos);
        String v = next("value");
        if (!q && "(),".contains(v) && v.length() == 1) throw new ParseError("expected a value but found '" + v + "'");
        if (q) return v;
        if (v.equalsIgnoreCase("null") || v.equalsIgnoreCase("empty")) return null;
        if (sym("(")) {
            pos++;
            String arg = sym(")") ? null : next("function argument");
            if (!sym(")")) throw new ParseError("expected ')' after function argument");
            pos++;
            if (v.equalsIgnoreCase("currentUser")) {
                if (currentUser == null) throw new ParseError("currentUser() needs an authenticated user");
                return currentUser;
            }
            if (v.equalsIgnoreCase("now")) return DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm").format(
                LocalDateTime.now(ZoneOffset.UTC).plusMinutes(offsetMinutes(arg)));
            throw new ParseError("unknown function " + v + "()");
        }
        return v;
    }

    private static long offsetMinutes(String a) {
        if (a == null || a.isBlank()) return 0;
        var m = java.util.regex.Pattern.compile("([+-]?\\d+)([mhdwy])").matcher(a.trim());
        if (!m.matches()) throw new ParseError("bad time offset '" + a + "'");
        long n = Long.parseLong(m.group(1));
        return n * switch (m.group(2)) { case "m" -> 1L; case "h" -> 60L; case "d" -> 1440L; case "w" -> 10080L; default -> 525600L; };
    }

    /** [from, to) epoch millis for a date value. */
    static long[] dateRange(String v) {
        String s = v.trim().replace('/', '-');
        try {
            if (s.matches("\\d{4}-\\d{1,2}-\\d{1,2}")) {
                LocalDate d = LocalDate.parse(s, DateTimeFormatter.ofPattern("yyyy-M-d"));
                long a = d.atStartOfDay().toInstant(ZoneOffset.UTC).toEpochMilli();
                return new long[]{a, a + 86400000L};
            }
            if (s.matches("\\d{4}-\\d{1,2}-\\d{1,2} \\d{1,2}:\\d{2}")) {
                long a = LocalDateTime.parse(s, DateTimeFormatter.ofPattern("yyyy-M-d H:mm")).toInstant(ZoneOffset.UTC).toEpochMilli();
                return new long[]{a, a + 60000L};
            }
        } catch (Exception e) { /* fall through */ }
        throw new ParseError("'" + v + "' is not a valid date (use yyyy-MM-dd, yyyy-MM-dd HH:mm or yyyy/MM/dd HH:mm)");
    }

    // ---------------- evaluation ----------------
    private static boolean eval(String field, String op, List<String> vals, List<String> have) {
        switch (op) {
            case "in": for (String v : vals) if (eq(field, have, v)) return true; return false;
            case "not in": for (String v : vals) if (eq(field, have, v)) return false; return true;
            case "=": return eq(field, have, vals.get(0));
            case "!=": return !eq(field, have, vals.get(0));
            case "~": return like(field, have, vals.get(0));
            case "!~": return !like(field, have, vals.get(0));
            default:
                String v = vals.get(0);
                if (v == null) return false;
                for (String h : have) if (cmp(field, op, h, v)) return true;
                return false;
        }
    }

    private static boolean eq(String field, List<String> have, String v) {
        if (v == null) return have.isEmpty();
        for (String h : have) {
            if (DATES.contains(field)) { long[] r = dateRange(v); long t = Long.parseLong(h); if (t >= r[0] && t < r[1]) return true; }
            else if (h.equalsIgnoreCase(v)) return true;
        }
        return false;
    }

    private static boolean like(String field, List<String> have, String v) {
        if (v == null) return have.isEmpty();
        if (DATES.contains(field)) return eq(field, have, v);
        String p = v.toLowerCase(Locale.ROOT);
        boolean prefix = p.endsWith("*");
        if (prefix) p = p.substring(0, p.length() - 1).trim();
        for (String h0 : have) {
            String h = h0.toLowerCase(Locale.ROOT);
            // A plain ~ matches any substring of the lowercased value, so title ~ "port" also hits
            // "report". Confluence CQL runs a word-based full-text search here instead.
            if (!prefix) { if (h.contains(p)) return true; continue; }
            for (int i = h.indexOf(p); i >= 0; i = h.indexOf(p, i + 1))
                if (i == 0 || !Character.isLetterOrDigit(h.charAt(i - 1))) return true;
        }
        return false;
    }

    private static boolean cmp(String field, String op, String h, String v) {
        int c;
        if (DATES.contains(field)) {
            long t = Long.parseLong(h);
            long[] r = dateRange(v);
            return switch (op) { case "<" -> t < r[0]; case "<=" -> t < r[1]; case ">" -> t >= r[1]; default -> t >= r[0]; };
        }
        if (NUMERIC.contains(field)) c = Long.compare(Long.parseLong(h), Long.parseLong(v));
        else c = h.compareToIgnoreCase(v);
        return switch (op) { case "<" -> c < 0; case "<=" -> c <= 0; case ">" -> c > 0; default -> c >= 0; };
    }

    /** Field values of an item as strings (dates as epoch millis, users as username and userKey). */
    List<String> values(Object x, String f) {
        List<String> l = new ArrayList<>();
        if (x instanceof Store.Content c) {
            Store.Space s = st.spaces.get(c.spaceKey);
            switch (f) {
                case "type" -> l.add(c.type);
                case "space", "space.key" -> l.add(c.spaceKey);
                case "space.title" -> { if (s != null) l.add(s.name); }
                case "title" -> l.add(c.title);
                case "text" -> l.add(c.title + " " + plain(c.body) + (c.comment == null ? "" : " " + c.comment));
                case "id" -> l.add(String.valueOf(c.id));
                case "content" -> { if (c.containerId != null) l.add(String.valueOf(c.containerId)); }
                case "parent" -> { if (c.parentId != null) l.add(String.valueOf(c.parentId)); }
                case "ancestor" -> { for (Store.Content a : st.ancestors(c)) l.add(String.valueOf(a.id)); }
                case "creator" -> addUser(l, c.creator);
                case "contributor" -> { for (String u : c.contributors) addUser(l, u); }
                case "label" -> { for (String lb : c.labels) { l.add(lb); l.add("global:" + lb); } }
                case "created" -> l.add(String.valueOf(c.created));
                case "lastmodified" -> l.add(String.valueOf(c.lastWhen));
                case "mention" -> { for (Store.User u : st.users.values())
                    if (c.body.contains("\"" + u.key + "\"") || c.body.contains("ri:username=\"" + u.name + "\"")) addUser(l, u.name); }
                default -> { }
            }
        } else if (x instanceof Store.Space s) {
            switch (f) {
                case "type" -> l.add("space");
                case "space", "space.key" -> l.add(s.key);
                case "space.title", "title" -> l.add(s.name);
                case "text" -> l.add(s.name + " " + s.description);
                case "id" -> l.add(String.valueOf(s.id));
                case "creator" -> addUser(l, s.creator);
                case "created", "lastmodified" -> l.add(String.valueOf(s.created));
                default -> { }
            }
        } else if (x instanceof Store.User u) {
            switch (f) {
                case "type" -> l.add("user");
                case "user" -> addUser(l, u.name);
                case "user.fullname", "title" -> l.add(u.display);
                case "text" -> l.add(u.name + " " + u.display);
                default -> { }
            }
        }
        return l;
    }

    private void addUser(List<String> l, String name) {
        l.add(name);
        Store.User u = st.users.get(name);
        if (u != null) l.add(u.key);
    }

    static String plain(String html) {
        return html == null ? "" : html.replaceAll("<[^>]*>", " ").replace("&nbsp;", " ").replace("&lt;", "<")
            .replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&").replaceAll("\\s+", " ").trim();
    }

    /** Sort key for ORDER BY. */
    Comparable<?> sortKey(Object x, String f) {
        List<String> v = values(x, f.equals("space") ? "space.key" : f);
        if (v.isEmpty()) return null;
        if (NUMERIC.contains(f) || DATES.contains(f)) return Long.parseLong(v.get(0));
        return v.get(0).toLowerCase(Locale.ROOT);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    void sort(List<Object> items) {
        if (order.isEmpty()) return;
        items.sort((a, b) -> {
            for (Order o : order) {
                Comparable ka = sortKey(a, o.field()), kb = sortKey(b, o.field());
                int c = ka == null ? (kb == null ? 0 : -1) : kb == null ? 1 : ka.compareTo(kb);
                if (c != 0) return o.desc() ? -c : c;
            }
            return 0;
        });
    }
}
