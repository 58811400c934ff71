/*
 * Checks INSERT, UPDATE and DELETE on Pages, Comments, Spaces and Groups, confirming each change
 * with a SELECT after it. A page runs through its whole life: insert with a prepared statement,
 * update, a comment on it, then deletion. The last test collects the rejection messages for bad
 * bodies, missing or forbidden columns, an UPDATE not keyed by Id, a table without INSERT, a
 * version jump and a read-only connection.
 */
package DalriZa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import org.junit.jupiter.api.Test;

/**
 * INSERT, UPDATE and DELETE through ConfluenceTableMap's paths and ConfluenceHelper's bodies;
 * each change shows in a SELECT after it.
 */
class WriteTest {

  /**
   * Runs a single statement and returns the update count the driver reports.
   */
  private static int update(Connection c, String sql) throws SQLException {
    try (Statement s = c.createStatement()) {
      return s.executeUpdate(sql);
    }
  }

  /**
   * Expects the statement to throw SQLException and returns its message; the test fails if it runs
   * without one.
   */
  private static String message(Connection c, String sql) {
    return assertThrows(SQLException.class, () -> update(c, sql)).getMessage();
  }

  @Test
  void aPageIsInsertedUpdatedCommentedAndDeleted() throws Exception {
    try (Connection c = StandIn.admin()) {
      try (PreparedStatement p = c.prepareStatement("INSERT INTO Pages (Title, SpaceKey, StorageBody, ParentId) VALUES (?, ?, ?, ?)")) {
        p.setString(1, "Write test page");
        p.setString(2, "OPS");
        p.setString(3, "<p>first</p>");
        p.setString(4, "65783");
        // One page was created, so the update count is 1.
        assertEquals(1, p.executeUpdate());
      }
      String id = (String) StandIn.column(c, "SELECT Id FROM Pages WHERE Title = 'Write test page'").get(0);
      // A new page starts at Version 1, and ParentId and StorageBody read back as they were
      // inserted.
      assertEquals(List.of(List.of("<p>first</p>", "65783", 1L)), StandIn.rows(c, "SELECT StorageBody, ParentId, Version FROM Pages WHERE Id = '" + id + "'"));

      // The update sets Version to 2, one past the stored version, and WHERE Id selects the page.
      assertEquals(1, update(c, "UPDATE Pages SET StorageBody = '<p>second</p>', Version = 2 WHERE Id = '" + id + "'"));
      assertEquals(List.of("<p>second</p>"), StandIn.column(c, "SELECT StorageBody FROM Pages WHERE Id = '" + id + "'"));

      // A comment takes its page through ContainerId and ContainerType, and needs a body and a
      // Location.
      assertEquals(1, update(c, "INSERT INTO Comments (ContainerId, ContainerType, StorageBody, Location) VALUES ('" + id + "', 'page', '<p>a comment</p>', 'footer')"));
      assertEquals(List.of("<p>a comment</p>"), StandIn.column(c, "SELECT StorageBody FROM Comments WHERE ContainerId = '" + id + "'"));

      assertEquals(1, update(c, "DELETE FROM Pages WHERE Id = '" + id + "'"));
      // After the DELETE the page's Id no longer matches any row.
      assertTrue(StandIn.rows(c, "SELECT Id FROM Pages WHERE Id = '" + id + "'").isEmpty());
    }
  }

  @Test
  void aSpaceAndAGroupAreCreatedAndRemoved() throws Exception {
    try (Connection c = StandIn.admin()) {
      // Spaces and Groups are created and removed through the same INSERT and DELETE forms as
      // pages.
      update(c, "INSERT INTO Spaces (Key, Name, Description) VALUES ('WRT', 'Write test', 'made by a test')");
      assertEquals(List.of(List.of("Write test", "made by a test")), StandIn.rows(c, "SELECT Name, Description FROM Spaces WHERE Key = 'WRT'"));
      update(c, "DELETE FROM Spaces WHERE Key = 'WRT'");
      assertTrue(StandIn.rows(c, "SELECT Name FROM Spaces WHERE Key = 'WRT'").isEmpty());

      update(c, "INSERT INTO Groups (Name) VALUES ('write-testers')");
      assertEquals(List.of("write-testers"), StandIn.column(c, "SELECT Name FROM Groups WHERE Name = 'write-testers'"));
      update(c, "DELETE FROM Groups WHERE Name = 'write-testers'");
      // The removed group is checked against the full list of groups, not a filtered query.
      assertTrue(!StandIn.column(c, "SELECT Name FROM Groups").contains("write-testers"));
    }
  }

  @Test
  void bodiesFollowTheRulesOfConfluenceHelper() throws Exception {
    try (Connection c = StandIn.admin()) {
      // A body must be given in exactly one form: both StorageBody and AtlasDocFormatBody fail,
      // and so does neither.
      assertEquals("Body must contain one representation between Storage and AtlasDocFormat.",
          message(c, "INSERT INTO Pages (Title, SpaceKey, StorageBody, AtlasDocFormatBody) VALUES ('Both', 'DEV', '<p>x</p>', '{}')"));
      assertEquals("Column 'Location' is required.", message(c, "INSERT INTO Comments (ContainerId, ContainerType, StorageBody) VALUES ('65538', 'page', '<p>x</p>')"));
      assertEquals("Body must contain one representation between Storage and AtlasDocFormat.",
          message(c, "INSERT INTO Comments (ContainerId, ContainerType, Location) VALUES ('65538', 'page', 'footer')"));
      // SpaceKey is required for a page, and CreatedBy cannot be written at all.
      assertEquals("Column 'SpaceKey' is required.", message(c, "INSERT INTO Pages (Title) VALUES ('No space')"));
      assertEquals("Column CreatedBy cannot be used in this operation.", message(c, "INSERT INTO Pages (Title, SpaceKey, CreatedBy) VALUES ('X', 'DEV', 'bob')"));
      // UPDATE accepts only a WHERE clause of the form Id = value, so a title filter is refused.
      assertEquals("UPDATE needs a WHERE clause of the form Id = value.", message(c, "UPDATE Pages SET Title = 'x' WHERE Title = 'Page 001'"));
      // Users is a table that accepts no INSERT.
      assertEquals("INSERT is not supported by table Users.", message(c, "INSERT INTO Users (Username) VALUES ('x')"));
      // Jumping to Version 50 is refused; only the start of the message is checked.
      assertTrue(message(c, "UPDATE Pages SET Title = 'Page 001', Version = 50 WHERE Id = '65541'").startsWith("Version must be incremented on update."));
    }
    // Readonly=true refuses any write, with a message that names the setting.
    try (Connection c = StandIn.connect("User=admin;Password=admin;Readonly=true")) {
      assertEquals("The connection is read-only (Readonly=true).", message(c, "DELETE FROM Pages WHERE Id = '65541'"));
    }
  }
}
