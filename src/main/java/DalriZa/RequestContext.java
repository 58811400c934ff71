package DalriZa;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * One operation on a connection (a statement or a procedure call): the connection it runs on
 * (its session) and the objects handed from one step of it to the next.
 */
public class RequestContext {

  private final ConnectionHandle session;
  private final Hashtable<String, Object> properties = new Hashtable<>();

  public RequestContext(ConnectionHandle session) {
    this.session = session;
  }

  public ConnectionHandle getSession() {
    return session;
  }

  public Object getProperty(String name) {
    return properties.get(name);
  }

  public void setProperty(String name, Object value) {
    if (value == null) {
      properties.remove(name);
    } else {
      properties.put(name, value);
    }
  }

  /** A request bag with the connection's credentials. */
  public MutableProperties createSettings() {
    return session.getAuthProperties();
  }

  /**
   * Sends the request handed over as OpSettings with these settings and reads its columns
   * (HttpRequest.addColumn) from each element under its root path.
   */
  public MutableProperties[] execute(ResultParser parser, MutableProperties settings) throws ItemException {
    HttpRequest request = (HttpRequest) getProperty("OpSettings");
    request.getProperties().putAll(settings, true);
    String json = new HttpClient().fetch(new HttpExchange(request));
    List<TableMeta> columns = new ArrayList<>();
    for (Map.Entry<String, String> c : request.getColumns().entrySet()) {
      TableMeta meta = new TableMeta(c.getKey(), c.getKey());
      meta.setAttribute("other:xpath", c.getValue());
      columns.add(meta);
    }
    List<MutableProperties> result = new ArrayList<>();
    for (ResultRow row : parser.parse(json, request.getRootPath(), null, columns.toArray(new TableMeta[0]), null)) {
      MutableProperties values = new MutableProperties();
      for (TableMeta c : columns) {
        values.setProperty(c.getName(), row.get(c.getName()));
      }
      result.add(values);
    }
    return result.toArray(new MutableProperties[0]);
  }
}
