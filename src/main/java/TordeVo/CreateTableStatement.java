/*
 * Parses and holds a CREATE TABLE statement: any words between the first token and TABLE, an
 * optional IF NOT EXISTS, the table name, then either an AS query or column definitions, and an
 * optional ON COMMIT clause. The constructor parses in the order of the statement text, so each
 * step expects the tokenizer where the previous one stopped.
 */
package TordeVo;

/**
 * Create Table statement
 *
 */
public class CreateTableStatement extends SqlStatement
{
  private ItemList<ColumnDefinition> columnDefs  = new ItemList<ColumnDefinition>();
  private boolean ifNotExists      = false;
  private SelectStatement asQuery        = null;
  private String leadingText       = "";
  private String onCommit          = null;

  public boolean isIfNotExists() 
  { 
    return ifNotExists; 
  }

  public String getLeadingText()
  {
    return leadingText;
  }

  public void setLeadingText(String s)
  {
    leadingText = s;
  }
  
  public void setOnCommit(String onCommit)
  {
    this.onCommit = onCommit;
  }
  
  public String getOnCommit()
  {
    return onCommit;
  }

  public ItemList<ColumnDefinition> getColumnDefs() 
  { 
    return columnDefs; 
  }

  public SelectStatement getAsQuery()
  {
    return asQuery;
  }

  public void setColumnDefs(ItemList<ColumnDefinition> colDefs) 
  { 
    columnDefs = colDefs; 
  } 

  @Override
  public void accept(StatementVisitor visitor) throws Exception
  {
  }

  public CreateTableStatement(DbConnection dbCon)
  {
    super(dbCon);
  }

  public CreateTableStatement(Tokenizer tkn, DbConnection dbCon)
      throws Exception
  {
    super(dbCon);
    // The first token is skipped before leading words are collected; for example "CREATE GLOBAL
    // TEMPORARY TABLE t" gives leadingText "GLOBAL TEMPORARY".
    tkn.next();
    Token t = tkn.peek();
    while(!t.is("TABLE") 
        && !t.isEnd())
    {
      if ((leadingText == null) || (leadingText.length() == 0))
      {
        leadingText = t.text;
      }
      else
      {
        leadingText +=  " " + t.text;
      }
      tkn.next();
      t = tkn.peek();
    }
    tkn.consume("TABLE");
    parseTableName(tkn);

    parseTrailing(tkn);

    if(tkn.peek().is("AS"))
    {
      tkn.next();
      asQuery = SqlParser.parseQuery(tkn, dbCon);
    }
    else
    {
      // Without AS, column definitions are parsed into columnDefs using the inherited options.
      SqlParser.parseColumnDefinitions(tkn, columnDefs, options);
    }
    if (tkn.peek().is("ON"))
    {
      tkn.next();
      tkn.consume("COMMIT");
      Token t2 = tkn.next();
      // Only the word after COMMIT is kept: "ON COMMIT DELETE ROWS" stores "DELETE".
      onCommit = t2.text;
      tkn.consume("ROWS");
    }
  }

  /**
   * Hook for subclasses to consume extra text after the table name; here it consumes nothing.
   */
  protected void parseTrailing(Tokenizer tkn) throws Exception
  {
  }

  private void parseTableName(Tokenizer tkn)
    throws Exception
  {
    Token t = tkn.peek();
    if(t.is("IF"))
    {
      tkn.next();
      tkn.expect("NOT");
      tkn.expect("EXISTS");
      ifNotExists = true;
      t = tkn.peek();
    }
    if(t.isEnd())
    {
      // A statement that ends right after TABLE or IF NOT EXISTS is rejected with a parse error.
      throw tkn.error(
        Messages.translate("Expected table name but statement ended prematurely."));           
    }
    TableRef parsedRef = SqlParser.parseTableRef(tkn, getConnection());
    tableName = parsedRef.getName();
    // tableRef is rebuilt from catalog, schema and name only.
    tableRef = TableRef.of(
      parsedRef.getCatalog(), parsedRef.getSchema(), tableName).build();
  }

  @Override
  public Object clone()
  {
    // The copy starts from an unparsed instance with no connection and takes every field from this
    // one.
    CreateTableStatement s = new CreateTableStatement(null);
    s.copyFrom(this);
    return s;
  }

  @Override
  protected void copyFrom(SqlStatement cts)
  {
    super.copyFrom(cts);
    CreateTableStatement ctblStmt = 
      (CreateTableStatement)cts;
    // Column definitions and the AS query are cloned, while the other fields are assigned
    // directly.
    this.columnDefs = ctblStmt.columnDefs == null ? null : (ItemList<ColumnDefinition>)ctblStmt.columnDefs.clone();
    this.ifNotExists = ctblStmt.ifNotExists;
    this.leadingText = ctblStmt.leadingText;
    this.onCommit = ctblStmt.onCommit;
    this.asQuery = ctblStmt.getAsQuery() == null ? null : (SelectStatement)ctblStmt.getAsQuery().clone();
  }
}
