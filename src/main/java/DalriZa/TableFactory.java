package DalriZa;

import java.io.InputStream;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads a table from its schema file, a JSON document in the schema folder of the driver:
 * {"table": {attribute: value}, "columns": [{"name", "type", attribute: value...}]}. Types are
 * varchar, int, bigint, double, boolean, date and datetime.
 */
public final class TableFactory {

  private TableFactory() {
  }

  public static MetaTable create(String tableName, String schemaFile, ConnectionHandle connection) throws ItemException {
    if (schemaFile == null) {
      throw ErrorFactory.create("Table '{0}' does not exist.", tableName);
    }
    JSONObject schema;
    try (InputStream in = TableFactory.class.getResourceAsStream("/schema/" + schemaFile)) {
      if (in == null) {
        throw ErrorFactory.create("The schema file {0} of table '{1}' is missing.", schemaFile, tableName);
      }
      schema = new JSONObject(new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8));
    } catch (ItemException e) {
      throw e;
    } catch (Exception e) {
      throw ErrorFactory.create("The schema file {0} cannot be read: {1}", schemaFile, e.getMessage());
    }
    Hashtable<String, String> attributes = new Hashtable<>();
    JSONObject table = schema.optJSONObject("table");
    if (table != null) {
      for (Iterator<String> k = table.keys(); k.hasNext(); ) {
        String key = k.next();
        attributes.put(StringUtils.normalize(key), table.get(key).toString());
      }
    }
    ArrayList<TableMeta> columns = new ArrayList<>();
    boolean cloud = new SessionInfo(connection).isCloud();
    // Unlike table, columns is required: org.json's getJSONArray throws when the key is missing or
    // is not an array.
    JSONArray list = schema.getJSONArray("columns");
    for (int i = 0; i < list.length(); i++) {
      JSONObject c = list.getJSONObject(i);
      // The column name doubles as label and the table name as entity; type defaults to varchar
      // and every column gets size 2000.
      TableMeta meta = new TableMeta(tableName, tableName, c.getString("name"), c.getString("name"), sqlType(c.optString("type", "varchar")), 2000);
      for (Iterator<String> k = c.keys(); k.hasNext(); ) {
        String key = k.next();
        meta.setAttribute(key, c.get(key).toString());
      }
      // In cloud a column's other:v2:* attributes stand for its other:* ones (other:v2:key for key).
      for (Iterator<String> k = c.keys(); cloud && k.hasNext(); ) {
        String key = k.next();
        if (key.startsWith("other:v2:")) {
          String name = key.substring("other:v2:".length());
          meta.setAttribute(name.equals("key") ? name : "other:" + name, c.get(key).toString());
        }
      }
      columns.add(meta);
    }
    return new MetaTable(tableName, columns.toArray(new TableMeta[0]), attributes);
  }

  public static void register(MetaTable table, ExecutionContext context) {
    context.register(table);
  }

  static int sqlType(String type) {
    // Case is ignored and unknown names fall to VARCHAR: INT gives INTEGER, text gives VARCHAR.
    switch (type.toLowerCase()) {
      case "int":
      case "integer":
        return Types.INTEGER;
      case "bigint":
      case "long":
        return Types.BIGINT;
      case "double":
        return Types.DOUBLE;
      case "bool":
      case "boolean":
        return Types.BOOLEAN;
      case "date":
        return Types.DATE;
      case "datetime":
      case "timestamp":
        return Types.TIMESTAMP;
      default:
        return Types.VARCHAR;
    }
  }
}
