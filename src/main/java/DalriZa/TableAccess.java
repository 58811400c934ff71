package DalriZa;

/**
 * A table map: for each table and operation, the request paths and how they are used. The
 * server map and the cloud map answer the questions they know; the others keep these answers.
 */
public interface TableAccess {

  String[] getPaths(String tableName, Operation operation) throws ItemException;

  String getFilter(String tableName, Operation operation) throws ItemException;

  EntityType getEntityType(String tableName);

  /** Whether the operation runs through search (CQL); the cloud map's searches are its paged ones. */
  default boolean supportsSearch(String tableName, Operation operation) throws ItemException {
    return isPaged(tableName, operation);
  }

  default boolean isVirtual(String tableName, Operation operation) throws ItemException {
    return false;
  }

  /** Paged tables page by cursor, not with start. */
  default boolean isPaged(String tableName, Operation operation) throws ItemException {
    return false;
  }

  /** Whether the request goes to the v2 API (cloud). */
  default boolean usesV2Api(String tableName, Operation operation) throws ItemException {
    return false;
  }

  default int getTableIndex(String name) {
    return -1;
  }

  /** The page size a table takes, or -1 for the connection's. */
  default int getPageSize(String tableName) {
    return -1;
  }
}
