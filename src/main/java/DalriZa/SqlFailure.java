package DalriZa;

import java.sql.SQLException;

/**
 * An SQL exception that carries the SQL error code and state.
 *
 */
public class SqlFailure extends SQLException {

    /**
     * With no code given, the error code is 0 and the SQL state is HY000.
     */
    public SqlFailure(String message) {
        this(message, 0);
    }

    public SqlFailure(String message, int errorCode) {
        this(message, "HY000", errorCode);
    }

    public SqlFailure(String message, String sqlState, int errorCode) {
        super(message, sqlState, errorCode);
    }
}
