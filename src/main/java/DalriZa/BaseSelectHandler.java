package DalriZa;

import java.util.ArrayList;
import java.util.List;

/**
 * Decides what of a SELECT goes to the server. Its query builder takes the WHERE,
 * the ORDER BY keys, the OFFSET and the LIMIT as far as it can; plan records what it took, so
 * that the driver applies the rest to the rows and the result is always right.
 */
public abstract class BaseSelectHandler {

  /** What goes to the server, and what the driver does itself. */
  public static class Plan {
    public boolean pushWhere;
    /** The part of the WHERE the driver checks on the rows; null for none. */
    public Expression clientWhere;
    public final List<OrderByItem> pushedOrder = new ArrayList<>();
    public boolean orderDone;
    public boolean pushLimit;
    public boolean pushOffset;
    /** An IN list the server takes only so many values of at a time, and how many. */
    public Comparison batchedIn;
    public int batchSize;
  }

  protected ConnectionHandle connection;
  protected RequestContext context;
  protected ExecutionContext statementContext;
  protected ResultContext queryState;
  protected QueryBuilderBase queryBuilder;
  private SelectStatement statement;

  public void init(RequestContext context, ExecutionContext statementContext) {
    this.context = context;
    this.connection = context.getSession();
    this.statementContext = statementContext;
  }

  /** The query builder that decides what a statement sends; null when none can be made. */
  protected abstract QueryBuilderBase createQueryBuilder(ResultContext results, SqlStatement statement) throws ItemException;

  /** Whether the LIMIT may go to the server. */
  protected boolean supportsLimit(Expression limit) {
    return true;
  }

  /** Whether the OFFSET may go to the server; the handler applies it to its builder. */
  protected boolean supportsOffset(Expression offset) {
    return offset instanceof Literal || offset instanceof Parameter;
  }

  /**
   * How the server handles a condition on a column. A column the server never returns (no
   * other:xpath and no mirror) can only be applied by the server.
   */
  protected Object resolveRestriction(Comparison comparison, TableName actualTable, String name) throws ItemException {
    TableMeta meta = queryState.column(name);
    boolean readable = !StringUtils.isEmpty(meta.getAttribute("other:xpath")) || StringUtils.toBoolean(meta.getAttribute("other:mirror"), false);
    return new Restriction(readable ? Restriction.Kind.None : Restriction.Kind.Ultimate, -1);
  }

  /** Makes the builder anew for these columns and gives it the condition. */
  protected void prepareQuery(ResultContext results, Expression criteria) throws ItemException {
    queryBuilder = createQueryBuilder(results, statement);
    if (queryBuilder != null && criteria != null) {
      queryBuilder.appendCondition(criteria, new ArrayList<>(), false);
    }
  }

  public Plan plan(ResultContext results, SelectStatement select) throws ItemException {
    statement = select;
    queryState = results;
    Plan plan = new Plan();
    Expression where = select.getCondition();
    prepareQuery(results, where);
    if (queryBuilder == null) {
      plan.clientWhere = where;
      return plan;
    }
    boolean whereDone = true;
    if (where != null) {
      boolean taken = queryBuilder.getUnsupported().isEmpty();
      // Part of an OR or NOT sent alone would narrow the result: then nothing is sent.
      plan.pushWhere = taken || !hasOrOrNot(where);
      Expression rest = plan.pushWhere ? clientPart(where, plan) : where;
      plan.clientWhere = taken ? null : rest;
      whereDone = plan.pushWhere && taken;
    }
    boolean orderTaken = true;
    for (OrderByItem item : select.getOrderBy()) {
      if (orderTaken && item.getColumn() != null && queryBuilder.addOrderBy(item)) {
        plan.pushedOrder.add(item);
      } else {
        orderTaken = false;
      }
    }
    plan.orderDone = orderTaken && plan.batchedIn == null;
    boolean rowsDone = whereDone && plan.orderDone;
    if (select.getOffset() != null && rowsDone) {
      plan.pushOffset = supportsOffset(select.getOffset());
    }
    if (select.getLimit() != null && rowsDone && (select.getOffset() == null || plan.pushOffset)) {
      plan.pushLimit = supportsLimit(select.getLimit());
    }
    return plan;
  }

  /** The conjuncts of the WHERE the server does not apply completely. */
  private Expression clientPart(Expression where, Plan plan) throws ItemException {
    if (where instanceof LogicalExpression && ((LogicalExpression) where).getConnective() == Connective.And) {
      Expression left = clientPart(((LogicalExpression) where).getLeft(), plan);
      Expression right = clientPart(((LogicalExpression) where).getRight(), plan);
      return left == null ? right : right == null ? left : new LogicalExpression(left, Connective.And, right);
    }
    if (where instanceof Comparison && ((Comparison) where).getLeft() instanceof Column) {
      Comparison r = (Comparison) where;
      String name = ((Column) r.getLeft()).getName();
      Restriction restriction = (Restriction) resolveRestriction(r, new TableName(null, null, queryState.getTableName()), name);
      if (restriction.getKind() == Restriction.Kind.RestrictedIn && r.getOperator() == Operator.IN) {
        plan.batchedIn = r;
        plan.batchSize = Math.max(1, restriction.getMaxItems());
      }
      if (restriction.getKind() == Restriction.Kind.Ultimate) {
        for (UnsupportedExpression u : queryBuilder.getUnsupported()) {
          if (u.getExpression() == where) {
            throw ErrorFactory.unsupported("The server cannot apply the condition {0}, and the driver cannot check it on the rows.", where);
          }
        }
        return null;
      }
    }
    return where;
  }

  private static boolean hasOrOrNot(Expression e) {
    if (e instanceof NotExpression) {
      return true;
    }
    if (e instanceof LogicalExpression) {
      LogicalExpression l = (LogicalExpression) e;
      return l.getConnective() == Connective.Or || hasOrOrNot(l.getLeft()) || hasOrOrNot(l.getRight());
    }
    return false;
  }
}
