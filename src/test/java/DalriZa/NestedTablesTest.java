package DalriZa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import org.junit.jupiter.api.Test;
import standin.Store;

/**
 * SELECT on the tables read through a sub-repeat element or an expansion of search, and on the
 * tables with their own paths.
 */
class NestedTablesTest {

  private static Store store() throws Exception {
    return StandIn.server().store();
  }

  @Test
  void nestedSearchTablesGiveARowPerNestedItem() throws Exception {
    try (Connection c = StandIn.admin()) {
      assertEquals(List.of(List.of("Design Overview", "architecture"), List.of("Design Overview", "design")),
          StandIn.rows(c, "SELECT ContentTitle, Name FROM Labels WHERE ContentId = '65539' ORDER BY Name"));
      assertEquals(List.of("alice", "bob"), StandIn.column(c, "SELECT Username FROM Contributors WHERE ContentId = '65539' ORDER BY Username"));
      assertEquals(List.of("Development Home", "Design Overview"), StandIn.column(c, "SELECT AncestorTitle FROM PageAncestors WHERE PageId = '65540'"));
      assertEquals(List.of("65540"), StandIn.column(c, "SELECT ChildId FROM PageChildren WHERE PageId = '65539'"));
      assertEquals(2, StandIn.rows(c, "SELECT CommentId FROM PageComments WHERE PageId = '65538'").size());
      assertEquals(List.of(List.of("Design Overview", 2L)), StandIn.rows(c, "SELECT Title, Version FROM PageContents WHERE Id = '65539'"));
    }
  }

  @Test
  void labelsAndContributorsNeedTheirFilter() throws Exception {
    try (Connection c = StandIn.admin()) {
      assertEquals("At least one of the following columns with their specified operators must be included in the WHERE clause: "
          + "ContentId (=,IN), ContentType (=,IN), SpaceKey (=,IN), Name (=,IN).", assertThrows(SQLException.class, () -> StandIn.rows(c, "SELECT * FROM Labels")).getMessage());
      assertTrue(assertThrows(SQLException.class, () -> StandIn.rows(c, "SELECT * FROM Contributors WHERE Username = 'bob'")).getMessage()
          .startsWith("At least one of the following columns"));
      // The label filter selects content; its other labels are left out again.
      assertEquals(Set.of("release"), new TreeSet<>(StandIn.column(c, "SELECT Name FROM Labels WHERE SpaceKey = 'DEV' AND Name = 'release'")));
    }
  }

  @Test
  void aLongPageIdListIsSentInParts() throws Exception {
    List<String> ids = new ArrayList<>();
    Set<String> expected = new TreeSet<>();
    for (Store.Content page : store().contents()) {
      if ("page".equals(page.type) && "DEV".equals(page.spaceKey) && ids.size() < 200) {
        ids.add(String.valueOf(page.id));
      }
    }
    for (Store.Content page : store().contents()) {
      if ("page".equals(page.type) && page.parentId != null && ids.contains(String.valueOf(page.parentId))) {
        expected.add(String.valueOf(page.id));
      }
    }
    try (Connection c = StandIn.admin()) {
      int before = store().requestCount("/rest/api/search");
      List<Object> children = StandIn.column(c, "SELECT ChildId FROM PageChildren WHERE PageId IN ('" + String.join("','", ids) + "')");
      assertEquals(expected, new TreeSet<>(children));
      // Each part holds what fits in a request beside the rest of the query (at most 350 ids).
      int requests = store().requestCount("/rest/api/search") - before;
      assertTrue(requests > 1 && requests <= 4, String.valueOf(requests));
      assertTrue(store().lastRequest("/rest/api/search").contains("(parent = "));
    }
  }

  @Test
  void pathTablesFillTheirPlaceholdersFromTheWhere() throws Exception {
    try (Connection c = StandIn.admin()) {
      assertEquals(List.of("developers"), StandIn.column(c, "SELECT Name FROM Groups WHERE Name = 'developers'"));
      assertEquals(List.of("alice", "bob"), StandIn.column(c, "SELECT Username FROM GroupMembers WHERE Name = 'developers' ORDER BY Username"));
      assertEquals("/rest/api/group/developers/member?limit=200&start=0", sorted(store().lastRequest("/rest/api/group/developers/member")));
      assertEquals(List.of("Alice Able"), StandIn.column(c, "SELECT DisplayName FROM AllUsers WHERE UserKey = '" + store().user("alice").key + "'"));
      assertEquals(4, StandIn.rows(c, "SELECT * FROM AllUsers").size());
      assertEquals("A value for 'name' is required in the WHERE clause (Column = value).",
          assertThrows(SQLException.class, () -> StandIn.rows(c, "SELECT * FROM GroupMembers")).getMessage());
      assertTrue(StandIn.column(c, "SELECT Subject FROM SpacePermissions WHERE SpaceKey = 'OPS' AND Operation = 'administer'").contains("confluence-administrators"));
      assertEquals(List.of(List.of("65640", "read", "bob"), List.of("65640", "update", "bob")),
          StandIn.rows(c, "SELECT ContentId, Operation, Username FROM UsersContentRestrictions WHERE ContentId = '65640' ORDER BY Operation"));
      assertEquals(List.of("confluence-administrators", "developers"),
          StandIn.column(c, "SELECT GroupName FROM GroupsContentRestrictions WHERE ContentId = '65561' ORDER BY GroupName"));
    }
  }

  private static String sorted(String request) {
    String[] parts = request.split("\\?");
    String[] params = parts[1].split("&");
    java.util.Arrays.sort(params);
    return parts[0] + "?" + String.join("&", params);
  }

  @Test
  void auditRecordsTakeThePathOfTheServersVersion() throws Exception {
    try (Connection c = StandIn.admin()) {
      assertTrue(StandIn.column(c, "SELECT Action FROM AuditRecords").contains("Space created"));
      assertTrue(store().lastRequest("/rest/auditing/1.0/events") != null);
    }
    store().setVersion("7.4.2");
    try (Connection c = StandIn.admin()) {
      int before = store().requestCount("/rest/api/audit");
      assertTrue(StandIn.column(c, "SELECT Summary FROM AuditRecords WHERE Category = 'Spaces'").size() > 0);
      assertEquals(1, store().requestCount("/rest/api/audit") - before);
    } finally {
      store().setVersion("8.5.4");
    }
  }
}
