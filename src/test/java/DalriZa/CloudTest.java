package DalriZa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.List;
import org.junit.jupiter.api.Test;
import standin.ConfluenceStandIn;

/**
 * A cloud site: the serverInfo probe decides cloud, the cloud id comes from tenant_info, and reads
 * go to the gateway (__CloudGatewayUrl points it at the stand-in) with the cloud table map's paths.
 */
class CloudTest {

  private static String url(ConfluenceStandIn cloud, String auth) {
    return "jdbc:confluence:URL=" + cloud.url() + ";__CloudGatewayUrl=" + cloud.url() + ";" + auth;
  }

  @Test
  void apiTokenAndOAuthReadThroughTheGateway() throws Exception {
    ConfluenceStandIn cloud = StandIn.cloud();
    for (String auth : new String[] {"AuthScheme=APIToken;User=alice;APIToken=alice-api-token", "AuthScheme=OAuth;OAuthAccessToken=alice-oauth"}) {
      try (Connection c = DriverManager.getConnection(url(cloud, auth))) {
        assertEquals(List.of("Runbook 09", "Runbook 08"),
            StandIn.column(c, "SELECT Title FROM Pages WHERE SpaceKey = 'OPS' AND Title LIKE 'Runbook 0%' ORDER BY Title DESC LIMIT 2"), auth);
        // a v2 table: its base URL is the gateway's /api/v2
        assertEquals(List.of("bob", "confluence-administrators"),
            StandIn.column(c, "SELECT Subject FROM SpacePermissions WHERE SpaceId = '" + cloud.store().space("OPS").id + "' AND Operation = 'administer' ORDER BY Subject"));
      }
    }
    assertEquals("/ex/confluence/" + cloud.cloudId() + "/api/v2/spaces/" + cloud.store().space("OPS").id + "/permissions?limit=200&start=0",
        cloud.store().lastRequest("/ex/confluence/"));
  }

  @Test
  void ldapAndWrongTokensAreRefused() throws Exception {
    ConfluenceStandIn cloud = StandIn.cloud();
    assertEquals("AuthScheme=LDAP is only supported for On-Premise instances.",
        assertThrows(SQLException.class, () -> DriverManager.getConnection(url(cloud, "AuthScheme=LDAP;User=bob;Password=bob"))).getMessage());
    try (Connection c = DriverManager.getConnection(url(cloud, "AuthScheme=APIToken;User=bob;APIToken=bob"))) {
      assertEquals("Authentication failed: the user name or password is not correct.",
          assertThrows(SQLException.class, () -> StandIn.rows(c, "SELECT Key FROM Spaces")).getMessage());
    }
  }
}
