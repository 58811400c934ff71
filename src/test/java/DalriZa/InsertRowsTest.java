package DalriZa;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import org.junit.jupiter.api.Test;

/**
 * INSERT of several rows (VALUES rows, a SELECT) and batches: one request a row, the count of
 * rows written, the server's message for a row it refuses.
 */
class InsertRowsTest {

  @Test
  void severalRowsAreInsertedFromValuesAndFromASelect() throws Exception {
    try (Connection c = StandIn.admin(); Statement s = c.createStatement()) {
      assertEquals(2, s.executeUpdate("INSERT INTO Pages (Title, SpaceKey, StorageBody) VALUES ('Rows A', 'DEV', '<p>a</p>'), ('Rows B', 'DEV', '<p>b</p>')"));
      assertEquals(2, s.executeUpdate("INSERT INTO Pages (Title, SpaceKey, StorageBody) SELECT Title, 'OPS', StorageBody FROM Pages WHERE Title IN ('Rows A', 'Rows B')"));
      assertEquals(List.of(List.of("Rows A", "<p>a</p>"), List.of("Rows B", "<p>b</p>")),
          StandIn.rows(c, "SELECT Title, StorageBody FROM Pages WHERE SpaceKey = 'OPS' AND Title IN ('Rows A', 'Rows B') ORDER BY Title"));
      assertEquals("A title is required to create a page.", assertThrows(SQLException.class,
          () -> s.executeUpdate("INSERT INTO Pages (Title, SpaceKey) VALUES ('Rows C', 'DEV'), ('', 'DEV')")).getMessage());
    }
  }

  @Test
  void aPreparedBatchGivesACountARow() throws Exception {
    try (Connection c = StandIn.admin(); PreparedStatement p = c.prepareStatement("INSERT INTO Pages (Title, SpaceKey) VALUES (?, 'OPS')")) {
      for (String title : new String[] {"Batch 1", "Batch 2", "Batch 3"}) {
        p.setString(1, title);
        p.addBatch();
      }
      assertArrayEquals(new int[] {1, 1, 1}, p.executeBatch());
      assertEquals(List.of("Batch 1", "Batch 2", "Batch 3"), StandIn.column(c, "SELECT Title FROM Pages WHERE Title LIKE 'Batch %' ORDER BY Title"));
    }
  }
}
