package TordeVo;

/**
 * Statement representing a view definition.
 */
public class ViewDefinition extends SqlStatement {

  private boolean local = false;
  private boolean derived = false;
  /**
   * Stays null when the statement has no parenthesised column list.
   */
  private SqlList<ColumnRef> columns = null;
  private QueryStatement query = null;

  /**
   * Creates a new statement by parsing it.
   *
   * @param parser the parser use to parse the query statement.
   * @throws Exception if it was not possible to parse the statement
   */
  public ViewDefinition(SqlTokenizer parser, DialectConfig dialectConfig) throws Exception {
    super(dialectConfig);
    parse(parser);
  }

  public ViewDefinition(DialectConfig dialectConfig) {
    super(dialectConfig);
  }

  public void setQuery(QueryStatement query) {
  	this.query = query;
  }

  public void setLocal(boolean local) {
    this.local = local;
  }

  /**
   * Skips the leading token without checking it. Then reads an optional LOCAL or DERIVED (at most
   * one), VIEW, the table name, an optional "( columns )" list, AS, and finally the query. A
   * missing VIEW, AS or closing parenthesis fails in expect.
   */
  private void parse(SqlTokenizer parser) throws Exception {

    // Skip the current token
    parser.advance();

    // Parse optional VIEW modifiers
    SqlToken token = parser.current();
    // LOCAL and DERIVED are alternatives. After one is read, the other is not checked for.
    if (token.matches("LOCAL")) {
      parser.advance();
      local = true;
    } else if (token.matches("DERIVED")) {
      parser.advance();
      derived = true;
    }

    parser.expect("VIEW");
    // Sets the inherited table and tableName fields.
    table = SqlParser.parseTable(parser, dialect);
    tableName = table.getName();

    // Check whether optional columns are defined
    if (parser.current().equals(SqlToken.OPEN_PAREN)) {
      parser.advance();
      columns = SqlParser.parseColumns(parser, this);
      parser.expect(
              SqlToken.CLOSE_PAREN.text);
    }
    parser.expect("AS");

    query = SqlParser.parseQuery(parser, dialect);

  }

  @Override
  public void visit(StatementVisitor visitor) throws Exception {

  }

  @Override
  public Object clone() {
    // Built with a null dialect config and filled by copyFrom. columns and query end up shared
    // with the source, not duplicated.
    ViewDefinition clone = new ViewDefinition(null);
    clone.copyFrom(this);
    return clone;
  }

  @Override
  public SqlList<ColumnRef> getColumns() {
    return columns;
  }

  public QueryStatement getQuery() {
    return query;
  }

  /**
   * Returns whether this is a LOCAL view.
   *
   * @return true if this is a LOCAL view
   */
  public boolean isLocal() {
    return local;
  }

  /**
   * Returns whether this is a DERIVED view.
   *
   * @return true if this is a DERIVED view
   */
  public boolean isDerived() {
    return derived;
  }

  @Override
  protected void copyFrom(SqlStatement stmt) {
    super.copyFrom(stmt);
    ViewDefinition vstmt = (ViewDefinition) stmt;
    columns = vstmt.getColumns();
    query = vstmt.getQuery();
    local = vstmt.isLocal();
    derived = vstmt.isDerived();
  }
}
