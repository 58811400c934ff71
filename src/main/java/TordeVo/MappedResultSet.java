/*
 * Wraps a ResultCursor so that its columns appear in the set and order chosen by a ColumnMapping
 * built from the select spec. Row movement, row counts and closing go straight to the wrapped
 * cursor. getValue and getValueAt translate each column index through the indexes array that
 * getColumns fills on its first call.
 */
package TordeVo;

class MappedResultSet implements ResultCursor {

  private SelectSpec spec;
  private QueryContext context;
  private ResultCursor delegate;
  private ColumnDescriptor[] columns;
  private ColumnMapping mapping;
  private Integer[] indexes;

  public MappedResultSet(QueryContext context, SelectSpec spec, ResultCursor delegate) throws Exception {
    this.spec = spec;
    this.context = context;
    this.delegate = delegate;
    this.mapping = new ColumnMapping(this.spec, this.delegate.getColumns());
    // Entries stay null until getColumns() runs, which resizes the array to the target columns
    // when there are any. getValue and getValueAt unbox them, so getColumns() must be called first.
    this.indexes = new Integer[mapping.sourceColumns.length];
  }

  @Override
  public boolean isBeforeFirst() throws Exception {
    // Always false, whatever the wrapped cursor's position.
    return false;
  }

  @Override
  public boolean hasNext() throws Exception {
    return delegate.hasNext();
  }

  @Override
  public boolean isNull(int columnIndex) throws Exception {
    // Always false; null checks are not passed to the wrapped cursor.
    return false;
  }

  @Override
  public void close() throws Exception {
    delegate.close();
  }

  @Override
  public ColumnDescriptor[] getColumns() throws Exception {
    // Resolution runs once; later calls return the cached array even if the context's mapping
    // changes.
    if (columns == null) {
      context.resolveMapping(mapping);
      // With no target columns the source order is kept and each index maps to itself, for example
      // 0→0, 1→1, 2→2.
      if (mapping.targetColumns == null) {
        columns = delegate.getColumns();
        for (int i = 0; i < mapping.sourceColumns.length; i++) {
          indexes[i] = i;
        }
      } else {
        columns = mapping.targetColumns;
        indexes = new Integer[mapping.targetColumns.length];
        for (int i = 0; i < mapping.targetColumns.length; i++) {
          String name = mapping.targetColumns[i].getName();
          // Each target name is matched against the source names with TextUtil.nameEquals, and the
          // first match wins. For example, source columns [id, name, age] and target columns
          // [name, id] give indexes [1, 0]. A target with no matching source name leaves its entry
          // null.
          for (int j = 0; j < mapping.sourceColumns.length; j++) {
            if (TextUtil.nameEquals(name, mapping.sourceColumns[j].getName())) {
              indexes[i] = j;
              break;
            }
          }
        }
      }
    }
    return columns;
  }

  @Override
  public Object getValue(int columnIndex) throws Exception {
    return delegate.getValue(indexes[columnIndex]);
  }

  @Override
  public Object getValueAt(int columnIndex, int rowIndex) throws Exception {
    return delegate.getValueAt(indexes[columnIndex], rowIndex);
  }

  @Override
  public int getColumnCount() {
    // This method cannot throw checked exceptions, so a failure to resolve the columns is
    // rethrown unchecked.
    try {
      return getColumns().length;
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  @Override
  public int getRowCount() throws Exception {
    return delegate.getRowCount();
  }

  @Override
  public void setListener(CursorListener listener) {
    
  }
}
