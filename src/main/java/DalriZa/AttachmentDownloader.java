package DalriZa;

import java.io.OutputStream;

/**
 * Downloads one attachment and delivers it to a folder, to a caller's stream or as the "filedata"
 * output, picked in that order of precedence.
 */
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

    // Cloud builds the URL from Id and AttachmentId; otherwise the download link is looked up by
    // AttachmentId alone.
    String requestURL = useCloud ? buildDownloadUrl(id, attachmentId) : resolveDownloadUrl(attachmentId);

    params.setProperty("url", requestURL);

    params.setProperty("requesttype", "get");

    String folderPath = p.getInput("FileLocation");

    OutputStream os = (OutputStream)p.getObject("stream:FileStream");

    // 0 = save into a folder, 1 = write to the given stream, 2 = return the data as output
    int toOperate = 0;

    // A non-empty FileLocation wins over a supplied stream, and only this path asks for the disk
    // permission.
    if (!StringUtils.isEmpty(folderPath))
    {
      toOperate = 0;

      ((ConnectionHandle)p.getObject("connection")).requirePermission("diskio", "DownloadAttachment");
    }
    else if (os != null)
    {
      toOperate = 1;
    }
    else
    {
      toOperate = 2;
    }

    HttpRequest conReq = new HttpRequest(params, OperationNames.fromCall(p));

    conReq.setUrl(requestURL);

    // In stream mode the request writes the body to the caller's stream, so nothing is written to
    // disk or output here.
    if (toOperate == 1)
    {
      conReq.setOutputStream(os);
    }

    HttpExchange conHand = new HttpExchange(conReq);

    ConfluenceHelper.applyAuthentication(settings, params, conReq);

    HttpClient http = new HttpClient();

    byte[] readed;
    try {
      readed = http.execute(conHand, "GET");
    } finally {
      http.dispose();
    }

    String saveTo = "";

    // Any status other than 200 ends without setting Success or committing output.
    if (conHand.getStatusCode() == 200)
    {
      boolean isBase64 = StringUtils.equalsIgnoreCase("BASE64", p.getInput("encoding"));

      boolean overwrite = StringUtils.toBoolean(p.getInput("Overwrite"), false);

      String cd = StringUtils.valueOf(conHand.getHeaders().get("content-disposition"));

      if (StringUtils.contains(cd, "filename", true))
      {
        // Splits on every '=', so only the text after the first '=' up to the next one is taken as
        // the name.
        String[] firstPart = StringUtils.split(cd, "=");

        if (firstPart.length > 0)
        {
          // Keeps only the last path segment, so a header name cannot point outside the target
          // folder.
          saveTo = fileNameOnly(StringUtils.replace(firstPart[1], "\"", ""));
        }
      }

      // With no usable name in the header the attachment id becomes the file name.
      if (StringUtils.isEmpty(saveTo))
      {
        saveTo = attachmentId;
      }

      if (toOperate == 2)
      {
        p.setOutput("filedata", isBase64 ? StringUtils.encodeBase64(readed) : StringUtils.toText(readed));
      }
      else if (toOperate == 0)
      {

        // Assumes a non-empty folder path, which the mode choice guarantees.
        char pc = folderPath.charAt(folderPath.length() - 1);

        // A missing separator is added as the platform's, e.g. "/out" and "a.txt" give "/out/a.txt".
        folderPath = ((pc == '\\' || pc == '/') ? folderPath : folderPath + java.io.File.separatorChar) + saveTo;

        FileStore.write(p, readed, folderPath, 2, overwrite);
      }

      p.setOutput("Success", "True");

      p.commitOutput();
    }
  }

  private static String fileNameOnly(String name)
  {
    // Cuts after the last '/', '\' or ':', e.g. "x/y:z.txt" gives "z.txt"; -1 keeps the whole
    // name.
    int i = Math.max(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')), name.lastIndexOf(':'));
    String n = name.substring(i + 1);
    // "." and ".." become empty so the caller falls back to the attachment id.
    return (n.equals(".") || n.equals("..")) ? "" : n;
  }

  private String resolveDownloadUrl(String attachmentId) throws ItemException
  {
    requireAttachmentId(attachmentId);

    String qResult = queryDownloadLink(attachmentId);

    UrlBuilder tempUri = new UrlBuilder(qResult);

    // a relative link is resolved against the server's base URL
    if (StringUtils.isEmpty(tempUri.getHost()))
    {
      // A link without a '?' has no query.
      String[] qps = StringUtils.split(qResult, "?");

      tempUri = new UrlBuilder(getBaseUrl()).withPath(StringUtils.trim(qps[0], true, "/"));

      tempUri.setQuery(qps.length > 1 ? qps[1] : "");
    }

    String version = settings.getProperty("Version");

    if (!StringUtils.isEmpty(version))
    {
      tempUri.addParameter("version", version);
    }

    return tempUri.build(false);
  }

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
    // Single quotes are doubled so the id stays inside the SQL string literal.
    ResultRow[] atts = QueryRunner.query("SELECT DownloadLink FROM Attachments WHERE Id = '" +
      attachmentId.replace("'", "''") + "';", context);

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
