package DalriZa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Base64;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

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
  void oauth1SignsEachRequestWithTheConsumersKey(@TempDir Path dir) throws Exception {
    KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
    generator.initialize(2048);
    KeyPair consumer = generator.generateKeyPair();
    StandIn.server().trustConsumer("jdbc-test", consumer.getPublic());
    String oauth = "AuthScheme=OAuth;OAuthVersion=1.0;OAuthClientId=jdbc-test;CertificateStoreType=PEMKEY_FILE;CertificateStore=";
    Path file = Files.writeString(dir.resolve("signed.txt"), "signed");
    try (Connection c = StandIn.connect(oauth + pem(dir, consumer) + ";OAuthAccessToken=admin-oauth1"); Statement s = c.createStatement()) {
      assertEquals(List.of("Page 005"), StandIn.column(c, PAGE_005));
      s.executeUpdate("INSERT INTO Pages (Title, SpaceKey, StorageBody) VALUES ('Signed page', 'OPS', '<p>signed</p>')");
      String id = (String) StandIn.column(c, "SELECT Id FROM Pages WHERE Title = 'Signed page'").get(0);
      assertEquals("true", StandIn.column(c, "EXEC UploadAttachment ContentId = '" + id + "', FileLocation = '" + file + "'").get(0));
      s.executeUpdate("DELETE FROM Pages WHERE Id = '" + id + "'");
    }
    String wrongKey = oauth + pem(dir, generator.generateKeyPair()) + ";OAuthAccessToken=admin-oauth1";
    try (Connection c = StandIn.connect(wrongKey)) {
      assertEquals("OAuth 1.0 authentication failed: the signature is not valid (oauth_problem=signature_invalid).",
          assertThrows(SQLException.class, () -> StandIn.rows(c, PAGE_005)).getMessage());
    }
    try (Connection c = StandIn.connect(oauth + pem(dir, consumer) + ";OAuthAccessToken=nobody-oauth1")) {
      assertEquals("OAuth 1.0 authentication failed: the access token is not known (oauth_problem=token_rejected).",
          assertThrows(SQLException.class, () -> StandIn.rows(c, PAGE_005)).getMessage());
    }
  }

  /** The private key as a PKCS#8 PEM file. */
  private static String pem(Path dir, KeyPair pair) throws Exception {
    String body = Base64.getMimeEncoder().encodeToString(pair.getPrivate().getEncoded());
    return Files.writeString(Files.createTempFile(dir, "key", ".pem"), "-----BEGIN PRIVATE KEY-----\n" + body + "\n-----END PRIVATE KEY-----\n").toString();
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
    try (Connection c = StandIn.connect("AuthScheme=Anonymous"); Statement s = c.createStatement()) {
      assertTrue(StandIn.rows(c, PAGE_005).isEmpty());
      assertFalse(StandIn.rows(c, "SELECT Title FROM Pages WHERE Title = 'Page 006'").isEmpty());
      assertEquals("This request requires authentication.",
          assertThrows(SQLException.class, () -> s.executeUpdate("DELETE FROM Pages WHERE Id = '65538'")).getMessage());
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
