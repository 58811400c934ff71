package DalriZa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import org.junit.jupiter.api.Test;

/**
 * Single sign-on through the provider stand-ins: the provider's SAML response is exchanged once
 * for a session, which the connection's statements then carry.
 */
class SsoTest {

  @Test
  void oktaAndCrowdSignInOnceAndAWrongPasswordGetsTheProvidersMessage() throws Exception {
    String url = StandIn.server().url();
    String sso = "SSOExchangeUrl=" + url + "/plugins/servlet/samlsso;SSOLoginUrl=" + url;
    // Crowd additionally needs the application name and password set in SSOAppName and
    // SSOAppPassword.
    for (String scheme : new String[] {"AuthScheme=Okta;" + sso + "/sso/okta/login",
        "AuthScheme=Crowd;SSOAppName=confluence;SSOAppPassword=confluence-app;" + sso + "/sso/crowd/login"}) {
      int logins = StandIn.server().store().loginCount();
      try (Connection c = StandIn.connect(scheme + ";User=alice;Password=alice")) {
        assertEquals(List.of("DEV", "OPS"), StandIn.column(c, "SELECT Key FROM Spaces ORDER BY Key"), scheme);
        assertEquals(List.of("Page 005"), StandIn.column(c, "SELECT Title FROM Pages WHERE Title = 'Page 005'"), scheme);
      }
      // Two statements on the connection added just one login.
      assertEquals(logins + 1, StandIn.server().store().loginCount(), scheme);
    }
    SQLException e = assertThrows(SQLException.class, () -> StandIn.connect("AuthScheme=Okta;" + sso + "/sso/okta/login;User=alice;Password=bob"));
    assertEquals("Okta: authentication failed for user 'alice'.", e.getMessage());
  }
}
