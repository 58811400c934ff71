package TordeVo;

import DalriZa.Column;
import DalriZa.ExpressionList;

/**
 * Class representing an MERGE INSERT statement
 */
public class MergeInsertStatement extends MergeAction {

	// The *specified* insert columns
	private ExpressionList<Column> columns;

	/**
	 * Creates an MERGE INSERT statement with the given columns
	 *
	 * @param columns    the target columns list
	 */
	public MergeInsertStatement(ExpressionList<Column> columns) {
		// The action type is always MERGE_INSERT.
		super(MergeActionType.MERGE_INSERT);
		// Stored as passed; the list is not copied.
		this.columns = columns;
	}


	/**
	 * Returns the insert columns
	 *
	 * @return the query columns
	 */
	public ExpressionList<Column> getColumns() {
		return columns;
	}
}
