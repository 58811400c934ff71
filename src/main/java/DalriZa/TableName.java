/*
 * Holds a catalog, schema and table name as given and writes them as a bracketed, dot-joined name.
 */
package DalriZa;

/**
 * A table name with its optional catalog and schema.
 */
public class TableName {

  private final String catalog;
  private final String schema;
  private final String name;

  public TableName(String catalog, String schema, String name) {
    this.catalog = catalog;
    this.schema = schema;
    this.name = name;
  }

  public static TableName of(String catalog, String schema, String name) {
    return new TableName(catalog, schema, name);
  }

  public String getCatalog() {
    return catalog;
  }

  public String getSchema() {
    return schema;
  }

  public String getName() {
    return name;
  }

  public String getFullName() {
    // Parts that StringUtils.isEmpty rejects are left out: (null, dbo, Orders) gives
    // [dbo].[Orders].
    StringBuilder s = new StringBuilder();
    if (!StringUtils.isEmpty(catalog)) {
      s.append('[').append(catalog).append("].");
    }
    if (!StringUtils.isEmpty(schema)) {
      s.append('[').append(schema).append("].");
    }
    return s.append('[').append(name).append(']').toString();
  }
}
