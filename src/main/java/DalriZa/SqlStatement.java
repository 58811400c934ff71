package DalriZa;

/**
 * A parsed SQL statement. Each kind parses itself from a TokenReader in its constructor, which
 * starts at the statement's first keyword.
 */
public abstract class SqlStatement implements Cloneable {

  protected ParseContext context;
  protected String tableName;
  protected String fullTableName;
  protected Expression condition;
  /** The columns: the select list, the SET list, or a procedure's inputs. */
  protected ExpressionList<Aggregate> columns = new ExpressionList<>();

  protected SqlStatement(ParseContext context) {
    this.context = context;
  }

  /** The table the statement works on, or null. */
  public String getEntityName() {
    return tableName;
  }

  public ExpressionList<Aggregate> getColumns() {
    return columns;
  }

  public void setColumns(ExpressionList<Aggregate> columns) {
    this.columns = columns;
  }

  /** The WHERE condition, or null. */
  public Expression getCondition() {
    return condition;
  }

  public void setCondition(Expression condition) {
    this.condition = condition;
  }

  /** Joins a condition to the WHERE with AND. */
  public void addCondition(Expression criterion) {
    condition = condition == null ? criterion : new LogicalExpression(condition, Connective.And, criterion);
  }

  /** Visits the statement, then its columns, then its table name. */
  public void accept(Visitor visitor) throws Exception {
    visitor.visit(this);
    for (Aggregate a : columns) {
      a.accept(visitor);
    }
    if (fullTableName != null) {
      visitor.visit(fullTableName);
    }
  }

  @Override
  public Object clone() {
    try {
      SqlStatement copy = (SqlStatement) super.clone();
      copy.copyFrom(this);
      return copy;
    } catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }

  @SuppressWarnings("unchecked")
  protected void copyFrom(SqlStatement statement) {
    context = statement.context;
    tableName = statement.tableName;
    fullTableName = statement.fullTableName;
    condition = statement.condition == null ? null : (Expression) statement.condition.clone();
    columns = (ExpressionList<Aggregate>) statement.columns.clone();
  }

  /** Reads the table name the statement works on. */
  protected void readTable(TokenReader reader) throws ItemException {
    TableName tn = ParseHelper.parseTableName(reader, context);
    if (StringUtils.isEmpty(tn.getName())) {
      throw reader.error("Expected table name but statement ended prematurely.");
    }
    tableName = tn.getName();
    fullTableName = tn.getFullName();
  }

  /** Reads what may follow a statement: a ';' and then nothing. */
  protected static void finish(TokenReader reader) throws ItemException {
    reader.consume(";");
    if (!reader.atEnd()) {
      throw reader.error(StringUtils.format("Unexpected '{0}'.", reader.peek()));
    }
  }
}
