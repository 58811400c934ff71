package DalriZa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import org.junit.jupiter.api.Test;

/**
 * ASIN, COS and INDEXOF in a select list, on literals and on columns, through their classes.
 */
class FunctionTest {

  @Test
  void functionsComputeOnLiteralsAndColumnsAndCheckTheirArguments() throws Exception {
    try (Connection c = StandIn.admin()) {
      assertEquals(List.of(List.of(Math.asin(0.5), 1.0, 2L)), StandIn.rows(c, "SELECT ASIN(0.5), COS(0), INDEXOF('a,b,c', 'b')"));
      assertEquals(List.of(List.of(Math.cos(3), 1L, -1L)),
          StandIn.rows(c, "SELECT COS(Version), INDEXOF(Labels, 'howto'), INDEXOF(Labels, 'nope') FROM Pages WHERE Title = 'Page 030'"));
      assertEquals("You must set one parameter.", assertThrows(SQLException.class, () -> StandIn.rows(c, "SELECT ASIN()")).getMessage());
      assertEquals("You must set one parameter.", assertThrows(SQLException.class, () -> StandIn.rows(c, "SELECT INDEXOF('a,b')")).getMessage());
      assertEquals("The value x is not a valid number.", assertThrows(SQLException.class, () -> StandIn.rows(c, "SELECT COS('x')")).getMessage());
    }
  }
}
