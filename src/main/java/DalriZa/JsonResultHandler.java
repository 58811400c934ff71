package DalriZa;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Puts the parts of a procedure's JSON answer into its outputs: each mapped path gives the output
 * it is mapped to, as JSON text (or, flattened, the text of its value); the processor then
 * finishes the outputs.
 */
public class JsonResultHandler extends JsonResponseHandler {

  private final ProcedureCall call;
  private Hashtable<String, String> tableMappings = new Hashtable<>();
  private boolean flatten = true;
  private ResultProcessor processor;

  public JsonResultHandler(ProcedureCall call) {
    super(new HttpClient());
    this.call = call;
  }

  public void setTableMappings(Hashtable<String, String> tableMappings) {
    this.tableMappings = tableMappings;
  }

  public void setFlatten(boolean flatten) {
    this.flatten = flatten;
  }

  public void setProcessor(ResultProcessor processor) {
    this.processor = processor;
  }

  @Override
  public void handle(HttpExchange exchange) throws ItemException {
    Object document = JsonQuery.parseDocument(exchange.getResponseText());
    for (Map.Entry<String, String> m : tableMappings.entrySet()) {
      List<Object> found = JsonQuery.find(document, m.getKey());
      if (!found.isEmpty()) {
        Object value = found.get(0);
        call.setOutput(m.getValue(), flatten && value instanceof String ? (String) value : JsonQuery.toJsonText(value));
      }
    }
    if (processor != null) {
      processor.postProcess(call);
    }
  }
}
