package DalriZa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;
import standin.Store;

/**
 * SELECT on the search tables: what goes to the server as CQL and paging, and what the driver
 * applies to the rows itself.
 */
class SelectTest {

  private static Store store() throws Exception {
    return StandIn.server().store();
  }

  private static String lastSearch() throws Exception {
    return store().lastRequest("/rest/api/search");
  }

  @Test
  void pagesOfOneSpaceFilteredAndOrderedAreReadPageByPage() throws Exception {
    // Pagesize=40 sets how many rows each search request fetches.
    try (Connection c = StandIn.connect("User=admin;Password=admin;Pagesize=40")) {
      int before = store().requestCount("/rest/api/search");
      List<Object> titles = StandIn.column(c, "SELECT Title FROM Pages WHERE SpaceKey = 'DEV' AND Title LIKE 'Page 1%' ORDER BY Title DESC");
      // 'Page 1%' in DEV matches Page 100 to Page 199, which are 100 rows, first and last in
      // descending title order.
      assertEquals(100, titles.size());
      assertEquals("Page 199", titles.get(0));
      assertEquals("Page 100", titles.get(99));
      // 100 rows at 40 per page need 3 requests: 40, 40 and 20.
      assertEquals(3, store().requestCount("/rest/api/search") - before);
      // The LIKE prefix goes to the server with % turned into CQL's *, and the ORDER BY as "order
      // by title desc".
      assertTrue(lastSearch().contains("title ~ \"Page 1*\""), lastSearch());
      assertTrue(lastSearch().contains("order by title desc"), lastSearch());
    }
    // The SpaceKey connection property limits Pages to OPS without any WHERE clause: 21 rows.
    try (Connection c = StandIn.connect("User=admin;Password=admin;SpaceKey=OPS")) {
      List<Object> titles = StandIn.column(c, "SELECT Title FROM Pages ORDER BY Title DESC");
      assertEquals(21, titles.size());
      assertEquals("Runbook 20", titles.get(0));
    }
  }

  @Test
  void whatTheServerCannotTakeTheDriverApplies() throws Exception {
    try (Connection c = StandIn.admin()) {
      // Both "notes" and "Notes" match, so LIKE is applied without regard to case.
      assertEquals(List.of("Meeting notes 2024-01", "Release Notes"),
          StandIn.column(c, "SELECT Title FROM Pages WHERE Title LIKE '%notes%' ORDER BY Title"));
      // One side of the OR is a pattern the server cannot take, so none of it is sent.
      assertEquals(List.of("Design Overview", "Page 005"),
          StandIn.column(c, "SELECT Title FROM Pages WHERE Title = 'Page 005' OR Title LIKE '%Overview' ORDER BY Title"));
      // The equality on 'Page 005' was left out of the CQL along with the rest of the OR.
      assertTrue(!lastSearch().contains("Page 005"), lastSearch());
      // NOT Version = 1 leaves only the second version of Design Overview.
      assertEquals(List.of(2L), StandIn.column(c, "SELECT Version FROM Pages WHERE Title = 'Design Overview' AND NOT Version = 1"));
    }
  }

  @Test
  void limitAndOffsetGoToTheServerOnlyWhenTheRowsAreTheServers() throws Exception {
    try (Connection c = StandIn.admin()) {
      int before = store().requestCount("/rest/api/search");
      // Here every filter is sent to the server, so LIMIT 2 OFFSET 1 becomes limit=2 and start=1,
      // and one request is enough.
      assertEquals(List.of("Runbook 01", "Runbook 02"), StandIn.column(c, "SELECT Title FROM Pages WHERE SpaceKey = 'OPS' ORDER BY Title LIMIT 2 OFFSET 1"));
      assertEquals(1, store().requestCount("/rest/api/search") - before);
      assertTrue(lastSearch().contains("limit=2") && lastSearch().contains("start=1"), lastSearch());
      // A LIKE the server applies only in part: the driver reads the rows and cuts them itself.
      assertEquals(List.of("Page 012", "Page 013"), StandIn.column(c, "SELECT Title FROM Pages WHERE Title LIKE 'Page 01%' ORDER BY Title LIMIT 2 OFFSET 2"));
      // The driver fetched from start=0 with limit=200 rather than 2, so the skipped and cut rows
      // are counted by the driver after its own LIKE check.
      assertTrue(lastSearch().contains("limit=200") && lastSearch().contains("start=0"), lastSearch());
    }
  }

  @Test
  void datesAreWidenedForTheServerAndExactInTheResult() throws Exception {
    // The Timezone setting is Europe/Berlin, one hour ahead of UTC in January.
    try (Connection c = StandIn.connect("User=admin;Password=admin;Timezone=Europe/Berlin")) {
      List<Object> titles = StandIn.column(c, "SELECT Title FROM BlogPosts WHERE CreatedDate > '2024-01-21T17:00:00Z' AND SpaceKey = 'DEV' ORDER BY CreatedDate");
      assertEquals("Sprint Review 08", titles.get(0));
      // The CQL bound is "2024-01-21 17:00", the UTC hour of the literal and not Berlin's 18:00,
      // written to the minute in CQL's date form.
      assertTrue(lastSearch().contains("created > \"2024-01-21 17:00\""), lastSearch());
    }
  }

  @Test
  void parametersAreBound() throws Exception {
    // Two placeholders in an IN list, bound in the reverse of the output order; ORDER BY Key still
    // yields DEV before OPS.
    try (Connection c = StandIn.admin(); PreparedStatement p = c.prepareStatement("SELECT Key FROM Spaces WHERE Key IN (?, ?) ORDER BY Key")) {
      p.setString(1, "OPS");
      p.setString(2, "DEV");
      assertEquals(List.of(List.of("DEV"), List.of("OPS")), StandIn.read(p.executeQuery()));
      // clearParameters unbinds both values, so binding only the first leaves parameter 2 without
      // a value and the query fails naming it.
      p.clearParameters();
      p.setString(1, "OPS");
      assertEquals("No value was given for parameter 2.", assertThrows(SQLException.class, p::executeQuery).getMessage());
    }
  }

  @Test
  void commentsAndAttachmentsOfAPage() throws Exception {
    try (Connection c = StandIn.admin()) {
      List<List<Object>> comments = StandIn.rows(c, "SELECT ContainerId, ContainerType, Location FROM Comments WHERE ContainerId = '65538'");
      assertTrue(!comments.isEmpty());
      for (List<Object> row : comments) {
        // Every comment of page 65538 is a footer comment whose container is that page.
        assertEquals(List.of("65538", "page", "footer"), row);
      }
      // FileSize comes back as a Long, 344 for the page's one attachment.
      assertEquals(List.of(List.of("release-notes.pdf", 344L)), StandIn.rows(c, "SELECT Title, FileSize FROM Attachments WHERE ContainerId = '65538'"));
    }
  }

  @Test
  void spacesAndUsers() throws Exception {
    try (Connection c = StandIn.admin()) {
      // HomepageId is normalised to a Long by withLongIds, so the comparison holds whatever type
      // the driver returns for that column.
      assertEquals(List.of(List.of("DEV", "Development", 65537L)), withLongIds(StandIn.rows(c, "SELECT Key, Name, HomepageId FROM Spaces WHERE Key = 'DEV'")));
      // 'al%' matches "Alice Able", again without regard to case.
      assertEquals(List.of("Alice Able"), StandIn.column(c, "SELECT DisplayName FROM Users WHERE DisplayName LIKE 'al%'"));
    }
  }

  /**
   * Copies each row and replaces its third value with a Long parsed from its string form. A value
   * that is not a whole number throws NumberFormatException.
   */
  private static List<List<Object>> withLongIds(List<List<Object>> rows) {
    List<List<Object>> result = new ArrayList<>();
    for (List<Object> row : rows) {
      List<Object> r = new ArrayList<>(row);
      r.set(2, Long.valueOf(String.valueOf(r.get(2))));
      result.add(r);
    }
    return result;
  }

  @Test
  void unknownTablesAndColumnsAreNamed() throws Exception {
    try (Connection c = StandIn.admin()) {
      // Unknown tables and columns are named in the message, and a missing table name reports a
      // malformed statement.
      assertEquals("Table 'Nope' does not exist.", assertThrows(SQLException.class, () -> StandIn.rows(c, "SELECT * FROM Nope")).getMessage());
      assertEquals("Column 'Nope' was not found in table 'Pages'.", assertThrows(SQLException.class, () -> StandIn.rows(c, "SELECT Title FROM Pages WHERE Nope = 1")).getMessage());
      assertTrue(assertThrows(SQLException.class, () -> StandIn.rows(c, "SELECT Title FROM")).getMessage().startsWith("Malformed SQL statement: Expected table name"));
    }
  }
}
