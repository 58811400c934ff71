/*
 * Downloads one attachment with an HTTP GET and delivers it to a folder, to a caller-supplied
 * stream, or as the output text "filedata". The URL is either built directly from Id and
 * AttachmentId (when useCloud is set) or taken from a DownloadLink found by querying the
 * Attachments table. The response is used only on status 200: the file name comes from the
 * Content-Disposition header, or is the attachment id when the header gives none, and Success is
 * set. configure(p) must run first because it fills the params, settings and url fields the rest
 * of the code reads.
 */
package DalriZa;

import java.io.OutputStream;

public class AttachmentDownloader extends ConfluenceTableSource implements StoredProcedure
{
  @Override
  public String getDescription()
  {
    return null;
  }

  @Override
  public void execute(ProcedureCall p) throws ItemException
  {
    configure(p);

    String id = p.getInput("Id");

    String attachmentId = p.getInput("AttachmentId");

    String requestURL = useCloud ? buildDownloadUrl(id, attachmentId) : resolveDownloadUrl(attachmentId);

    params.setProperty("url", requestURL);

    params.setProperty("requesttype", "get");

    String folderPath = p.getInput("FileLocation");

    OutputStream os = (OutputStream)p.getObject("stream:FileStream");

    // 0 = save into a folder, 1 = write to the given stream, 2 = return the data as output
    int mode = 0;

    // A folder takes priority and requires disk I/O permission; the stream is used only when no
    // folder is given.
    if (!StringUtils.isEmpty(folderPath))
    {
      mode = 0;

      ((ConnectionHandle)p.getObject("connection")).requirePermission("diskio", "DownloadAttachment");
    }
    else if (os != null)
    {
      mode = 1;
    }
    else
    {
      mode = 2;
    }

    HttpRequest request = new HttpRequest(params, OperationNames.fromCall(p));

    request.setUrl(requestURL);

    if (mode == 1)
    {
      request.setOutputStream(os);
    }

    HttpExchange exchange = new HttpExchange(request);

    ConfluenceHelper.applyAuthentication(settings, params, request);

    HttpClient http = new HttpClient();

    byte[] data;
    // The client is disposed even when the request throws.
    try {
      data = http.execute(exchange, "GET");
    } finally {
      http.dispose();
    }

    String fileName = "";

    // Any other status sets no outputs and raises no error here.
    if (exchange.getStatusCode() == 200)
    {
      // Base64 is chosen when the encoding input equals "BASE64" in any letter case; otherwise the
      // data is returned as text.
      boolean isBase64 = StringUtils.equalsIgnoreCase("BASE64", p.getInput("encoding"));

      boolean overwrite = StringUtils.toBoolean(p.getInput("Overwrite"), false);

      String contentDisposition = StringUtils.valueOf(exchange.getHeaders().get("content-disposition"));

      if (StringUtils.contains(contentDisposition, "filename", true))
      {
        // For 'attachment; filename="a.txt"' the text after the first '=' is '"a.txt"', which
        // becomes a.txt once the quotes are removed.
        String[] parts = StringUtils.split(contentDisposition, "=");

        if (parts.length > 0)
        {
          fileName = fileNameOnly(StringUtils.replace(parts[1], "\"", ""));
        }
      }

      if (StringUtils.isEmpty(fileName))
      {
        fileName = attachmentId;
      }

      if (mode == 2)
      {
        p.setOutput("filedata", isBase64 ? StringUtils.encodeBase64(data) : StringUtils.toText(data));
      }
      else if (mode == 0)
      {

        char lastChar = folderPath.charAt(folderPath.length() - 1);

        // A missing separator is added as the platform's, e.g. "/out" and "a.txt" give "/out/a.txt".
        folderPath = ((lastChar == '\\' || lastChar == '/') ? folderPath : folderPath + java.io.File.separatorChar) + fileName;

        FileStore.write(p, data, folderPath, FileStore.CREATE, overwrite);
      }

      p.setOutput("Success", "True");

      p.commitOutput();
    }
  }

  /**
   * Keeps the text after the last '/', '\\' or ':', so "../x/a.txt" gives "a.txt"; "." and ".."
   * become "" so the attachment id is used in their place.
   */
  private static String fileNameOnly(String name)
  {
    int i = Math.max(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')), name.lastIndexOf(':'));
    String n = name.substring(i + 1);
    return (n.equals(".") || n.equals("..")) ? "" : n;
  }

  private String resolveDownloadUrl(String attachmentId) throws ItemException
  {
    requireAttachmentId(attachmentId);

    String downloadLink = queryDownloadLink(attachmentId);

    UrlBuilder downloadUrl = new UrlBuilder(downloadLink);

    // a relative link is resolved against the server's base URL
    if (StringUtils.isEmpty(downloadUrl.getHost()))
    {
      // A link without a '?' has no query.
      String[] linkParts = StringUtils.split(downloadLink, "?");

      downloadUrl = new UrlBuilder(getBaseUrl()).withPath(StringUtils.trim(linkParts[0], true, "/"));

      // The text after the first '?', if any, becomes the query of the rebuilt URL.
      downloadUrl.setQuery(linkParts.length > 1 ? linkParts[1] : "");
    }

    String version = settings.getProperty("Version");

    if (!StringUtils.isEmpty(version))
    {
      // The Version setting is added as a query parameter whenever it is set.
      downloadUrl.addParameter("version", version);
    }

    return downloadUrl.build(false);
  }

  /**
   * For id 12 and attachment 34 the result is url + "content/12/child/attachment/34/download",
   * with "?version=" and the version added when Version is set; url is joined with no separator,
   * so it must end with '/'.
   */
  private String buildDownloadUrl(String id, String attachmentId) throws ItemException
  {
    requireIdAndAttachmentId(id, attachmentId);

    StringBuilder sb = new StringBuilder();

    sb.append(url).append(StringUtils.format("content/{0}/child/attachment/{1}/download",
      new String[]{id, attachmentId}));

    if (!StringUtils.isEmpty(settings.getProperty("Version")))
    {
      sb.append("?version=").append(settings.getProperty("Version"));
    }

    return sb.toString();
  }

  private void requireIdAndAttachmentId(String id, String attachmentId) throws ItemException
  {
    if (StringUtils.isEmpty(id) || StringUtils.isEmpty(attachmentId))
    {
      throw ErrorFactory.missingInput("Id and AttachmentId are required to download the attachment!");
    }
  }

  private void requireAttachmentId(String attachmentId) throws ItemException
  {
    if (StringUtils.isEmpty(attachmentId))
    {
      throw ErrorFactory.missingInput("AttachmentId is required to download the attachment!");
    }
  }

  private String queryDownloadLink(String attachmentId) throws ItemException
  {
    ResultRow[] atts = QueryRunner.query("SELECT DownloadLink FROM Attachments WHERE Id = '" +
      attachmentId.replace("'", "''") + "';", context);

    // An empty result, a null first row or an empty link raises an error naming the attachment id.
    if (atts.length > 0 && atts[0] != null && !StringUtils.isEmpty(atts[0].get("downloadlink")))
    {
      return atts[0].get("downloadlink");
    }
    else
    {
      throw ErrorFactory.create("Couldn't download attachment with id: {0}!", attachmentId);
    }
  }
}
