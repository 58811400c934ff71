package DalriZa;

import java.util.List;

/**
 * Runs statements on a connection and holds the result of the last one.
 */
public interface Cursor {

  QueryRunner.Result execute(ConnectionHandle connection, String sql, List<Object> parameters) throws ItemException;

  QueryRunner.Result getResult();
}
