package DalriZa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import org.junit.jupiter.api.Test;

/**
 * Connecting through DriverManager with each authentication scheme; the stand-in checks the
 * credentials each request carries.
 */
class ConnectTest {

  private static final String PAGE_005 = "SELECT Title FROM Pages WHERE Title = 'Page 005'";

  @Test
  void basicSendsUserAndPasswordAndReportsTheServersMessage() throws Exception {
    try (Connection c = StandIn.connect("User=admin;Password=admin;ConnectOnOpen=true")) {
      assertEquals(List.of("Page 005"), StandIn.column(c, PAGE_005));
    }
    try (Connection c = StandIn.connect("User=admin;Password=wrong")) {
      SQLException e = assertThrows(SQLException.class, () -> StandIn.rows(c, PAGE_005));
      assertEquals("Authentication failed: the user name or password is not correct.", e.getMessage());
    }
    SQLException e = assertThrows(SQLException.class, () -> StandIn.connect("User=admin;Password=wrong;ConnectOnOpen=true"));
    assertEquals(401, e.getErrorCode());
  }

  @Test
  void tokenSchemesSendTheirTokens() throws Exception {
    for (String scheme : new String[] {"AuthScheme=APIToken;User=alice;APIToken=alice-api-token", "AuthScheme=PAT;PAT=bob-pat",
        "AuthScheme=OAuth;OAuthAccessToken=alice-oauth"}) {
      try (Connection c = StandIn.connect(scheme)) {
        assertEquals(List.of("DEV", "OPS"), StandIn.column(c, "SELECT Key FROM Spaces ORDER BY Key"), scheme);
      }
    }
    try (Connection c = StandIn.connect("AuthScheme=PAT;PAT=not-a-token")) {
      assertEquals("Authentication failed: the access token is not valid.", assertThrows(SQLException.class, () -> StandIn.rows(c, PAGE_005)).getMessage());
    }
  }

  @Test
  void ldapLogsInOnceWithTheFormAndUsesTheSessionCookie() throws Exception {
    int logins = StandIn.server().store().loginCount();
    try (Connection c = StandIn.connect("AuthScheme=LDAP;User=bob;Password=bob")) {
      assertEquals(List.of("Page 021"), StandIn.column(c, "SELECT Title FROM Pages WHERE Title = 'Page 021'"));
    }
    assertEquals(logins + 1, StandIn.server().store().loginCount());
    SQLException e = assertThrows(SQLException.class, () -> StandIn.connect("AuthScheme=LDAP;User=bob;Password=nope"));
    assertEquals("Login failed: the user name or password is not correct.", e.getMessage());
  }

  @Test
  void anonymousSeesOnlyWhatIsNotRestricted() throws Exception {
    try (Connection c = StandIn.connect("AuthScheme=None")) {
      assertTrue(StandIn.rows(c, PAGE_005).isEmpty());
      assertFalse(StandIn.rows(c, "SELECT Title FROM Pages WHERE Title = 'Page 006'").isEmpty());
    }
  }

  @Test
  void missingCredentialsFailWithTheMessageTheCodeWrites() {
    assertEquals("Based on the actual configuration you're trying to connect to a server instance. To authenticate with Atlassian Basic Auth: User and password properties are required.",
        assertThrows(SQLException.class, () -> StandIn.connect("User=admin")).getMessage());
    assertEquals("To authenticate using the PAT AuthScheme, the PAT property is required.",
        assertThrows(SQLException.class, () -> StandIn.connect("AuthScheme=PAT")).getMessage());
  }
}
