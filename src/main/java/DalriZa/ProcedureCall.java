package DalriZa;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * One call of a stored procedure: its inputs, the objects a host hands in (the connection,
 * streams as "stream:Name"), its outputs, and the rows it has committed.
 */
public class ProcedureCall extends RequestContext {

  private final MutableProperties inputs;
  private final MutableProperties attributes = new MutableProperties();
  private MutableProperties outputs = new MutableProperties();
  private final Hashtable<String, Object> objects = new Hashtable<>();
  private final List<MutableProperties> rows = new ArrayList<>();

  public ProcedureCall(ConnectionHandle session, MutableProperties inputs) {
    super(session);
    this.inputs = inputs;
    objects.put("connection", session);
  }

  public String getInput(String name) {
    return inputs.getProperty(name);
  }

  public MutableProperties getInputs() {
    return inputs;
  }

  /** Settings given to the call beside its inputs. */
  public MutableProperties getAttributes() {
    return attributes;
  }

  public MutableProperties getOutputs() {
    return outputs;
  }

  /** An object handed in, by name without regard to case; null when none. */
  public Object getObject(String name) {
    return objects.get(StringUtils.normalize(name));
  }

  public void setObject(String name, Object value) {
    objects.put(StringUtils.normalize(name), value);
  }

  public void setOutput(String name, String value) {
    outputs.setProperty(name, value);
  }

  /** The outputs set so far become a row of the result. */
  public void commitOutput() {
    rows.add(outputs);
    outputs = new MutableProperties();
  }

  public List<MutableProperties> getRows() {
    return rows;
  }

  /**
   * Sends the request a bag describes (url, requesttype) and reads the columns it declares
   * (columnname/columnxpath pairs) from each element of its repeatelementxpath. A POST of a call
   * with FileLocation or a FileStream sends the file as multipart/form-data.
   */
  public ResultRow[] run(ResultCollector collector, MutableProperties params) throws ItemException {
    HttpRequest request = new HttpRequest(getSession().getAuthProperties(), getSession().getContext());
    request.applyProperties(params, HttpRequest.KEEP_EXISTING);
    request.setUrl(params.getProperty("url"));
    request.setMethod(StringUtils.firstNonEmpty(params.getProperty("requesttype"), "GET").toUpperCase());
    request.setAccept("application/json");
    ConfluenceHelper.applyAuthentication(request.getProperties(), request.getProperties(), request);
    HttpExchange exchange = new HttpExchange(request);
    if (request.getMethod().equals("POST") && (!StringUtils.isEmpty(getInput("FileLocation")) || getObject("stream:FileStream") != null)) {
      attachFile(request, exchange);
    }
    String json = new HttpClient().fetch(exchange);
    String[] names = params.getProperties("columnname");
    String[] paths = params.getProperties("columnxpath");
    TableMeta[] columns = new TableMeta[Math.min(names.length, paths.length)];
    for (int i = 0; i < columns.length; i++) {
      columns[i] = new TableMeta(names[i], names[i]);
      columns[i].setAttribute("other:xpath", paths[i]);
    }
    for (ResultRow row : new ResultParser().parse(json, params.getProperty("repeatelementxpath"), null, columns, null)) {
      collector.add(row);
    }
    return collector.getRows();
  }

  private void attachFile(HttpRequest request, HttpExchange exchange) throws ItemException {
    String location = getInput("FileLocation");
    String fileName = StringUtils.firstNonEmpty(getInput("FileName"), location == null ? null : Paths.get(location).getFileName().toString(), "file");
    byte[] data;
    try (InputStream in = location != null && !location.isEmpty() ? Files.newInputStream(Paths.get(location)) : (InputStream) getObject("stream:FileStream")) {
      data = in.readAllBytes();
    } catch (IOException e) {
      throw ErrorFactory.create("The file {0} cannot be read: {1}", location, e.getMessage());
    }
    String boundary = "----confluence-jdbc-" + Long.toHexString(System.nanoTime());
    ByteArrayOutputStream body = new ByteArrayOutputStream();
    String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName.replace("\"", "") + "\"\r\n"
        + "Content-Type: application/octet-stream\r\n\r\n";
    body.writeBytes(head.getBytes(StandardCharsets.UTF_8));
    body.writeBytes(data);
    body.writeBytes(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
    request.setContentType("multipart/form-data; boundary=" + boundary);
    // Confluence turns away uploads without this header (its check against cross-site requests).
    request.setHeader("X-Atlassian-Token", "no-check");
    exchange.setBody(body.toByteArray());
  }
}
