package DalriZa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.List;
import org.junit.jupiter.api.Test;

/**
 * UseConnectionPooling: the driver takes its connections from ConnectionPoolManager and closing
 * gives them back; ConfigurableDataSource works as a connection.
 */
class PoolTest {

  @Test
  void pooledConnectionsKeepTheirSessionAndThePoolsLimits() throws Exception {
    String pooled = "AuthScheme=LDAP;User=alice;Password=alice;UseConnectionPooling=true;PoolMaxSize=1;PoolWaitTime=1";
    // The server is started once and shared by every test, so logins are counted from this
    // baseline and not as absolute numbers.
    int logins = StandIn.server().store().loginCount();
    for (int i = 0; i < 2; i++) {
      try (Connection c = StandIn.connect(pooled)) {
        assertEquals(List.of("DEV", "OPS"), StandIn.column(c, "SELECT Key FROM Spaces ORDER BY Key"));
      }
    }
    // Two pooled connections cost one login: closing the first hands its session back, and the
    // second open takes it.
    assertEquals(logins + 1, StandIn.server().store().loginCount());
    try (Connection held = StandIn.connect(pooled)) {
      // With PoolMaxSize=1 and the only connection held, a second open waits PoolWaitTime seconds
      // and then fails with a message that names both settings.
      assertEquals("No pooled connection was free within 1 seconds (PoolMaxSize=1).", assertThrows(SQLException.class, () -> StandIn.connect(pooled)).getMessage());
    }
    try (Connection c = StandIn.connect(pooled)) {
      // Closing the held connection released it, so this open still adds no login.
      assertEquals(logins + 1, StandIn.server().store().loginCount());
    }
    for (int i = 0; i < 2; i++) {
      StandIn.connect("AuthScheme=LDAP;User=alice;Password=alice").close();
    }
    // Without UseConnectionPooling each open logs in, which gives two more: baseline plus 3.
    assertEquals(logins + 3, StandIn.server().store().loginCount());
  }

  @Test
  void aConfigurableDataSourceWorksAsAConnection() throws Exception {
    Hashtable<String, Object> settings = new Hashtable<>();
    settings.put("url", StandIn.server().url());
    settings.put("user", "bob");
    settings.put("password", "bob");
    // The three settings (url, user, password) go into the named config that the data source is
    // set from and then applied with.
    NamedConnectionConfig config = new NamedConnectionConfig("stand-in", "the test server", settings);
    ConfigurableDataSource source = new ConfigurableDataSource("stand-in");
    source.setSettings(config);
    source.applySettings(config);
    source.open();
    // The opened source is wrapped as a proxied Connection, so it answers queries like one from
    // DriverManager.
    try (Connection c = JdbcProxy.wrap(Connection.class, new JdbcConnection(source, ConfluenceDriver.PREFIX))) {
      assertEquals(List.of("Bob Baker"), StandIn.column(c, "SELECT DisplayName FROM Users WHERE Username = 'bob'"));
    }
    // The three entries put in the settings above are what the config reports as saved.
    assertEquals(3, config.getSavedProperties().size());
  }
}
