/*
 * Stand-in for the OAuth 1.0 side of a Confluence server (the consumer of an application link signs
 * each request with RSA-SHA1). It is NOT Confluence: it knows the consumers' public keys it is given,
 * checks a request's signature by the rules of RFC 5849 section 3.4, and hands back the access token
 * the request names; ConfluenceStandIn.authenticate finds the token's user.
 */
package standin;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.*;

final class OAuth1Verifier {

    private final Map<String, PublicKey> consumers = new HashMap<>();

    synchronized void trust(String consumerKey, PublicKey key) { consumers.put(consumerKey, key); }

    /** A public key in a PEM file (SubjectPublicKeyInfo, "BEGIN PUBLIC KEY", as openssl writes it). */
    static PublicKey readPublicKey(Path pem) throws Exception {
        String b64 = Files.readString(pem).replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(b64)));
    }

    /**
     * The oauth_token of a request whose signature verifies. host is the Host header, path and query
     * are raw (still percent-encoded), form is the body when it is application/x-www-form-urlencoded.
     */
    synchronized String verify(String method, String host, String path, String query, String form, String credentials) {
        Map<String, String> oauth = new LinkedHashMap<>();
        for (String part : credentials.split(",")) {
            int eq = part.indexOf('=');
            if (eq < 0) continue;
            String v = part.substring(eq + 1).trim();
            if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) v = v.substring(1, v.length() - 1);
            oauth.put(part.substring(0, eq).trim(), decode(v));
        }
        if (!"RSA-SHA1".equals(oauth.get("oauth_signature_method")))
            throw fail("the signature method '" + oauth.get("oauth_signature_method") + "' is not supported; use RSA-SHA1", "signature_method_rejected");
        PublicKey key = consumers.get(oauth.get("oauth_consumer_key"));
        if (key == null) throw fail("the consumer '" + oauth.get("oauth_consumer_key") + "' is not known", "consumer_key_unknown");
        if (oauth.get("oauth_signature") == null || oauth.get("oauth_token") == null)
            throw fail("oauth_signature and oauth_token are required", "parameter_absent");

        // 3.4.1.3: the query, the form body and the header's oauth_* values except the signature and realm.
        List<String[]> params = new ArrayList<>();
        for (String raw : new String[] {query, form}) if (raw != null && !raw.isEmpty())
            for (String kv : raw.split("&")) {
                int eq = kv.indexOf('=');
                params.add(new String[] {form(eq < 0 ? kv : kv.substring(0, eq)), eq < 0 ? "" : form(kv.substring(eq + 1))});
            }
        oauth.forEach((k, v) -> { if (!k.equals("oauth_signature") && !k.equals("realm")) params.add(new String[] {k, v}); });
        // 3.4.1.3.2: encoded, sorted by name then value, joined with '=' and '&'.
        List<String> pairs = new ArrayList<>();
        for (String[] p : params) pairs.add(enc(p[0]) + "=" + enc(p[1]));
        pairs.sort(Comparator.comparing((String s) -> s.substring(0, s.indexOf('='))).thenComparing(s -> s.substring(s.indexOf('=') + 1)));
        // 3.4.1.2: scheme and host in lower case, the default port left out.
        String authority = host.toLowerCase(Locale.ROOT).replaceFirst(":80$", "");
        String base = method.toUpperCase(Locale.ROOT) + "&" + enc("http://" + authority + path) + "&" + enc(String.join("&", pairs));
        boolean ok;
        try {
            Signature s = Signature.getInstance("SHA1withRSA");
            s.initVerify(key);
            s.update(base.getBytes(StandardCharsets.UTF_8));
            ok = s.verify(Base64.getDecoder().decode(oauth.get("oauth_signature")));
        } catch (Exception e) {
            ok = false;
        }
        if (!ok) throw fail("the signature is not valid", "signature_invalid");
        return oauth.get("oauth_token");
    }

    static ConfluenceStandIn.ApiError fail(String why, String problem) {
        return new ConfluenceStandIn.ApiError(401, "OAuth 1.0 authentication failed: " + why + " (oauth_problem=" + problem + ").");
    }

    /** Percent-decoding of a header value: '+' stays '+'. */
    private static String decode(String s) { return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8); }

    /** A form value: '+' is a space. */
    private static String form(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }

    /** 3.6: every byte but the unreserved characters as %XX, upper-case hex. */
    private static String enc(String s) {
        StringBuilder b = new StringBuilder();
        for (byte x : s.getBytes(StandardCharsets.UTF_8)) {
            char c = (char) (x & 0xff);
            if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '-' || c == '.' || c == '_' || c == '~') b.append(c);
            else b.append('%').append(String.format("%02X", x & 0xff));
        }
        return b.toString();
    }
}
