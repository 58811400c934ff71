/*
 * Runs the UploadAttachment, DownloadAttachment and ContentSearch procedures through EXEC
 * statements on a driver connection. Uploaded files come from a temporary directory, or from a
 * stream bound as a parameter. Each upload is checked back through SELECT on Attachments and by
 * downloading it, both to a directory and as Base64. The remaining cases check the exact messages
 * for missing or blank inputs, and for a download that the ProviderPermissions setting does not
 * allow.
 */
package DalriZa;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Base64;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The stored procedures through EXEC: UploadAttachment, DownloadAttachment and ContentSearch.
 */
class ProcedureTest {

  /**
   * JUnit injects a fresh temporary directory here for each test and deletes it afterwards.
   */
  @TempDir
  Path dir;

  @Test
  void anUploadedFileIsListedDownloadedAndFound() throws Exception {
    Path file = dir.resolve("procedure-test.txt");
    Files.writeString(file, "bytes of the procedure test\n");
    Path out = Files.createDirectory(dir.resolve("out"));
    try (Connection c = StandIn.admin()) {
      // The upload answers one row: the string "true" in its first column and the new attachment's
      // id in its second.
      List<List<Object>> upload = StandIn.rows(c, "EXEC UploadAttachment ContentId = '65783', FileLocation = '" + file + "'");
      assertEquals("true", upload.get(0).get(0));
      String id = (String) upload.get(0).get(1);
      // The file's name becomes the attachment's title under content 65783, and the id from the
      // upload row is found there.
      assertEquals(List.of(id), StandIn.column(c, "SELECT Id FROM Attachments WHERE ContainerId = '65783' AND Title = 'procedure-test.txt'"));

      // With a FileLocation directory the download writes a file named after the title and answers
      // "True" (capitalised, unlike the upload's "true").
      assertEquals(List.of(List.of("True")), StandIn.rows(c, "EXEC DownloadAttachment AttachmentId = '" + id + "', FileLocation = '" + out + "'"));
      assertArrayEquals(Files.readAllBytes(file), Files.readAllBytes(out.resolve("procedure-test.txt")));
      // Without FileLocation and with Encoding = 'BASE64', the bytes come back as Base64 text in
      // the first column.
      String data = (String) StandIn.rows(c, "EXEC DownloadAttachment AttachmentId = '" + id + "', Encoding = 'BASE64'").get(0).get(0);
      assertArrayEquals(Files.readAllBytes(file), Base64.getDecoder().decode(data));

      // The search answers its results as JSON array text in a single column, not as one row per
      // hit.
      String results = (String) StandIn.column(c, "EXEC ContentSearch SearchTerm = 'Operations'").get(0);
      assertTrue(results.startsWith("[") && results.contains("\"title\":\"Operations Home\""), results);
    }
  }

  @Test
  void aHostHandsInAStream() throws Exception {
    // The FileStream placeholder takes the content in place of a FileLocation path, and FileName
    // supplies the title.
    try (Connection c = StandIn.admin(); PreparedStatement p = c.prepareStatement("EXEC UploadAttachment ContentId = ?, FileName = ?, FileStream = ?")) {
      p.setString(1, "65783");
      p.setString(2, "streamed.txt");
      p.setObject(3, new ByteArrayInputStream("streamed".getBytes(StandardCharsets.UTF_8)));
      // The stream is bound with setObject as an InputStream.
      assertEquals("true", StandIn.read(p.executeQuery()).get(0).get(0));
      // FileSize 8 is the UTF-8 byte length of "streamed", read back as a Long.
      assertEquals(List.of(8L), StandIn.column(c, "SELECT FileSize FROM Attachments WHERE Title = 'streamed.txt'"));
    }
  }

  @Test
  void missingInputsFailWithTheProceduresMessages() throws Exception {
    try (Connection c = StandIn.admin()) {
      // A missing source, a missing id and a whitespace-only search term each fail with the
      // procedure's own message.
      assertEquals("Either 'FileLocation' or 'FileStream' is required.", assertThrows(SQLException.class, () -> StandIn.rows(c, "EXEC UploadAttachment ContentId = '65783'")).getMessage());
      assertEquals("AttachmentId is required to download the attachment!", assertThrows(SQLException.class, () -> StandIn.rows(c, "EXEC DownloadAttachment Encoding = 'BASE64'")).getMessage());
      assertEquals("'SearchTerm' input parameter must be provided and cannot be null, empty, or whitespace-only.",
          assertThrows(SQLException.class, () -> StandIn.rows(c, "EXEC ContentSearch SearchTerm = ' '")).getMessage());
    }
    // ProviderPermissions=network leaves out diskio, so a download to a directory is refused
    // before any file is written.
    try (Connection c = StandIn.connect("User=admin;Password=admin;ProviderPermissions=network")) {
      assertEquals("DownloadAttachment needs the diskio permission, which ProviderPermissions does not give.",
          assertThrows(SQLException.class, () -> StandIn.rows(c, "EXEC DownloadAttachment AttachmentId = '65880', FileLocation = '" + dir + "'")).getMessage());
    }
  }
}
