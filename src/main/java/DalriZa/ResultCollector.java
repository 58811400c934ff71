/*
 * Gathers rows in the order add receives them, for the procedure call it was built with.
 */
package DalriZa;

import java.util.ArrayList;
import java.util.List;

/**
 * Gathers the rows a procedure's request gives.
 */
public class ResultCollector {

  private final ProcedureCall call;
  private final List<ResultRow> rows = new ArrayList<>();

  public ResultCollector(ProcedureCall call) {
    this.call = call;
  }

  public void add(ResultRow row) {
    rows.add(row);
  }

  /**
   * Builds a new array on each call, so rows added later do not show in an array already returned.
   */
  public ResultRow[] getRows() {
    return rows.toArray(new ResultRow[0]);
  }
}
