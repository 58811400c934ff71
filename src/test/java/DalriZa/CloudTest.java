package DalriZa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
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
  void writesGoThroughTheV2Paths() throws Exception {
    ConfluenceStandIn cloud = StandIn.cloud();
    String v2 = "/ex/confluence/" + cloud.cloudId() + "/wiki/api/v2/";
    try (Connection c = DriverManager.getConnection(url(cloud, "AuthScheme=APIToken;User=alice;APIToken=alice-api-token"));
        Statement s = c.createStatement()) {
      s.executeUpdate("INSERT INTO Pages (SpaceId, Title, StorageBody) VALUES ('" + cloud.store().space("OPS").id + "', 'Cloud page', '<p>One</p>')");
      assertEquals(v2 + "pages", cloud.store().lastRequest(v2));
      Object id = StandIn.column(c, "SELECT Id FROM Pages WHERE Title = 'Cloud page'").get(0);
      s.executeUpdate("UPDATE Pages SET Title = 'Cloud page 2', StorageBody = '<p>Two</p>', Version = 2 WHERE Id = '" + id + "'");
      assertEquals(List.of(List.of("Cloud page 2", "<p>Two</p>")), StandIn.rows(c, "SELECT Title, StorageBody FROM Pages WHERE Id = '" + id + "'"));
      s.executeUpdate("INSERT INTO Comments (ContainerId, ContainerType, Location, StorageBody) VALUES ('" + id + "', 'page', 'footer', '<p>Noted</p>')");
      assertEquals(v2 + "footer-comments", cloud.store().lastRequest(v2));
      assertEquals(List.of("<p>Noted</p>"), StandIn.column(c, "SELECT StorageBody FROM Comments WHERE ContainerId = '" + id + "'"));
      s.executeUpdate("DELETE FROM Pages WHERE Id = '" + id + "'");
      assertEquals(List.of(), StandIn.column(c, "SELECT Title FROM Pages WHERE Id = '" + id + "'"));
    }
  }

  @Test
  void groupsByIdAndNameAndCommentDeletes() throws Exception {
    ConfluenceStandIn cloud = StandIn.cloud();
    String v2 = "/ex/confluence/" + cloud.cloudId() + "/wiki/api/v2/";
    try (Connection c = DriverManager.getConnection(url(cloud, "AuthScheme=APIToken;User=admin;APIToken=admin-api-token"));
        Statement s = c.createStatement()) {
      Object id = StandIn.column(c, "SELECT Id FROM Groups WHERE Name = 'developers'").get(0);
      assertTrue(cloud.store().lastRequest("/ex/confluence/").matches(".*/group/picker\\?shouldReturnTotalSize=true&.*\\bquery=developers\\b.*"), cloud.store().lastRequest("/ex/confluence/"));
      assertEquals(List.of("developers"), StandIn.column(c, "SELECT Name FROM Groups WHERE Id = '" + id + "'"));
      s.executeUpdate("INSERT INTO Groups (Name) VALUES ('cloud-crew')");
      Object crew = StandIn.column(c, "SELECT Id FROM Groups WHERE Name = 'cloud-crew'").get(0);
      s.executeUpdate("DELETE FROM Groups WHERE Id = '" + crew + "'");
      assertEquals(List.of(), StandIn.column(c, "SELECT Id FROM Groups WHERE Name = 'cloud-crew'"));
      Object page = StandIn.column(c, "SELECT Id FROM Pages WHERE Title = 'Release Notes'").get(0);
      s.executeUpdate("INSERT INTO Comments (ContainerId, ContainerType, Location, StorageBody) VALUES ('" + page + "', 'page', 'inline', '<p>Inline</p>')");
      Object inline = StandIn.column(c, "SELECT Id FROM Comments WHERE ContainerId = '" + page + "' AND Location = 'inline'").get(0);
      s.executeUpdate("DELETE FROM Comments WHERE Id = '" + inline + "'");
      assertEquals(v2 + "inline-comments/" + inline, cloud.store().lastRequest(v2));
      assertEquals(List.of(), StandIn.column(c, "SELECT Id FROM Comments WHERE Id = '" + inline + "'"));
      assertEquals("Comment " + inline + " does not exist.",
          assertThrows(SQLException.class, () -> s.executeUpdate("DELETE FROM Comments WHERE Id = '" + inline + "'")).getMessage());
    }
  }

  @Test
  void cloudOnlyTables() throws Exception {
    ConfluenceStandIn cloud = StandIn.cloud();
    try (Connection c = DriverManager.getConnection(url(cloud, "AuthScheme=APIToken;User=admin;APIToken=admin-api-token"));
        Connection server = StandIn.admin()) {
      assertTrue(tables(c).contains("Tasks"));
      assertFalse(tables(server).contains("Tasks"));
      List<List<Object>> tasks = StandIn.rows(c, "SELECT Id, Status FROM Tasks");
      assertFalse(tasks.isEmpty());
      assertEquals(List.of(tasks.get(0).get(1)), StandIn.column(c, "SELECT Status FROM Tasks WHERE Id = '" + tasks.get(0).get(0) + "'"));
      assertTrue(cloud.store().lastRequest("/ex/confluence/").contains("/api/v2/tasks/" + tasks.get(0).get(0)));
      assertFalse(StandIn.rows(c, "SELECT Title FROM Whiteboards").isEmpty());
      // the stand-in's views of Release Notes: alice twice and bob once, at its start
      Object notes = StandIn.column(c, "SELECT Id FROM Pages WHERE Title = 'Release Notes'").get(0);
      assertEquals(List.of(3L), StandIn.column(c, "SELECT Count FROM ViewsAnalytics WHERE ContentId = '" + notes + "'"));
      assertEquals(List.of(2L), StandIn.column(c, "SELECT Count FROM ViewersAnalytics WHERE ContentId = '" + notes + "'"));
      assertEquals(List.of(0L), StandIn.column(c, "SELECT Count FROM ViewersAnalytics WHERE ContentId = '" + notes + "' AND FromDate = '2999-01-01'"));
      assertEquals("A value for 'id' is required in the WHERE clause (Column = value).",
          assertThrows(SQLException.class, () -> StandIn.rows(c, "SELECT Count FROM ViewsAnalytics")).getMessage());
    }
  }

  private static List<Object> tables(Connection c) throws SQLException {
    return StandIn.read(c.getMetaData().getTables(null, null, "%", null)).stream().map(r -> r.get(2)).toList();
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
