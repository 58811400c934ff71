package DalriZa;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Turns the parts of a statement the server can take into a request: the filters (a name, value
 * and operator each), the values a write sets, and the path with its query text (result). What
 * it cannot take goes to unsupported, for the driver to apply to the rows.
 */
public abstract class QueryBuilderBase {

  protected final SqlStatement statement;
  protected ResultContext columns;
  protected RequestProperties properties;
  protected Operation operation;
  protected ConnectionHandle connection;
  protected Hashtable<String, Filter> filters = new Hashtable<>();
  protected ArrayList<UnsupportedExpression> unsupported = new ArrayList<>();
  protected Options options = new Options();
  protected String result;
  private final Hashtable<String, ColumnValue> values = new Hashtable<>();
  private final Hashtable<String, ColumnValue> extraValues = new Hashtable<>();

  protected QueryBuilderBase(SqlStatement statement, ResultContext columns) {
    this.statement = statement;
    this.columns = columns;
  }

  public void setConnection(ConnectionHandle connection) {
    this.connection = connection;
  }

  /** Builds the request text from the filters taken so far. */
  protected abstract void buildQuery() throws ItemException;

  public void build() throws ItemException {
    buildQuery();
  }

  /**
   * For a write: takes the values the statement sets and its condition, then builds the path.
   */
  public void prepare() throws ItemException {
    ExpressionList<Aggregate> rows = statement instanceof InsertStatement
        ? firstRow((InsertStatement) statement) : statement.getColumns();
    for (Aggregate a : rows) {
      TableMeta meta = columns.column(a.getColumnName());
      Object value = a.getExpression() == null ? null : a.getExpression().evaluate(null);
      ColumnValue v = new ColumnValue(meta, Values.toText(value));
      (StringUtils.toBoolean(meta.getAttribute("other:extra"), false) ? extraValues : values).put(StringUtils.normalize(meta.getName()), v);
    }
    if (statement.getCondition() != null && !appendCondition(statement.getCondition(), new ArrayList<>(), false)) {
      throw ErrorFactory.unsupported("{0} needs a WHERE clause of the form {1} = value.", operation, keyColumns());
    }
    build();
  }

  private ExpressionList<Aggregate> firstRow(InsertStatement insert) throws ItemException {
    ExpressionList<Aggregate> given = insert.getColumns();
    ExpressionList<Expression[]> rows = insert.getValueLists();
    ExpressionList<Aggregate> result = new ExpressionList<>();
    // DEFAULT VALUES sets no column: the required-column rule of the body answers it.
    if (insert.isDefaultValues()) {
      return result;
    }
    // QueryRunner hands the builder one row at a time.
    if (rows.size() != 1 || given.size() == 0) {
      throw ErrorFactory.unsupported("INSERT takes a column list.");
    }
    for (int i = 0; i < given.size(); i++) {
      result.add(new Column(given.get(i).getColumnName(), rows.get(0)[i]));
    }
    return result;
  }

  private String keyColumns() {
    StringBuilder s = new StringBuilder();
    for (TableMeta m : columns.getColumns()) {
      if (m.isIdColumn()) {
        s.append(s.length() > 0 ? ", " : "").append(m.getName());
      }
    }
    return s.toString();
  }

  public String getFilterText() {
    return result;
  }

  /** The path (and query) of a write, relative to the API base. */
  public String getPathSuffix() {
    return result;
  }

  /** The values a write sets, by lower-case column name. */
  public Hashtable<String, ColumnValue> getValues() {
    return values;
  }

  /** The values of the extra columns (other:extra), which are not part of the body as such. */
  public Hashtable<String, ColumnValue> getExtraValues() {
    return extraValues;
  }

  public List<UnsupportedExpression> getUnsupported() {
    return unsupported;
  }

  public Hashtable<String, Filter> getFilters() {
    return filters;
  }

  /** Whether the builder reads this select item: a column of the table, * or an expression. */
  public boolean accept(Aggregate aggregate) {
    return aggregate instanceof ExpansionAggregate || aggregate.getColumnName() == null || columns.hasColumn(aggregate.getColumnName());
  }

  /**
   * Takes a condition: AND is taken part by part; a comparison of a column with a value goes to
   * addFilter; anything else (OR, a negated AND, a comparison of two columns) is unsupported.
   *
   * @return whether the whole condition was taken
   */
  public boolean appendCondition(Expression expression, ArrayList<Filter> list, boolean negate) throws ItemException {
    if (expression instanceof NotExpression) {
      return appendCondition(((NotExpression) expression).getOperand(), list, !negate);
    }
    if (expression instanceof LogicalExpression && !negate && ((LogicalExpression) expression).getConnective() == Connective.And) {
      boolean left = appendCondition(((LogicalExpression) expression).getLeft(), list, false);
      boolean right = appendCondition(((LogicalExpression) expression).getRight(), list, false);
      return left && right;
    }
    if (expression instanceof Comparison) {
      Comparison r = (Comparison) expression;
      Column column = r.getLeft() instanceof Column ? (Column) r.getLeft() : null;
      Expression value = r.getRight();
      Operator op = r.getOperator();
      if (column == null && r.getRight() instanceof Column && isValue(r.getLeft())) {
        column = (Column) r.getRight();
        value = r.getLeft();
        op = mirror(op);
      }
      if (column != null && op != null && (isValue(value) || value instanceof ValueList && allValues((ValueList) value))) {
        TableMeta meta = columns.column(column.getName());
        ArrayList<String> items = new ArrayList<>();
        String text = null;
        if (value instanceof ValueList) {
          for (Expression item : ((ValueList) value).getItems()) {
            items.add(Values.toText(item.evaluate(null)));
          }
        } else {
          text = Values.toText(value.evaluate(null));
        }
        // The column's side holds the name the server knows it by.
        String name = StringUtils.firstNonEmpty(meta.getAttribute("other:internalname"), meta.getName());
        return addFilter(op, new ColumnCondition(meta, name, null), new ColumnCondition(meta, text, items), negate, expression);
      }
    }
    unsupported.add(new UnsupportedExpression(expression, ClauseType.Where));
    return false;
  }

  private static boolean isValue(Expression e) {
    return e instanceof Literal || e instanceof Parameter;
  }

  private static boolean allValues(ValueList list) {
    for (Expression item : list.getItems()) {
      if (!isValue(item)) {
        return false;
      }
    }
    return true;
  }

  /** The operator that keeps a comparison's meaning when its sides change places. */
  private static Operator mirror(Operator op) {
    switch (op) {
      case EQUAL:
      case NOT_EQUAL:
        return op;
      case SMALLER:
        return Operator.BIGGER;
      case SMALLER_EQUAL:
        return Operator.BIGGER_EQUAL;
      case BIGGER:
        return Operator.SMALLER;
      case BIGGER_EQUAL:
        return Operator.SMALLER_EQUAL;
      default:
        return null;
    }
  }

  /** Takes one comparison; the base class takes none. */
  public boolean addFilter(Operator operator, ColumnCondition condition, ColumnCondition valueCondition, boolean negate, Expression expression) throws ItemException {
    unsupported.add(new UnsupportedExpression(expression, ClauseType.Where));
    return false;
  }

  public boolean applyOffset(Expression expression) {
    return false;
  }

  public boolean addOrderBy(OrderByItem orderBy) {
    return false;
  }

  protected void addToList(ArrayList<Filter> list, boolean expand, Filter filter) {
    list.add(filter);
  }

  /**
   * The path of a write: the first path whose {placeholders} the filters fill. With
   * fillPositional false, positional placeholders ({0}) stay for the caller. The filters of a
   * delete that fill no placeholder become query parameters.
   */
  protected String buildStatement(Hashtable<String, Filter> filters, String[] paths, boolean fillPositional, boolean isDelete, Options options) throws ItemException {
    ArrayList<Filter> list = new ArrayList<>(filters.values());
    String path = OperationNames.fillPath(paths, list, fillPositional);
    return isDelete ? path + OperationNames.buildWhere(list, true, !path.contains("?")) : path;
  }
}
