package DalriZa;

import java.util.Hashtable;

/**
 * One statement while it runs: its parameters (such as tableName), the query and the tables
 * resolved for it.
 */
public class ExecutionContext {

  private final Hashtable<String, String> params = new Hashtable<>();
  private final Hashtable<String, MetaTable> tables = new Hashtable<>();
  private final QueryEncoder query;

  public ExecutionContext(QueryEncoder query) {
    this.query = query;
  }

  public String getParam(String name) {
    return params.get(name);
  }

  public void setParam(String name, String value) {
    params.put(name, value);
  }

  public QueryEncoder getQuery() {
    return query;
  }

  public void register(MetaTable table) {
    tables.put(StringUtils.normalize(table.getName()), table);
  }

  public MetaTable getTable(String name) {
    return tables.get(StringUtils.normalize(name));
  }
}
