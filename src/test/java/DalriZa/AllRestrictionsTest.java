package DalriZa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.Test;

/**
 * AllUsersContentRestrictions and AllGroupsContentRestrictions: a content's own restrictions and
 * those it inherits, through the contents AllRelatedContents_internal relates to it.
 */
class AllRestrictionsTest {

  @Test
  void inheritedRestrictionsNameTheContentTheySitOn() throws Exception {
    try (Connection c = StandIn.admin()) {
      // Page 022 (65562) is a child of Page 021 (65561), which has a read restriction for two groups.
      assertEquals(List.of(List.of("65562", "65561", "read", "confluence-administrators"), List.of("65562", "65561", "read", "developers")),
          StandIn.rows(c, "SELECT ContentId, AncestorContentId, Operation, GroupName FROM AllGroupsContentRestrictions WHERE ContentId = '65562' ORDER BY GroupName"));
      // Page 005 (65545) has its own restrictions and no restricted ancestor.
      assertEquals(List.of(Arrays.asList("65545", null, "admin"), Arrays.asList("65545", null, "alice")),
          StandIn.rows(c, "SELECT ContentId, AncestorContentId, Username FROM AllUsersContentRestrictions WHERE ContentId = '65545' ORDER BY Username"));
      assertEquals("A value for 'contentid' is required in the WHERE clause (Column = value).",
          assertThrows(SQLException.class, () -> StandIn.rows(c, "SELECT * FROM AllGroupsContentRestrictions")).getMessage());
    }
  }
}
