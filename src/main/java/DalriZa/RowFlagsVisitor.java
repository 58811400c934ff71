package DalriZa;

/**
 * Visitor that receives a set of Boolean flags for a row and column.
 */
public interface RowFlagsVisitor extends Visitor
{
    /**
     * Visits the flags at a specific row and column index.
     *
     * @param row The row index.
     * @param col The column index.
     * @param flags Array of Boolean flags for the indicated cell.
     */
    public void visitFlags( int row, int col, boolean[] flags );
}
