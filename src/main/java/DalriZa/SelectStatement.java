/*
 * Parses SELECT in its constructor, trying each clause once in a fixed order. A clause written out
 * of that order, such as OFFSET before LIMIT, is left unread and finish rejects it.
 */
package DalriZa;

import java.util.ArrayList;
import java.util.List;

/**
 * SELECT items [FROM table] [WHERE condition] [ORDER BY keys] [LIMIT n] [OFFSET m].
 */
public class SelectStatement extends SqlStatement {

  private List<OrderByItem> orderBy = new ArrayList<>();
  private Expression limit;
  private Expression offset;

  public SelectStatement(ParseContext context) {
    super(context);
  }

  public SelectStatement(TokenReader reader, ParseContext context) throws Exception {
    super(context);
    reader.expect("SELECT");
    do {
      if (reader.consume("*")) {
        columns.add(new ExpansionAggregate());
        continue;
      }
      Expression e = ParseHelper.parseExpression(reader, this);
      if (e == null) {
        throw reader.error("Expected a column but the statement ended prematurely.");
      }
      String alias = ParseHelper.parseAlias(reader);
      // A bare column without an alias is kept as it is; any other expression, or an aliased
      // column, is wrapped in an Aggregate with the alias.
      columns.add(e instanceof Column && alias == null ? (Column) e : new Aggregate(e, alias));
    } while (reader.consume(","));
    if (reader.consume("FROM")) {
      readTable(reader);
      // A table alias is read so that finish does not reject it, but it is not kept.
      ParseHelper.parseAlias(reader);
    }
    if (reader.consume("WHERE")) {
      condition = ParseHelper.parseExpression(reader, this);
    }
    if (reader.consume("ORDER")) {
      reader.expect("BY");
      do {
        Expression key = ParseHelper.parseValue(reader);
        // DESC is tried first; otherwise an optional ASC is swallowed, so ASC and no keyword both
        // give Asc.
        SortDirection direction = reader.consume("DESC") ? SortDirection.Desc : SortDirection.Asc;
        if (direction == SortDirection.Asc) {
          reader.consume("ASC");
        }
        // Only a column key gets a name; any other key carries null and is kept only as an
        // expression.
        orderBy.add(new OrderByItem(key instanceof Column ? ((Column) key).getName() : null, key, direction));
      } while (reader.consume(","));
    }
    if (reader.consume("LIMIT")) {
      limit = ParseHelper.parseValue(reader);
    }
    if (reader.consume("OFFSET")) {
      offset = ParseHelper.parseValue(reader);
    }
    finish(reader);
  }

  public boolean hasWildcard() {
    for (Aggregate a : columns) {
      if (a instanceof ExpansionAggregate) {
        return true;
      }
    }
    return false;
  }

  public List<OrderByItem> getOrderBy() {
    return orderBy;
  }

  public Expression getLimit() {
    return limit;
  }

  public Expression getOffset() {
    return offset;
  }

  @Override
  protected void copyFrom(SqlStatement statement) {
    super.copyFrom(statement);
    // Gives the copy its own list of sort items; the items, limit and offset stay shared with the
    // original.
    orderBy = new ArrayList<>(((SelectStatement) statement).orderBy);
  }
}
