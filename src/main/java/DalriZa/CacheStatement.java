/*
 * Parses one statement into one of four forms: CONNECTION SCHEMA CACHE, SCHEMA CACHE, MAX
 * CONNECTIONS with an integer, or a bare name. The result is kept in two flags, a name or a
 * connection limit. The public constructor parses straight away, while clone uses the private
 * constructor and then copyFrom to carry over the base state and all four fields.
 */
package DalriZa;

public class CacheStatement extends SqlStatement {

  private boolean schemaOnly = false;
  private boolean connectionOnly = false;
  private String cacheName = null;
  /**
   * -1 means no MAX CONNECTIONS clause was parsed.
   */
  private int maxConnections = -1;

  public CacheStatement(TokenReader reader, ParseContext context) throws Exception {
    super(context);
    parse(reader);
  }

  private CacheStatement(ParseContext context) {
    super(context);
  }

  public void parse(TokenReader reader) throws Exception {
    // Skips the leading token; the token after it decides which form follows.
    reader.next();
    Token token = reader.peek();
    if (token.is("CONNECTION")) {
      reader.next();
      reader.expect("SCHEMA");
      reader.expect("CACHE");
      connectionOnly = true;
    } else if (token.is("SCHEMA")) {
      reader.next();
      reader.expect("CACHE");
      schemaOnly = true;
    } else if (token.is("MAX")) {
      reader.next();
      reader.expect("CONNECTIONS");
      try {
        // Any failure here, such as MAX CONNECTIONS ten, becomes a syntax error that quotes the
        // offending token.
        token = reader.next();
        maxConnections = Integer.parseInt(token.text);
      } catch (Exception e) {
        throw reader.error(StringUtils.format("Syntax error near [{0}]. Expected an integer value.", new Object[] { token.text }));
      }
    } else {
      reader.next();
      cacheName = token.text;

      // A bare name must be the last token, so a name followed by anything else is rejected.
      if (!reader.atEnd()) {
        throw reader.error(StringUtils.format("Syntax error near [{0}]", new Object[] { token.text }));
      }
    }
  }

  public boolean isSchemaOnly() {
    return schemaOnly;
  }

  public boolean isConnectionOnly() {
    return connectionOnly;
  }

  public String getCacheName() {
    return cacheName;
  }

  public int getMaxConnections() {
    return maxConnections;
  }

  @Override
  public Object clone() {
    // The null context is filled in by copyFrom, which copies the base state before these fields.
    CacheStatement copy = new CacheStatement(null);
    copy.copyFrom(this);
    return copy;
  }

  @Override
  protected void copyFrom(SqlStatement statement) {
    super.copyFrom(statement);
    CacheStatement cacheStatement = (CacheStatement) statement;
    schemaOnly = cacheStatement.schemaOnly;
    maxConnections = cacheStatement.maxConnections;
    connectionOnly = cacheStatement.connectionOnly;
    cacheName = cacheStatement.cacheName;
  }

  @Override
  public void accept(Visitor visitor) throws Exception {
  }
}
