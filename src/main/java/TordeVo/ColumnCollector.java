/*
 * Turns the items of a query's select list into a numbered list of result columns, one visitor
 * callback at a time. Each reported column is either skipped or converted and appended, so indices
 * run from zero with no gaps. Errors raised while checking whether to skip are stored, not thrown.
 * In lenient mode, columns with no metadata get a default description and column-not-found errors
 * are marked handled.
 */
package TordeVo;

public class ColumnCollector
  implements ColumnVisitor
{
  private ColumnList columns;
  private boolean includeAll = false;
  private Exception error;
  private boolean lenient = false;
  private ColumnFilter filter;
  
  public ColumnCollector(boolean lenient)
  {
    this.columns = new ColumnList();
    this.lenient = lenient;
  }
  
  public void setIncludeAllColumns(boolean includeAll)
  {
    this.includeAll = includeAll;
  }
  
  public void setFilter(ColumnFilter filter)
  {
    this.filter = filter;
  }
  
  @Override
  public void addColumn(QueryContext context, TableReference table, SelectItem item, ColumnInfo column)
  {
    if (this.lenient)
    {
      String defaultTable = table != null ? table.getName() : "";
      String defaultColumn = item.getName();
      // a column missing from the metadata is described as a VARCHAR column
      column = column == null ? new ColumnInfo(-1, "", "", defaultTable, defaultColumn, 12, 0, 2000, 0, 0, false, false, false, true, true, false, false, null, null, null) : column;
    }
    String tableName = column.getTable();
    String columnName = column.getColumnName();
    // A table reference's alias replaces the metadata table name, so result columns are labelled
    // the way the query names the table.
    if (table != null) {
      tableName = table.getAlias();
    }
    int skip = 0;
    if ((item instanceof ColumnItem)) {
      try
      {
        // A pseudo column is dropped only when a filter is set and rejects it; hidden columns are
        // dropped whether or not a filter is set.
        if ((StringUtil.toBoolean(column.getProperty("IsPseudoColumn"), false)) && (this.filter != null) && 
          (!this.filter.includes(tableName, columnName)))
        {
          skip = 1;
        }
        else if (column.isHidden())
        {
          skip = 1;
        }
      }
      catch (Exception e)
      {
        // The exception is kept for getError while skip stays 0, so a column whose check threw is
        // still added.
        this.error = e;
      }
    } else {
      // Any other kind of select item is named by its alias rather than by the metadata column
      // name.
      columnName = item.getAlias();
    }
    if (skip == 0) {
      this.columns.add(buildColumn(this.columns.size(), column, tableName, columnName));
    }
  }
  
  @Override
  public void markNotFound(QueryContext context, TableReference table, SelectItem item, DataException error, boolean[] handled)
  {
    // Only ever sets the flag to true; outside lenient mode, or for any other error code, it is
    // left as the caller set it.
    if ((this.lenient) && (StringUtil.equalsIgnoreCase(ErrorCodes.getCode((ErrorSource) null, (Throwable) error), "COLUMN_NOT_FOUND"))) {
      handled[0] = true;
    }
  }
  
  public ColumnList getColumns()
  {
    return this.columns;
  }
  
  public Exception getError()
  {
    return this.error;
  }
  
  private ResultColumn buildColumn(int index, ColumnInfo column, String tableName, String columnName)
  {
    // With includeAll, every column is reported read-only and never unique or computed, whatever
    // its metadata says.
    if (this.includeAll) {
      return new ResultColumn(index, column.getCatalog(), column.getSchema(), column.getTable(), tableName, columnName, columnName, column.getDataType(), column.getPrecision(), column.getColumnSize(), column.getScale(), column.getRadix(), column.isNullable(), column.isAutoIncrement(), column.isHidden(), true, column.isKey(), false, false, column.getDefaultValue(), column.getDescription(), ColumnProperties.from((MetadataItem) column));
    }
    return new ResultColumn(index, column.getCatalog(), column.getSchema(), column.getTable(), tableName, columnName, columnName, column.getDataType(), column.getPrecision(), column.getColumnSize(), column.getScale(), column.getRadix(), column.isNullable(), column.isAutoIncrement(), column.isHidden(), column.isReadOnly(), column.isKey(), column.isUnique(), column.isComputed(), column.getDefaultValue(), column.getDescription(), ColumnProperties.from((MetadataItem) column));
  }
}
