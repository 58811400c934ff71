package DalriZa;

/**
 * Gives the columns of a statement's table as the engine knows them: those of its schema file.
 * A subclass adds the extra columns a table takes in writes.
 */
public class BaseColumnExtender {

  public ExpressionList<Aggregate> getColumns(ConnectionHandle conn, RequestContext context, SelectStatement sel) throws Exception {
    ExpressionList<Aggregate> columns = new ExpressionList<>();
    ExecutionContext running = (ExecutionContext) conn.getContext().get("ExecutionContext");
    for (TableMeta meta : running.getTable(sel.getEntityName()).getColumns()) {
      columns.add(new Column(meta.getName()));
    }
    return columns;
  }
}
