/*
 * Dialect named "SAPHana" with an empty schema separator. When resolveTable is asked to ensure the
 * native table, ensureTable first checks with getTables whether the table exists. If it does,
 * ensureTable executes the statement SchemaBuilder builds from a TableDefinition naming that
 * table. resolveTable then defers to the base class with ensure set to false.
 */
package DalriZa;

public class SapHanaDialect extends BaseDialect {

  public SapHanaDialect(ConnectionConfig dbConfig) {
    super(dbConfig);
  }

  @Override
  public String getDialectName() {
    return "SAPHana";
  }

  public static boolean isSapHanaDriver(String driverClass) {
    // A null or empty class name returns false; otherwise either name may match, ignoring case.
    return !Strings.isEmpty(driverClass) && 
        (Strings.matchesIgnoreCase(driverClass, "SAPHana") || Strings
            .matchesIgnoreCase(driverClass, "cdata.jdbc.saphana.SAPHANADriver"));
  }

  @Override
  public String getSchemaSeparator(boolean ignoreQuotes) throws Exception {
    return "";
  }
  
  @Override
  public void ensureTable(TableName tableName, boolean creating) throws Exception {
    boolean tableExists = false;

    // Check if table exists
    try {
      TableMeta[] tables = getTables(tableName.getCatalog(), tableName.getSchema(),
          tableName.getName(), (String) null);
      
      if (tables != null && tables.length > 0) {
        tableExists = true;
      }
    }
    catch (Exception ignored) {
      // Any lookup failure counts as no table, so nothing is executed.
      tableExists = false;
    }

    if (tableExists) {
      TableDefinition dropStatement = new TableDefinition(null);
      dropStatement.setTable(tableName);

      SchemaBuilder schemaBuilder = SchemaBuilder.create(); 
      schemaBuilder.add(dropStatement);

      CommandRequest dropRequest = new CommandRequest(
          QueryEncoder.toSql(schemaBuilder.getStatement()),
          1);
      execute(dropRequest, null, 0);
    }
  }

  @Override
  public TableName resolveTable(TableName baseTable, TableName nativeTable, boolean ensure, FetchOptions opts) throws Exception {
    if (ensure) {
      ensureTable(nativeTable, true);
    }

    // Passes false so the base class does not repeat the ensure step already done above.
    return super.resolveTable(baseTable, nativeTable, false, opts);
  }
}
