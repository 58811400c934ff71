/*
 * A small stand-in for the single sign-on identity providers the driver signs in to: an Okta-like
 * sign-in (user and password) and a Crowd-like one (the same, plus the application's name and
 * password as a Basic Authorization). It is NOT Okta or Crowd, and it speaks neither's real
 * protocol: ConfluenceStandIn serves it under /sso/okta/login and /sso/crowd/login, where a form
 * post of username and password is checked against the users of the stand-in's Store. A good
 * sign-in answers {"SAMLResponse": base64 SAML response}, whose assertion id the provider issues
 * and remembers; the Confluence stand-in's exchange route redeems it once for a session.
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class SsoProvider {

    /** The one application Crowd knows: Confluence, with its application password. */
    static final String APP_NAME = "confluence", APP_PASSWORD = "confluence-app";
    private static final Pattern ASSERTION = Pattern.compile("<saml:Assertion ID=\"([^\"]+)\".*<saml:NameID>([^<]*)</saml:NameID>", Pattern.DOTALL);

    private final Store store;
    /** Assertion ids issued and not yet redeemed, with the user each names. */
    private final Map<String, String> issued = new HashMap<>();

    SsoProvider(Store store) { this.store = store; }

    /** A sign-in at /sso/{provider}/login; the SAML response for the user, else the provider's error. */
    String signIn(String provider, Map<String, List<String>> form, String authorization) {
        if (provider.equals("crowd") && !("Basic " + Base64.getEncoder().encodeToString((APP_NAME + ":" + APP_PASSWORD).getBytes(StandardCharsets.UTF_8))).equals(authorization))
            throw new ConfluenceStandIn.ApiError(401, "Crowd: the application failed to authenticate; send its name and password as Basic credentials.");
        String name = form.containsKey("username") ? form.get("username").get(0) : "";
        String pw = form.containsKey("password") ? form.get("password").get(0) : "";
        Store.User u = store.users.get(name);
        if (u == null || !u.enabled || !pw.equals(u.password))
            throw new ConfluenceStandIn.ApiError(401, provider.equals("crowd")
                ? "Crowd: failed to authenticate principal '" + name + "', the user name or password is invalid."
                : "Okta: authentication failed for user '" + name + "'.");
        String id = "_" + UUID.randomUUID();
        issued.put(id, u.name);
        String xml = "<samlp:Response xmlns:samlp=\"urn:oasis:names:tc:SAML:2.0:protocol\" xmlns:saml=\"urn:oasis:names:tc:SAML:2.0:assertion\""
            + " IssueInstant=\"" + Instant.now() + "\"><saml:Issuer>" + provider + " stand-in</saml:Issuer><saml:Assertion ID=\"" + id
            + "\"><saml:Subject><saml:NameID>" + u.name + "</saml:NameID></saml:Subject></saml:Assertion></samlp:Response>";
        return Base64.getEncoder().encodeToString(xml.getBytes(StandardCharsets.UTF_8));
    }

    /** The user a SAML response names, once, if this provider issued it; else null. */
    String redeem(String samlResponse) {
        Matcher m;
        try { m = ASSERTION.matcher(new String(Base64.getDecoder().decode(samlResponse), StandardCharsets.UTF_8)); }
        catch (IllegalArgumentException e) { return null; }
        if (!m.find()) return null;
        String user = issued.remove(m.group(1));
        return m.group(2).equals(user) ? user : null;
    }
}
