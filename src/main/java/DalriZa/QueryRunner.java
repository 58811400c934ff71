/*
 * Runs SQL text on a connection and returns a Result of columns and rows, or a count of requests
 * sent. Each statement is parsed, its ? values are bound by number, and then it goes one of three
 * ways. A SELECT is planned by ConfluenceQueryHandler and read through ConfluenceTableSource, then
 * filtered, sorted, cut by OFFSET, LIMIT and MaxRows, and projected here. An INSERT, UPDATE or
 * DELETE becomes url, verb and body request maps, which send dispatches, and an EXEC runs one of
 * the named procedures. While a SELECT is read or a write request is built, the connection
 * context's "ExecutionContext" entry holds the resolved table, and the earlier entry is put back
 * afterwards, so nested runs (an INSERT's SELECT, a comment lookup) stay correct.
 */
package DalriZa;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Runs SQL on a connection: parses it, binds its parameters, and runs the statement through the
 * driver's classes. A SELECT goes to ConfluenceQueryHandler, which decides what the server
 * does, and to ConfluenceTableSource, which reads the rows; the rest is applied here.
 */
public final class QueryRunner {

  /** The outcome of a statement: columns and rows, or the count of rows changed. */
  public static class Result {
    /**
     * Parallel to types and to each rows entry by index. A write leaves all three null and sets
     * only updateCount.
     */
    public final String[] names;
    public final int[] types;
    public final List<Object[]> rows;
    /**
     * The number of requests a write sent; SELECT and EXEC results carry -1.
     */
    public final int updateCount;

    /**
     * Built only inside the package; callers read the public final fields.
     */
    Result(String[] names, int[] types, List<Object[]> rows, int updateCount) {
      this.names = names;
      this.types = types;
      this.rows = rows;
      this.updateCount = updateCount;
    }
  }

  /**
   * Only static methods, so no instance is ever made.
   */
  private QueryRunner() {
  }

  /** The rows of a SELECT, by column label. */
  public static ResultRow[] query(String sql, ConnectionHandle connection) throws ItemException {
    // Runs with no parameter values, so SQL holding any ? fails in bind with "No value was given".
    Result result = execute(connection, sql, new ArrayList<>());
    ResultRow[] rows = new ResultRow[result.rows.size()];
    for (int r = 0; r < rows.length; r++) {
      rows[r] = new ResultRow();
      // Each row gets one put per result column, in result order, keyed by the column's label.
      for (int c = 0; c < result.names.length; c++) {
        rows[r].put(result.names[c], result.rows.get(r)[c]);
      }
    }
    return rows;
  }

  /**
   * An ItemException from the parser passes through as is; any other exception is wrapped with the
   * code "Parse" and its message.
   */
  public static SqlStatement parse(ConnectionHandle connection, String sql) throws ItemException {
    TokenReader reader = new TokenReader(sql);
    try {
      return ParseHelper.parseStatement(reader, new ParseContext(connection));
    } catch (ItemException e) {
      throw e;
    } catch (Exception e) {
      throw new ItemException("Parse", e.getMessage(), e);
    }
  }

  public static Result execute(ConnectionHandle connection, String sql, List<Object> parameters) throws ItemException {
    SqlStatement statement = parse(connection, sql);
    // Binding comes before dispatch because planning a SELECT and building a write body both read
    // the parameter values.
    bind(statement, parameters);
    if (statement instanceof SelectStatement) {
      return select(connection, (SelectStatement) statement);
    }
    // The update count is the number of requests: an INSERT with three VALUES rows gives 3, while
    // an UPDATE or DELETE always gives 1, whatever the server changes.
    if (isWrite(statement)) {
      ArrayList<MutableProperties> requests = write(connection, statement);
      send(connection, requests);
      return new Result(null, null, null, requests.size());
    }
    if (statement instanceof ExecStatement) {
      return exec(connection, (ExecStatement) statement);
    }
    // Reached by any statement that is not SELECT, INSERT, UPDATE, DELETE or EXEC.
    throw ErrorFactory.unsupported("This statement is not supported: {0}", sql.trim());
  }

  /**
   * A batch of INSERT, UPDATE and DELETE statements, each with its parameters: the requests of
   * all of them are sent together. The counts are the rows each statement writes.
   */
  public static int[] executeBatch(ConnectionHandle connection, List<String> sqls, List<List<Object>> parameters) throws ItemException {
    // Requests pile up here, so a parse, bind or build failure in any statement throws before
    // anything is sent for the whole batch.
    ArrayList<MutableProperties> requests = new ArrayList<>();
    int[] counts = new int[sqls.size()];
    for (int i = 0; i < counts.length; i++) {
      SqlStatement statement = parse(connection, sqls.get(i));
      bind(statement, parameters.get(i));
      if (!isWrite(statement)) {
        throw ErrorFactory.unsupported("A batch takes INSERT, UPDATE and DELETE statements: {0}", sqls.get(i).trim());
      }
      ArrayList<MutableProperties> written = write(connection, statement);
      // For an INSERT of two rows followed by an UPDATE, counts become [2, 1] and three requests
      // go to send together.
      counts[i] = written.size();
      requests.addAll(written);
    }
    send(connection, requests);
    return counts;
  }

  private static boolean isWrite(SqlStatement statement) {
    return statement instanceof InsertStatement || statement instanceof UpdateStatement || statement instanceof DeleteStatement;
  }

  /** Gives each ? of a statement (@p1, @p2...) its value. */
  private static void bind(SqlStatement statement, List<Object> parameters) throws ItemException {
    // Parameters are gathered from the select list, the VALUES rows, the WHERE, and LIMIT and
    // OFFSET. They are matched to values by the number in their name, not by the order they are
    // found in.
    List<Parameter> found = new ArrayList<>();
    for (Aggregate a : statement.getColumns()) {
      collect(a, found);
    }
    if (statement instanceof InsertStatement) {
      for (Expression[] row : ((InsertStatement) statement).getValueLists()) {
        for (Expression e : row) {
          collect(e, found);
        }
      }
    }
    collect(statement.getCondition(), found);
    // The ? of an INSERT's SELECT or EXEC are numbered with the INSERT's own.
    if (statement instanceof InsertStatement && ((InsertStatement) statement).subquery != null) {
      bind(((InsertStatement) statement).subquery, parameters);
    }
    if (statement instanceof SelectStatement) {
      collect(((SelectStatement) statement).getLimit(), found);
      collect(((SelectStatement) statement).getOffset(), found);
    }
    for (Parameter p : found) {
      // "@p3" gives 3 and takes parameters.get(2). A name without "@p", or with no number after
      // it, gives 0. For example, with two values "@p3" fails as "parameter 3", and a name that
      // gives 0 fails showing the name itself.
      int index = p.getName().startsWith("@p") ? StringUtils.toInt(p.getName().substring(2), 0) : 0;
      if (index < 1 || index > parameters.size()) {
        throw ErrorFactory.create("No value was given for parameter {0}.", index < 1 ? p.getName() : String.valueOf(index));
      }
      p.setValue(Values.toDataValue(parameters.get(index - 1)));
    }
  }

  /**
   * Null, or any expression kind not listed, falls through every instanceof and adds nothing.
   */
  private static void collect(Expression e, List<Parameter> found) {
    if (e instanceof Parameter) {
      found.add((Parameter) e);
    } else if (e instanceof Aggregate) {
      collect(((Aggregate) e).getExpression(), found);
    } else if (e instanceof LogicalExpression) {
      collect(((LogicalExpression) e).getLeft(), found);
      collect(((LogicalExpression) e).getRight(), found);
    } else if (e instanceof NotExpression) {
      collect(((NotExpression) e).getOperand(), found);
    } else if (e instanceof Comparison) {
      collect(((Comparison) e).getLeft(), found);
      collect(((Comparison) e).getRight(), found);
    } else if (e instanceof ValueList) {
      for (Expression item : ((ValueList) e).getItems()) {
        collect(item, found);
      }
    } else if (e instanceof FunctionCall) {
      for (Expression item : ((FunctionCall) e).getArguments()) {
        collect(item, found);
      }
    }
  }

  private static Result select(ConnectionHandle connection, SelectStatement select) throws ItemException {
    // The mode is matched without case and stored on every row; sort later hands it to
    // Values.compare.
    boolean caseSensitive = StringUtils.equalsIgnoreCase(connection.getProperty("QueryEngineMode"), "CaseSensitive");
    List<ResultRow> rows;
    ResultContext columns;
    // With no FROM, one empty row is made, so project evaluates a select list such as SELECT 1
    // exactly once.
    if (select.getEntityName() == null) {
      columns = new ResultContext(null, new TableMeta[0]);
      rows = new ArrayList<>();
      rows.add(new ResultRow());
    } else {
      ExecutionContext exec = resolve(connection, select);
      MetaTable table = exec.getTable(select.getEntityName());
      columns = new ResultContext(table.getName(), table.getColumns());
      // Each column the query reads is looked up by name, with the result discarded, so any
      // failure from that lookup comes before a request is made.
      checkColumns(select, columns);
      // The earlier entry is kept and put back in finally, so a SELECT run inside a write, or
      // inside another SELECT, leaves the outer context in place.
      Object running = connection.getContext().get("ExecutionContext");
      connection.getContext().put("ExecutionContext", exec);
      try {
        rows = read(connection, select, columns, exec);
      } finally {
        PropertyUtils.setProperty(connection.getContext(), "ExecutionContext", running);
      }
    }
    for (ResultRow row : rows) {
      row.setCaseSensitive(caseSensitive);
    }
    return project(select, columns, rows);
  }

  /** The requests of a write: one, or one for each row an INSERT writes. */
  private static ArrayList<MutableProperties> write(ConnectionHandle connection, SqlStatement statement) throws ItemException {
    // An UPDATE or DELETE always makes exactly one request.
    ArrayList<MutableProperties> requests = new ArrayList<>();
    if (!(statement instanceof InsertStatement)) {
      requests.add(request(connection, statement));
      return requests;
    }
    // Each pass replaces the INSERT's value lists with a single row before building, so the
    // statement is left holding only the last row.
    for (Expression[] values : insertRows(connection, (InsertStatement) statement)) {
      // The builder takes the INSERT's one row of values.
      ExpressionList<Expression[]> row = new ExpressionList<>();
      row.add(values);
      ((InsertStatement) statement).setValueLists(row);
      requests.add(request(connection, statement));
    }
    return requests;
  }

  /**
   * INSERT, UPDATE or DELETE: the path of ConfluenceTableMap with its placeholders filled from the
   * WHERE, the JSON body from ConfluenceHelper's builders, as one request (url, requesttype and
   * postdata).
   */
  private static MutableProperties request(ConnectionHandle connection, SqlStatement statement) throws ItemException {
    // Checked before anything is resolved, so a read-only connection sends and reads nothing.
    if (connection.getBooleanProperty("Readonly", false)) {
      throw ErrorFactory.create("The connection is read-only (Readonly=true).");
    }
    Operation operation = new QueryEncoder(statement).getOperation();
    ExecutionContext exec = resolve(connection, statement);
    Object running = connection.getContext().get("ExecutionContext");
    connection.getContext().put("ExecutionContext", exec);
    try {
      MetaTable table = exec.getTable(statement.getEntityName());
      RequestProperties settings = RequestFactory.loadTableSettings(connection, null, null, table.getName(), false, true);
      // The flag is read from the table settings; a missing or unparseable value counts as false
      // and the write is refused.
      String flag = operation == Operation.INSERT ? "other:isInsertable" : operation == Operation.UPDATE ? "other:isUpdateable" : "other:isDeletable";
      if (!StringUtils.toBoolean(settings.getProperty(flag), false)) {
        throw ErrorFactory.create("{0} is not supported by table {1}.", operation, table.getName());
      }
      // Whether the connection is cloud decides the entity map, the base URL and whether the v2
      // API is used.
      boolean cloud = new SessionInfo(connection).isCloud();
      TableAccess tables = ConfluenceHelper.getDataEntities(connection, cloud);
      EntityType type = tables.getEntityType(table.getName());
      // A cloud write the table map gives a v2 path: the v2 base, the v2 body builders.
      boolean v2 = tables.usesV2Api(table.getName(), operation);
      ResultContext columns = writeColumns(connection, table);
      CqlFilterBuilder ctx = ConfluenceHelper.createFilterBuilder(new QueryEncoder(statement), columns, settings, tables, "key");
      String base = ConfluenceHelper.buildBaseUrl(connection, cloud, v2, false);
      Filter id = ctx.getFilters().get("id");
      // This runs only for a v2 comment DELETE whose WHERE gives an Id.
      if (v2 && type == EntityType.COMMENTS && operation == Operation.DELETE && id != null) {
        // A DELETE has only the Id: the comment's Location is read through the driver's own SELECT.
        List<Object> ids = new ArrayList<>();
        ids.add(id.getValue());
        // The lookup goes through execute, so it parses, resolves and reads like any SELECT,
        // saving and putting back this method's ExecutionContext as it does so. The first row's
        // Location is cast to String.
        List<Object[]> found = execute(connection, "SELECT Location FROM Comments WHERE Id = ?", ids).rows;
        if (found.isEmpty()) {
          throw ErrorFactory.create("Comment {0} does not exist.", id.getValue());
        }
        ctx.getValues().put("location", new ColumnValue(columns.column("Location"), (String) found.get(0)[0]));
      }
      // The v2 comment paths ({0}-comments) take the comment's Location.
      String url = type == EntityType.COMMENTS && (operation == Operation.INSERT || v2)
          ? ConfluenceHelper.buildPathWithLocation(base, ctx, type) : ConfluenceHelper.buildPath(base, ctx);
      // A DELETE sends no body, so postdata stays null.
      String body = null;
      if (operation != Operation.DELETE) {
        WriteMode mode = operation == Operation.INSERT ? WriteMode.INSERT : WriteMode.UPDATE;
        String crud = operation == Operation.INSERT ? "other:insertable" : "other:updatable";
        String required = operation == Operation.INSERT ? "other:requiredinsert" : "other:requiredupdate";
        // One of four builders is chosen: the v2 comment builder, the other v2 builder, the typed
        // builder when the entity type has a type name, and otherwise the generic builder with no
        // type.
        body = v2 && type == EntityType.COMMENTS ? ConfluenceHelper.buildCommentBody(ctx, columns, crud, required, type, mode)
            : v2 ? ConfluenceHelper.buildNonCommentBody(ctx, columns, crud, required, type, mode)
            : ConfluenceHelper.typeNameOf(type) != null
            ? ConfluenceHelper.buildTypedBodyWithAll(ctx, columns, crud, required, type, mode)
            : ConfluenceHelper.buildRequestBody(ctx, columns, crud, required, null);
      }
      // INSERT maps to POST, UPDATE to PUT, and DELETE to DELETE.
      String verb = operation == Operation.INSERT ? "POST" : operation == Operation.UPDATE ? "PUT" : "DELETE";
      MutableProperties request = new MutableProperties();
      request.setProperty("url", url);
      request.setProperty("requesttype", verb);
      request.setProperty("postdata", body);
      return request;
    } finally {
      PropertyUtils.setProperty(connection.getContext(), "ExecutionContext", running);
    }
  }

  /**
   * The rows an INSERT writes: its VALUES rows; or the rows of its SELECT or EXEC, run as that
   * statement runs alone, matched to the column list by position (without a list, the result's
   * columns name them); or for DEFAULT VALUES one row that sets nothing.
   */
  private static List<Expression[]> insertRows(ConnectionHandle connection, InsertStatement insert) throws ItemException {
    List<Expression[]> rows = new ArrayList<>();
    // DEFAULT VALUES gives one empty row, so one request is built that sets no columns.
    if (insert.isDefaultValues()) {
      rows.add(new Expression[0]);
      return rows;
    }
    // Plain VALUES rows are copied in their order.
    if (insert.subquery == null) {
      rows.addAll(insert.getValueLists());
      return rows;
    }
    // The subquery runs exactly as it would alone, including its own LIMIT and the connection's
    // MaxRows.
    Result result = insert.subquery instanceof SelectStatement
        ? select(connection, (SelectStatement) insert.subquery) : exec(connection, (ExecStatement) insert.subquery);
    // With no column list, the result names become the insert's columns: SELECT Title, SpaceKey
    // fills in Title and SpaceKey. With a list, two columns against three result columns fails.
    if (insert.getColumns().size() == 0) {
      for (String name : result.names) {
        insert.getColumns().add(new Column(name));
      }
    } else if (insert.getColumns().size() != result.names.length) {
      throw ErrorFactory.create("SQL column count does not match.");
    }
    for (Object[] values : result.rows) {
      Expression[] row = new Expression[values.length];
      for (int i = 0; i < row.length; i++) {
        // Each read value is wrapped as a bound Parameter, so the body builders take it as a value
        // and not as a column.
        row[i] = new Parameter(Values.toDataValue(values[i]));
      }
      rows.add(row);
    }
    return rows;
  }

  /**
   * One request goes through executeSingle and ConfluenceHelper's request path; several go to
   * executeAll as one batch.
   */
  private static void send(ConnectionHandle connection, ArrayList<MutableProperties> requests) throws ItemException {
    MutableProperties credentials = connection.getAuthProperties();
    // Zero requests also go to executeAll, as with an INSERT whose SELECT returns no rows.
    if (requests.size() != 1) {
      ConfluenceHelper.executeAll(credentials, requests);
      return;
    }
    // A single request is built as a JSON request from the stored url, verb and body, then run
    // with the cloud error mapping or the compact one.
    ConfluenceHelper.executeSingle(credentials);
    MutableProperties r = requests.get(0);
    HttpRequest request = ConfluenceHelper.createJsonRequest(credentials, credentials, r.getProperty("url"), r.getProperty("requesttype"), null);
    request.setBody(r.getProperty("postdata"));
    ErrorMapping errors = new SessionInfo(connection).isCloud() ? ConfluenceHelper.defaultErrorMapping() : ConfluenceHelper.createCompactErrorMapping();
    ConfluenceHelper.executeRequest(request, ConfluenceHelper.createResponseHandler(credentials, null, null, errors), errors);
  }

  /**
   * A table's columns for a write; the extra columns of ConfluenceColumnExtender are marked
   * other:extra. In cloud the schema file's other:v2:* attributes (TableFactory) stand for the
   * other:* ones: a column's v2 body path, whether v2 takes or needs it.
   */
  private static ResultContext writeColumns(ConnectionHandle connection, MetaTable table) throws ItemException {
    // Starts from the schema's columns. The SELECT * is parsed only so the extender can report the
    // extra columns.
    ResultContext columns = new ResultContext(table.getName(), table.getColumns());
    try {
      SelectStatement all = (SelectStatement) parse(connection, "SELECT * FROM [" + table.getName() + "]");
      for (Aggregate a : new ConfluenceColumnExtender().getColumns(connection, new RequestContext(connection), all)) {
        if (a instanceof ExtraColumn) {
          // An extra column missing from the schema is added as VARCHAR of size 2000. Every extra
          // column, old or new, gets the other:extra mark.
          if (!columns.hasColumn(a.getColumnName())) {
            columns.addColumn(new TableMeta(table.getName(), table.getName(), a.getColumnName(), a.getColumnName(), Types.VARCHAR, 2000));
          }
          columns.column(a.getColumnName()).setAttribute("other:extra", "true");
        }
      }
    } catch (ItemException e) {
      throw e;
    } catch (Exception e) {
      // Exceptions other than ItemException are wrapped with no code and with their message.
      throw new ItemException(null, e.getMessage(), e);
    }
    return columns;
  }

  /**
   * EXEC: the procedure of that name runs with the inputs; a stream given as an input is handed
   * in as the object "stream:Name". Its committed outputs are the rows.
   */
  private static Result exec(ConnectionHandle connection, ExecStatement statement) throws ItemException {
    String name = statement.getEntityName();
    // The procedure name is matched without case against three names; any other name fails.
    StoredProcedure procedure = StringUtils.equalsIgnoreCase(name, "DownloadAttachment") ? new AttachmentDownloader()
        : StringUtils.equalsIgnoreCase(name, "UploadAttachment") ? new AttachmentUploader()
        : StringUtils.equalsIgnoreCase(name, "ContentSearch") ? new ContentSearchCommand() : null;
    if (procedure == null) {
      throw ErrorFactory.create("Procedure '{0}' does not exist.", name);
    }
    MutableProperties inputs = new MutableProperties();
    ProcedureCall call = new ProcedureCall(connection, inputs);
    for (Aggregate input : statement.getColumns()) {
      // Inputs are evaluated with no row, so only constants and bound parameters give values.
      // Streams go in as objects, and every other value goes in as text.
      Object value = input.getExpression().evaluate(null);
      if (value instanceof java.io.InputStream || value instanceof java.io.OutputStream) {
        call.setObject("stream:" + input.getColumnName(), value);
      } else {
        inputs.setProperty(input.getColumnName(), Values.toText(value));
      }
    }
    // A procedure that is also a table source gets its table and session set up before it runs.
    if (procedure instanceof AbstractTableSource) {
      ((AbstractTableSource) procedure).setTable(name, call, new QueryEncoder(statement));
      ((AbstractTableSource) procedure).initSession();
    }
    procedure.execute(call);
    // The output columns are the union of the property names across all rows, in the order first
    // seen. A row missing a name gets whatever getProperty returns for it.
    List<String> names = new ArrayList<>();
    for (MutableProperties row : call.getRows()) {
      for (String output : row.names()) {
        if (!names.contains(output)) {
          names.add(output);
        }
      }
    }
    List<Object[]> rows = new ArrayList<>();
    for (MutableProperties row : call.getRows()) {
      Object[] values = new Object[names.size()];
      for (int i = 0; i < values.length; i++) {
        values[i] = row.getProperty(names.get(i));
      }
      rows.add(values);
    }
    // Every EXEC column is reported as VARCHAR, and the count is -1 as for a SELECT.
    int[] types = new int[names.size()];
    java.util.Arrays.fill(types, Types.VARCHAR);
    return new Result(names.toArray(new String[0]), types, rows, -1);
  }

  /** Finds the table through the server resolver, which reads its schema file. */
  static ExecutionContext resolve(ConnectionHandle connection, SqlStatement statement) throws ItemException {
    QueryEncoder encoder = new QueryEncoder(statement);
    ExecutionContext exec = new ExecutionContext(encoder);
    // The resolver reads the table name from this param, so it must be set before resolveTable.
    exec.setParam("tableName", statement.getEntityName());
    new ServerInternalTableResolver().resolveTable(connection, encoder, new ResolveContext(exec));
    return exec;
  }

  /**
   * Columns are gathered from the select list, the WHERE and ORDER BY. An ORDER BY that names a
   * select alias is skipped, because the alias is not a table column.
   */
  private static void checkColumns(SelectStatement select, ResultContext columns) throws ItemException {
    List<Column> used = new ArrayList<>();
    for (Aggregate a : select.getColumns()) {
      columnsOf(a, used);
    }
    columnsOf(select.getCondition(), used);
    for (OrderByItem o : select.getOrderBy()) {
      if (o.getColumn() == null || !isAlias(select, o.getColumn())) {
        columnsOf(o.getExpression(), used);
      }
    }
    for (Column c : used) {
      columns.column(c.getName());
    }
  }

  /**
   * Aliases match without case, and an item with a null alias never matches.
   */
  private static boolean isAlias(SelectStatement select, String name) {
    for (Aggregate a : select.getColumns()) {
      if (name.equalsIgnoreCase(a.getAlias())) {
        return true;
      }
    }
    return false;
  }

  /** The columns an expression reads. */
  static void columnsOf(Expression e, List<Column> out) {
    // Only a Column with no expression of its own is counted. Unlike collect, ValueList items are
    // not walked here.
    if (e instanceof Column && ((Column) e).getExpression() == null) {
      out.add((Column) e);
    } else if (e instanceof Aggregate) {
      columnsOf(((Aggregate) e).getExpression(), out);
    } else if (e instanceof LogicalExpression) {
      columnsOf(((LogicalExpression) e).getLeft(), out);
      columnsOf(((LogicalExpression) e).getRight(), out);
    } else if (e instanceof NotExpression) {
      columnsOf(((NotExpression) e).getOperand(), out);
    } else if (e instanceof Comparison) {
      columnsOf(((Comparison) e).getLeft(), out);
      columnsOf(((Comparison) e).getRight(), out);
    } else if (e instanceof FunctionCall) {
      for (Expression a : ((FunctionCall) e).getArguments()) {
        columnsOf(a, out);
      }
    }
  }

  private static List<ResultRow> read(ConnectionHandle connection, SelectStatement select, ResultContext columns, ExecutionContext exec) throws ItemException {
    RequestContext request = new RequestContext(connection);
    ConfluenceQueryHandler handler = new ConfluenceQueryHandler();
    handler.init(request, exec);
    // The plan says what the server takes (WHERE, ORDER BY, OFFSET, LIMIT) and what is left to
    // this method.
    BaseSelectHandler.Plan plan = handler.plan(columns, select);
    List<ResultRow> rows = new ArrayList<>();
    // The IN list is split only when it is longer than batchSize. With a batchSize of 50 and 120
    // items, the parts are 0–49, 50–99 and 100–119, giving three requests whose rows are joined in
    // that order.
    if (plan.batchedIn != null && ((ValueList) plan.batchedIn.getRight()).getItems().size() > plan.batchSize) {
      // The IN list is sent a part at a time; the rest of the WHERE goes with each part.
      ExpressionList<Expression> items = ((ValueList) plan.batchedIn.getRight()).getItems();
      for (int i = 0; i < items.size(); i += plan.batchSize) {
        ExpressionList<Expression> part = new ExpressionList<>();
        part.addAll(items.subList(i, Math.min(items.size(), i + plan.batchSize)));
        Comparison partIn = new Comparison(plan.batchedIn.getLeft(), Operator.IN, new ValueList(part));
        rows.addAll(readSource(connection, request, select, columns, plan, replace(select.getCondition(), plan.batchedIn, partIn)));
      }
    } else {
      // Otherwise one request is made, and the WHERE goes with it only when the plan pushes it.
      rows.addAll(readSource(connection, request, select, columns, plan, plan.pushWhere ? select.getCondition() : null));
    }
    List<ResultRow> kept = new ArrayList<>();
    for (ResultRow row : rows) {
      // The client-side WHERE runs on every row, and only a TRUE result keeps it; false and null
      // both drop the row.
      if (plan.clientWhere == null || Boolean.TRUE.equals(Values.toCondition(plan.clientWhere.evaluate(row)))) {
        kept.add(row);
      }
    }
    // Rows are sorted here only when the server did not already order them.
    if (!plan.orderDone && !select.getOrderBy().isEmpty()) {
      sort(kept, select);
    }
    // OFFSET is applied here only when it was not pushed: OFFSET 10 over 25 kept rows starts at
    // the eleventh.
    int offset = plan.pushOffset || select.getOffset() == null ? 0 : toCount(select.getOffset(), "OFFSET");
    // A LIMIT the server took is cut again: a sub-repeat can give more rows than elements.
    int limit = select.getLimit() == null ? -1 : toCount(select.getLimit(), "LIMIT");
    // MaxRows also caps the loop, and a negative value means no cap. LIMIT 100 with MaxRows 20
    // gives 20 rows, and LIMIT 0 gives none.
    int maxRows = StringUtils.toInt(connection.getProperty("MaxRows"), -1);
    List<ResultRow> result = new ArrayList<>();
    for (int i = offset; i < kept.size() && (limit < 0 || result.size() < limit) && (maxRows < 0 || result.size() < maxRows); i++) {
      result.add(kept.get(i));
    }
    return result;
  }

  /**
   * The tree is rebuilt only through AND/OR nodes, and the target is found by identity. A target
   * under any other node is left where it is.
   */
  private static Expression replace(Expression e, Expression target, Expression with) {
    if (e == target) {
      return with;
    }
    if (e instanceof LogicalExpression) {
      LogicalExpression l = (LogicalExpression) e;
      return new LogicalExpression(replace(l.getLeft(), target, with), l.getConnective(), replace(l.getRight(), target, with));
    }
    return e;
  }

  /** One request (and its pages) through ConfluenceTableSource, with what the plan sends. */
  private static List<ResultRow> readSource(ConnectionHandle connection, RequestContext request, SelectStatement select, ResultContext columns, BaseSelectHandler.Plan plan, Expression where) throws ItemException {
    // setTable, initSession, configure and openReader run in this order before the filter builder
    // is used.
    ConfluenceTableSource source = new ConfluenceTableSource();
    source.setTable(columns.getTableName(), request, new QueryEncoder(select));
    source.initSession();
    source.configure(request);
    source.openReader();
    CqlFilterBuilder filterBuilder = source.filterBuilder;
    List<Column> used = new ArrayList<>();
    // A * item is passed to the builder itself. Named columns are passed only if the table has
    // them, which leaves out aliases and unknown names.
    for (Aggregate a : select.getColumns()) {
      if (a instanceof ExpansionAggregate) {
        filterBuilder.accept(a);
      }
      columnsOf(a, used);
    }
    columnsOf(select.getCondition(), used);
    for (OrderByItem o : select.getOrderBy()) {
      columnsOf(o.getExpression(), used);
    }
    for (Column c : used) {
      if (columns.hasColumn(c.getName())) {
        filterBuilder.accept(c);
      }
    }
    if (where != null) {
      filterBuilder.appendCondition(where, new ArrayList<>(), false);
    }
    for (OrderByItem o : plan.pushedOrder) {
      filterBuilder.addOrderBy(o);
    }
    if (plan.pushOffset) {
      filterBuilder.applyOffset(select.getOffset());
    }
    // Pagesize defaults to 200, and the request limit is the smaller of the pushed LIMIT and the
    // page size. LIMIT 50 asks for 50; LIMIT 500 asks for 200 per page while read still gets 500.
    int pageSize = StringUtils.toInt(connection.getProperty("Pagesize"), 200);
    int limit = plan.pushLimit ? toCount(select.getLimit(), "LIMIT") : -1;
    filterBuilder.setLimit(limit >= 0 ? Math.min(limit, pageSize) : pageSize);
    filterBuilder.build();
    return source.read(filterBuilder.getFilterText(), filterBuilder.isSingleResultFilter(), mirror(filterBuilder), limit);
  }

  /**
   * The builder's mirror values are cast to a String map without a check.
   */
  @SuppressWarnings("unchecked")
  private static java.util.Map<String, String> mirror(CqlFilterBuilder filterBuilder) {
    return (java.util.Map<String, String>) filterBuilder.getMirrorValues();
  }

  /**
   * Evaluated with no row, so the value must be a literal or a bound parameter. Anything that is
   * not a Long of 0 or more, such as -1 or text, fails with the clause name.
   */
  private static int toCount(Expression e, String clause) throws ItemException {
    Object value = e.evaluate(null);
    if (!(value instanceof Long) || (Long) value < 0) {
      throw ErrorFactory.create("{0} takes a whole number of 0 or more.", clause);
    }
    return ((Long) value).intValue();
  }

  private static void sort(List<ResultRow> rows, SelectStatement select) throws ItemException {
    // The comparator cannot throw a checked exception, so failures are stored and the first is
    // thrown after sorting. A failing item falls through to the next ORDER BY item for that pair.
    List<ItemException> failure = new ArrayList<>();
    Comparator<ResultRow> order = (a, b) -> {
      for (OrderByItem o : select.getOrderBy()) {
        try {
          Object x = sortKey(select, o, a);
          Object y = sortKey(select, o, b);
          // Nulls sort first in ascending order, because null is less than any value. Desc negates
          // the result, so nulls come last.
          int c = x == null ? (y == null ? 0 : -1) : y == null ? 1 : Values.compare(x, y, a.isCaseSensitive());
          if (c != 0) {
            return o.getDirection() == SortDirection.Desc ? -c : c;
          }
        } catch (ItemException e) {
          failure.add(e);
        }
      }
      return 0;
    };
    rows.sort(order);
    if (!failure.isEmpty()) {
      throw failure.get(0);
    }
  }

  private static Object sortKey(SelectStatement select, OrderByItem o, ResultRow row) throws ItemException {
    // An ORDER BY name that the row lacks but that matches a select alias is evaluated through
    // that select item.
    if (o.getColumn() != null && !row.has(o.getColumn())) {
      for (Aggregate a : select.getColumns()) {
        if (o.getColumn().equalsIgnoreCase(a.getAlias())) {
          return a.evaluate(row);
        }
      }
    }
    return o.getExpression().evaluate(row);
  }

  /**
   * A * expands to the table's columns that are not marked other:pseudo, in table order. A plain
   * table column takes its schema type; any other item starts as Types.NULL.
   */
  private static Result project(SelectStatement select, ResultContext columns, List<ResultRow> rows) throws ItemException {
    List<String> names = new ArrayList<>();
    List<Integer> types = new ArrayList<>();
    List<Expression> items = new ArrayList<>();
    for (Aggregate a : select.getColumns()) {
      if (a instanceof ExpansionAggregate) {
        for (TableMeta m : columns.getColumns()) {
          if (!StringUtils.toBoolean(m.getAttribute("other:pseudo"), false)) {
            names.add(m.getName());
            types.add(m.getDataType());
            items.add(new Column(m.getName()));
          }
        }
      } else {
        names.add(a.getLabel());
        types.add(a instanceof Column && columns.hasColumn(a.getColumnName()) ? columns.column(a.getColumnName()).getDataType() : Types.NULL);
        items.add(a);
      }
    }
    List<Object[]> values = new ArrayList<>();
    for (ResultRow row : rows) {
      Object[] v = new Object[items.size()];
      for (int i = 0; i < v.length; i++) {
        v[i] = items.get(i).evaluate(row);
        // An unknown type is taken from the first non-null value in that column.
        if (types.get(i) == Types.NULL && v[i] != null) {
          types.set(i, JdbcResultSet.typeOf(v[i]));
        }
      }
      values.add(v);
    }
    int[] t = new int[types.size()];
    for (int i = 0; i < t.length; i++) {
      // A column that stays Types.NULL, because every value was null or there were no rows, is
      // reported as VARCHAR.
      t[i] = types.get(i) == Types.NULL ? Types.VARCHAR : types.get(i);
    }
    return new Result(names.toArray(new String[0]), t, values, -1);
  }
}
