/*
 * Resolves column expressions against a fixed array of column descriptions, and builds select-list
 * schemas from column metadata. On the first resolve call the columns are grouped by lower-cased
 * table name into tableCache. Each later lookup picks a table key from the expression's table, the
 * base table or a shared no-table key, then finds the column by label or by name, depending on
 * byName and the kind of expression. The static builders do not touch that state: buildColumns
 * turns result metadata rows into ColumnInfo entries, and buildSchema and buildTableSchema turn
 * columns into a SelectQuery that lists one ColumnRef per included column.
 */
package TordeVo;

import java.util.Hashtable;
import java.util.List;

public class QueryTableResolver
  extends ColumnResolver
{
  /**
   * Built lazily from columns on the first resolve and never rebuilt; maps lower-cased table
   * names, and any InternalTableName key, to the ColumnTable holding that table's columns.
   */
  private Hashtable<String, ColumnTable>   tableCache;
  /**
   * Read only when tableCache is first built, so later resolves use the index made from the array
   * as it was at that moment.
   */
  private ColumnInfo[]               columns;

  /**
   * True when columns are looked up by their label
   */
  private boolean                  byName;

  /**
   * Creates QueryTableResolver using a column schema
   */
  public QueryTableResolver(ColumnInfo[] columnSchema)
  {
    columns = columnSchema;
    byName = false;
  }

  public void setByName(boolean b)
  {
    // byName is read on every lookup, so changing it takes effect even after the cache has been
    // built.
    byName = b;
  }

  /**
   * Resolve an expression to a column of the indexed tables, falling back
   * on the columns without a table reference
   */
  @Override
  public ColumnInfo resolve(TableRef baseTable, Expression expr) throws Exception
  {
    ColumnInfo column;
    if (tableCache == null)
    {
      tableCache = indexTables(columns);
    }

    TableRef colTbl = expr.getTable();
    String tblName = null;
    // An expression table with neither an alias nor a name is replaced by the base table; a
    // reference to "orders" with no alias resolves against "orders".
    if (colTbl == null || (StringUtil.isNullOrEmpty(colTbl.getAlias()) && StringUtil.isNullOrEmpty(colTbl.getName())))
    {
      colTbl = baseTable;
    }

    if (colTbl != null)
    {
      // Alias wins over name, so a table aliased "o" is looked up as "o", and that key must match
      // one built by indexTables from a column's table name or InternalTableName.
      String n = colTbl.getAlias();
      if (StringUtil.isNullOrEmpty(n))
      {
        n = colTbl.getName();
      }

      if (StringUtil.isNullOrEmpty(n))
      {
        // No table found
        // Use the no table ref
        tblName = "__no_table_ref_#cdata";
      }
      else
      {
        tblName = n;
      }
    }
    else
    {
      tblName = "__no_table_ref_#cdata";
    }

    // A miss under the chosen table is retried under the no-table key, so columns without a table
    // reference act as a fallback for every table; null comes back only when both lookups miss.
    column = lookupColumn(tblName, expr);
    if (column == null)
    {
      tblName = "__no_table_ref_#cdata";
      column = lookupColumn(tblName, expr);
    }
    return column;
  }

  /**
   * Retrieve result metadata information and convert it into a ColumnInfo array
   */
  public static ColumnInfo[] buildColumns(
    ConnectionProperties props, 
    String tblName, 
    List<MutableProperties> res) 
    throws Exception
  {

    String tNameFromRes = null;
    // The loop stops at the first row whose TableName is non-null; if that value is empty, tblName
    // is used even when a later row holds a name.
    for (int i = 0; i < res.size() && tNameFromRes == null; i++)
    {
      tNameFromRes = res.get(i).getProperty("TableName");
    }
    if (StringUtil.isNullOrEmpty(tNameFromRes))
    {
      tNameFromRes = tblName;
    }

    ColumnInfo[] cols = new ColumnMetadataReader(props, null).readColumns(
      tNameFromRes, res, false);

    ColumnInfo[] sourceCols = 
      new ColumnInfo[cols.length];
    for (int j = 0; j < cols.length; j++)
    {
      ColumnInfo col = cols[j];
      // The BaseColumnName property is preferred and the column's own name is the fallback; it is
      // handed to ColumnFactory.create together with the result column name and the position j.
      String origName = col.getProperty("BaseColumnName");
      if (origName == null)
      {
        origName = col.getColumnName();
      }

      sourceCols[j] = ColumnFactory.create(
        j, col.getTableAlias(), col.getTableAlias(), 
        origName, col.getColumnName(), col);
    }

    return sourceCols;
  }

  /**
   * Build a schema object from a set of columns
   */
  public static SelectStatement buildSchema(
    ColumnInfo[] cols, TableRef baseTable, 
    boolean nonSelectColsCanBeOmitted, SqlStatement stmtExprMap)
    throws Exception
  {
    // Null or empty input is rejected before anything is built, with the same error
    // buildTableSchema gives for an empty table.
    if (cols == null || cols.length <= 0)
    {
      throw Errors.create(
        ErrorCategory.CORE, "Unable to get schema.");
    }

    ItemList<ColumnRef> selectList = new ItemList<ColumnRef>();
    for (int i = 0; i < cols.length; i++)
    {
      ColumnInfo col = cols[i];
      ColumnRef icExpr = null;
      // A column is kept unless omission is allowed and the column is not selectable; with
      // nonSelectColsCanBeOmitted false every column is kept.
      if (!nonSelectColsCanBeOmitted
          || (nonSelectColsCanBeOmitted 
              && col.isSelectable()))
      {
        TableRef tbl = null;
        Expression expr  = null;

        String cName = col.getSourceColumnName();
        // With a statement map, the column's table alias is swapped for the alias of the matching
        // table in that statement, and the source name is looked up there; without a map, or on a
        // miss, tbl and expr stay null.
        if (stmtExprMap != null)
        {
          if (!StringUtil.isNullOrEmpty(col.getTableAlias()))
          {
            TableRef orig = stmtExprMap.findTable(col.getTableAlias());
            if (orig != null)
            {
              tbl = TableRef.aliased(orig.getAlias()).build();
            }
          }

          if (!StringUtil.isNullOrEmpty(cName))
          {
            expr = 
              stmtExprMap.findColumn(col.getTableAlias(), cName);
          }
        }

        // A mapped expression contributes its own name plus the source name; otherwise the
        // column's plain name is used with whatever table ref was found.
        if (expr != null)
        {
          icExpr = 
            new ColumnRef(tbl, expr.getName(), cName);
        }
        else
        {
          icExpr = new ColumnRef(tbl, col.getColumnName());
        }
        selectList.add(icExpr);
      }
    }

    // baseTable must be non-null here, and only its alias names the table of the resulting query.
    String tblName = baseTable.getAlias();
    return new SelectQuery(selectList, null, null, null, null, false, TableRef.aliased(tblName).build(), null, false, null, null, false, null);
  }

  /**
   * <p>  Build a new StatementHolder that contains column references. </p> 
   *
   * @param   tbl   Table with basic schema info.
   * @param   tblName   Name of table to build StatementHolder for.
   * @param   nonSelectColsCanBeOmitted Column marked as non-select columns
   *          cannot be included in the select list. This is typically
   *          Foreign keys
   */
  public static StatementHolder buildTableSchema(ColumnTable tbl,
    String tblName, boolean nonSelectColsCanBeOmitted) throws Exception
  {
    // Passing no statement map means every included column becomes a plain ColumnRef by column
    // name with no table ref.
    return buildTableSchema(tbl, tblName, nonSelectColsCanBeOmitted, null);
  }

  /**
   * <p>  Build a new StatementHolder that contains column references. </p> 
   *
   * @param   tbl   Table with basic schema info.
   * @param   tblName   Name of table to build StatementHolder for.
   * @param   nonSelectColsCanBeOmitted Column marked as non-select columns
   *          cannot be included in the select list. This is typically
   *          Foreign keys
   * @param   stmtExprMap
   *            Map of column names to the underlying expression they represent.
   *            Used in cases where direct mapping of column ID to actual column
   *            isn't appropriate (e.g. in cases where the returned column is not
   *            really a "true" column, but a user defined column)
   */
  public static StatementHolder buildTableSchema(ColumnTable tbl,
    String tblName, 
    boolean nonSelectColsCanBeOmitted, 
    SqlStatement stmtExprMap) throws Exception
  {
    // The selection and mapping rules match buildSchema, applied by column index over the
    // ColumnTable; the query is wrapped in a StatementHolder, and an empty table raises the schema
    // error.
    if (!tbl.isEmpty())
    {
      ItemList<ColumnRef> selectList = new ItemList<ColumnRef>();
    
      for (int i = 0; i < tbl.getColumnCount(); i++)
      {
        if (!nonSelectColsCanBeOmitted
            || (nonSelectColsCanBeOmitted && tbl.isSelectable(i)))
        {
          TableRef tableRef = null;
          Expression expr = null;

          String cName = tbl.getSourceColumnName(i);
          if (stmtExprMap != null)
          {
            if (!StringUtil.isNullOrEmpty(tbl.getTableAlias(i)))
            {
              TableRef orig = stmtExprMap.findTable(tbl.getTableAlias(i));
              if (orig != null)
              {
                tableRef = TableRef.aliased(orig.getAlias()).build();
              }
            }

            if (!StringUtil.isNullOrEmpty(cName))
            {
              expr = 
                stmtExprMap.findColumn(tbl.getTableAlias(i), cName);
            }
          }


          ColumnRef newExpr = null;
          if (expr != null)
          {
            newExpr = new ColumnRef(tableRef, 
              expr.getName(), cName);
          }
          else
          {
            newExpr = new ColumnRef(
              tableRef, tbl.getColumnName(i));
          }
          selectList.add(newExpr);
        }
      }


      SelectQuery out = new SelectQuery(selectList, null, null, null, null, false, TableRef.aliased(tblName).build(), null, false, null, null, false, null);
      return new StatementHolder(out);
    }
    else
    {
      throw Errors.create(
        ErrorCategory.CORE, "Unable to get schema.");
    }
  }

  private static Hashtable<String, ColumnTable> indexTables(ColumnInfo[] cols)
  {
    Hashtable<String, ColumnTable> h = new Hashtable<String, ColumnTable>();
    // A null array yields an empty index, so every later lookup misses and resolve returns null.
    if (cols == null)
    {
      return h;
    }

    for (int i = 0; i < cols.length; i++)
    {
      ColumnInfo col = cols[i];
      String tblName = col.getTableName();
      // Columns without a table name share the no-table key that resolve falls back on.
      if (StringUtil.isNullOrEmpty(tblName))
      {
        tblName = "__no_table_ref_#cdata";
      }
      // Keys are lower-cased here and in lookupColumn, so table matching ignores case: "Orders"
      // and "ORDERS" share one ColumnTable.
      tblName = tblName.toLowerCase();

      ColumnTable tbl = null;

      if (h.containsKey(tblName))
      {
        tbl = h.get(tblName);
      }
      else
      {
        tbl = new ColumnTable();
        h.put(tblName, tbl);

        // Only the InternalTableName of the first column seen for a table adds a second key, and
        // it points at the same ColumnTable.
        String internalTableName = col.getProperty("InternalTableName");
        if (!StringUtil.isNullOrEmpty(internalTableName))
        {
          h.put(internalTableName.toLowerCase(), tbl);
        }
      }
      tbl.addColumn(col);
    }
    return h;
  }

  private ColumnInfo lookupColumn(String tblName, Expression expr)
  throws Exception
  {
    tblName = tblName.toLowerCase();

    Object v = null;
    if (tableCache.containsKey(tblName))
    {
      v = tableCache.get(tblName);
    }
    if (v != null)
    {
      boolean lookupByName = byName;
      // Anything other than a plain ColumnRef is matched by label even when byName is false.
      if (lookupByName == false && !(expr instanceof ColumnRef))
      {
        lookupByName = true;
      }

      ColumnTable tab = (ColumnTable) v;
      String colName = expr.getLabel();
      int colIdx = -1;
      // A label lookup needs a non-empty label; without one the expression's name is used, passed
      // as the first argument to indexOf.
      if (lookupByName && !StringUtil.isNullOrEmpty(colName))
      {
        colIdx = tab.indexOf(null, colName);
      }
      else
      {
        colIdx = tab.indexOf(expr.getName(), null);
      }

      // indexOf signals a miss with -1, which makes this method return null.
      if (colIdx > -1)
      {
        return (ColumnInfo) tab.getColumnAt(colIdx);
      }
    }
    return null;
  }
}
