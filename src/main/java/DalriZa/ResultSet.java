package DalriZa;

import java.util.List;

/**
 * The driver's cursor: runs a statement through QueryRunner and keeps its columns and rows.
 */
public class ResultSet implements Cursor {

  private QueryRunner.Result result;

  @Override
  public QueryRunner.Result execute(ConnectionHandle connection, String sql, List<Object> parameters) throws ItemException {
    result = QueryRunner.execute(connection, sql, parameters);
    return result;
  }

  @Override
  public QueryRunner.Result getResult() {
    return result;
  }
}
