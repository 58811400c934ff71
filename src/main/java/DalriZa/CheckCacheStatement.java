/*
 * Holds a parsed CHECKCACHE statement: a target table plus an optional AGAINST range, a WITH
 * REPAIR flag, SKIP DELETED and SKIP MODIFIED flags, and START and END conditions. The reader
 * constructor parses these clauses in any order until the statement end. validateNode limits START
 * and END to a parameter or a StdevAggregate of simple arguments. The other constructor and the
 * setters set the same state directly, and clone uses them to rebuild the statement field by
 * field.
 */
package DalriZa;

public class CheckCacheStatement extends SqlStatement {

  private boolean withRepair = false;

  private boolean hasAgainst = false;

  private boolean deleted = false;

  private boolean modified = false;

  private Criteria startNode;

  private Criteria endNode;

  private TableName againstRange;

  public CheckCacheStatement(ParseContext parseContext, TableName againstRange) {
    super(parseContext);

    // The given range becomes the target table, and index takes its bare table name; the
    // againstRange field stays null here, so resolveRange falls back to tableName unless
    // setAgainstRange is called.
    this.tableName = againstRange;
    this.index = againstRange.getTable();
  }

  public void setStartNode(Criteria startNode) {
    this.startNode = startNode;
  }

  public void setEndNode(Criteria endNode) {
    this.endNode = endNode;
  }

  public void setAgainstRange(TableName againstRange) {
    this.againstRange = againstRange;
  }

  public void setRepair(boolean withRepair) {
    this.withRepair = withRepair;
  }

  public void setDeleted(boolean deleted) {
    this.deleted = deleted;
  }

  public void setModified(boolean modified) {
    this.modified = modified;
  }

  public CheckCacheStatement(TokenReader reader, ParseContext parseContext) throws Exception {
    super(parseContext);
    parseClause(reader);
  }

  public boolean isRepair() {
    return withRepair;
  }

  public boolean isDeleted() {
    return deleted;
  }

  public boolean isModified() {
    return modified;
  }

  public Criteria getStartNode() {
    return startNode;
  }

  public Criteria getEndNode() {
    return endNode;
  }

  public TableName getAgainstRange() {
    return againstRange;
  }

  /**
   * Uses the AGAINST range if one is set, the source's table name when that range is a subquery,
   * and otherwise the statement's own table; with no AGAINST clause it returns tableName.
   */
  public TableName resolveRange() {
    return againstRange != null 
        ? ((againstRange.isSubquery() ? 
            againstRange.getSource().getTableName() : againstRange))
        : tableName;
  }

  public String getKeyword() {
    return "CHECKCACHE ";
  }

  @Override
  public void accept(Visitor visitor) throws Exception {
  }

  private void parseClause(TokenReader reader) throws Exception {
    // The first token is consumed and discarded before the table name is read.
    Token token = reader.next();

    TableName parsedTable = ClauseParser.parseTableName(reader);
    token = reader.peek();
    // The target is rebuilt from the catalog, schema and table parts of the parsed name.
    tableName = TableName.of(parsedTable.getCatalog(), parsedTable.getSchema(), parsedTable.getTable()).build();

    // Clauses may come in any order, and a repeated clause overwrites the earlier value; the loop
    // stops at end of input or at the statement terminator, which peek leaves unconsumed.
    while (!reader.isEnd() && !token.equals(Token.STATEMENT_END)) {
      if (token.is("AGAINST")) {
        token = reader.next();

        hasAgainst = true;
        // A parenthesised AGAINST target is parsed as an identifier at the current depth;
        // otherwise it is a table name rebuilt from its catalog, schema and table.
        if (reader.peek().equals(Token.PAREN_OPEN)) {
          againstRange = TableName.from(ClauseParser.parseIdentifier(reader, depth)).build();
        } else {
          TableName tbl = ClauseParser.parseTableName(reader);
          againstRange = TableName.of(tbl.getCatalog(), tbl.getSchema(), tbl.getTable()).build();
        }
        token = reader.peek();
      }
      else if (token.is("WITH")) {
        token = reader.next();
        reader.expect("REPAIR");

        withRepair = true;
        token = reader.peek();
      }
      else if (token.is("SKIP")) {
        token = reader.next();

        // This second next consumes the word after SKIP, which must be DELETED or MODIFIED; any
        // other word raises an invalid-token error.
        token = reader.next();
        if (token.is("DELETED")) {
          deleted = true;
        }
        else if (token.is("MODIFIED")) {
          modified = true;
        } else {
          throw reader.error("Invalid token: " + token.text);
        }
        token = reader.peek();
      }
      else if (token.is("START")) {
        token = reader.next();

        Criteria startCondition = ClauseParser.parseCondition(reader, this);
        // The condition is validated before it is stored, so a rejected START or END never reaches
        // startNode or endNode.
        validateNode(reader, startCondition);
        startNode = startCondition;

        token = reader.peek();
      }
      else if (token.is("END")) {
        token = reader.next();
        Criteria endCondition = ClauseParser.parseCondition(reader, this);
        validateNode(reader, endCondition);
        endNode = endCondition;

        token = reader.peek();
      } else {
        throw reader.error("Invalid token: " + token.text);
      }
    }
  }

  /**
   * A start or end condition may only be a parameter, or a StdevAggregate whose arguments are
   * operands, parameters, wildcards or nested StdevAggregates.
   */
  private void validateNode(TokenReader reader, Criteria node) throws Exception {
    if (node instanceof Parameter) {
      String name = node.getSource().getName().toString();
      // A parameter is accepted as it is, and its name is logged.
      Logger.log(name);
    } else if (node instanceof StdevAggregate) {
      StdevAggregate aggregate = (StdevAggregate) node;
      if (aggregate != null) {
        // Only the direct arguments are checked; a nested StdevAggregate is accepted without
        // looking at its own arguments.
        for (Criteria param : aggregate.getArguments()) {
          if (
              !(param instanceof Operand)
              && !(param instanceof Parameter)
              && !(param instanceof StdevAggregate)
              && !(param instanceof Wildcard)
          ) {
            // The error names the outer node, not the argument that failed, and the name is empty
            // when the node has no source.
            String name = node.hasSource() ? node.getSource().getName().toString() : "";
            throw reader.error("Invalid token: " + name);
          }
        }
      }
    } else {
      String name = node.hasSource() ? node.getSource().getName().toString() : "";
      throw reader.error("Invalid token: " + name);
    }
  }

  @Override
  public Object clone() {
    // The copy starts from the table-name constructor with a null parse context and then takes
    // each clause value through its setter; the start and end Criteria objects are shared with the
    // original, not duplicated.
    CheckCacheStatement copy = new CheckCacheStatement(null, tableName);
    copy.setDeleted(deleted);
    copy.setRepair(withRepair);
    copy.setStartNode(startNode);
    copy.setEndNode(endNode);
    copy.setAgainstRange(againstRange);
    copy.setModified(modified);
    copy.copyFrom(this);
    return copy;
  }

  @Override
  protected void copyFrom(SqlStatement statement) {
    CheckCacheStatement copy = (CheckCacheStatement) statement;

    super.copyFrom(statement);
  }

}
