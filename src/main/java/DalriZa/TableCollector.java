/*
 * Walks a parsed SQL table reference and adds the tables that a TableFilter accepts to a shared
 * result list, each one transformed by the filter and tagged by kind. For each node the filter
 * decides separately whether to record it and whether to descend into it. Nested subqueries and
 * joins are walked by a new collector, and its results are appended after the node's own entry.
 * Scalar and EXISTS subqueries in expressions are walked by this same collector. renameTable
 * rewrites entries that were already collected, so it affects only names gathered before it is
 * called.
 */
package DalriZa;

final class TableCollector
  implements Visitor
{
  private final ExpressionList<TableName> results;

  private final TableFilter filter;

  public TableCollector(ExpressionList<TableName> results, TableFilter filter)
  {
    this.results = results;
    this.filter = filter;
  }

  @Override
  public void collectTables( TableName t )
    throws ItemException
  {
    if (t.isSubquery())
    {
      if (filter.accepts(t, TableKind.NestedQuery))
      {
        results.add(filter.transform(t, TableKind.NestedQuery));
      }
      if (filter.canDescend(t, TableKind.NestedQuery))
      {
        SelectQuery subquery = t.getSubquery();
        // A separate list keeps the nested tables together and appends them after the subquery's
        // own entry.
        ExpressionList<TableName> nested = new ExpressionList<TableName>();
        TableCollector sub = new TableCollector( nested, filter );
        try
        {
          subquery.accept( sub );
        }
        catch (Exception e)
        {
          // Any failure inside the nested walk is rethrown as an SQL error carrying the original
          // message.
          throw ErrorHelper.wrap( e, new ErrorInfo( ErrorCategory.SQL, Strings.getMessage( e ) ) );
        }
        results.addAll( nested );
      }
    }
    else if (t.isJoin())
    {
      if (filter.accepts(t, TableKind.NestedJoin))
      {
        results.add(filter.transform(t, TableKind.NestedJoin));
      }
      if (filter.canDescend(t, TableKind.NestedJoin))
      {
        TableName join = t.getJoin();
        ExpressionList<TableName> nested = new ExpressionList<TableName>();
        TableCollector sub = new TableCollector(nested, filter);
        try
        {
          join.accept(sub);
        }
        catch (Exception e)
        {
          throw ErrorHelper.wrap(e, new ErrorInfo(ErrorCategory.SQL, Strings.getMessage(e)));
        }
        results.addAll(nested);
      }
    }
    else
    {
      // plain tables, if the filter takes them
      if (!t.isFunction() && filter.accepts(t, TableKind.SimpleTable))
      {
        results.add(filter.transform(t, TableKind.SimpleTable));
      }
      // probe TVFs, if any are allowed
      if (t.isFunction() && filter.accepts(t, TableKind.TVF))
      {
        results.add(filter.transform(t, TableKind.TVF));
      }
    }

    if( t.hasJoinClause() )
    {
      // The joined table is handled by the same rules, and its results go straight into this list.
      collectTables(t.getJoinClause().getTable());
    }

    if( t.getPivot() != null )
    {
      // The pivot's source is recorded by the qualifier of t, not by t itself.
      TableName pivotSource = TableName.of( t.getQualifier() );
      if (filter.accepts(pivotSource, TableKind.Pivot))
      {
          results.add( filter.transform(pivotSource, TableKind.Pivot));
      }
    }

    {
      // Each table in the join chain is checked only as a simple table, and the collector does not
      // descend into it.
      for (JoinEntry je = t.getFirstJoin(); je != null; je = je.next())
      {
        TableName qt = je.getTable();
        if (filter.accepts(qt, TableKind.SimpleTable))
        {
          results.add(filter.transform(qt, TableKind.SimpleTable));
        }
      }
    }
  }

  @Override
  public void visitOther(SqlStatement st) throws ItemException
  {

  }

  @Override
  public void visitEmpty(Aggregate t) throws ItemException
  {

  }

  @Override
  public void visitSubquery(SubqueryExpression subquery) throws ItemException
  {
    // Only scalar and EXISTS subqueries are walked; other subquery types add nothing.
    if (subquery instanceof ScalarSubquery)
    {
      ScalarSubquery sq = (ScalarSubquery) subquery;
      SelectQuery q = sq.getQuery();
      TableName qtn = TableName.fromQuery(q);
      // canDescend is asked about the normalized name derived from the query, and a refusal skips
      // the whole subquery.
      if (!filter.canDescend(qtn.normalize(), TableKind.NestedQuery)) return;
      try
      {
        q.accept(this);
      }
      catch (Exception e)
      {
        throw ErrorHelper.wrap(e, new ErrorInfo(ErrorCategory.SQL, Strings.getMessage(e)));
      }
    }
    else if (subquery instanceof ExistsSubquery)
    {
      ExistsSubquery sq = (ExistsSubquery) subquery;
      SelectQuery q = sq.getQuery();
      TableName qtn = TableName.fromQuery(q);
      if (!filter.canDescend(qtn.normalize(), TableKind.NestedQuery)) return;
      try
      {
        q.accept(this);
      }
      catch (Exception e)
      {
        throw ErrorHelper.wrap(e, new ErrorInfo(ErrorCategory.SQL, Strings.getMessage(e)));
      }
    }
  }

  @Override
  public void renameTable(TableRename rename) throws ItemException
  {
    String oldName = rename.getTableName();
    // Walking backwards keeps removeAt from shifting entries not yet checked, and appended
    // replacements lie past the current index, so they are never matched again.
    for (int i = results.size() - 1; i >= 0; i--)
    {
      TableName t = results.get(i);
      if (Strings.equalsIgnoreCase(t.getName(), oldName))
      {
        results.removeAt(i);
        // The replacement keeps the old name and qualifier and takes only the schema from the
        // rename.
        results.add(TableName.builder(t.getName()).schema(rename.getSchema()).qualifier(t.getQualifier()).build());
      }
    }
  }
}
