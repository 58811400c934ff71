package DalriZa;

/**
 * Finds the table a statement names (the context's tableName) and registers it in the context.
 */
public interface TableResolver {

  void resolveTable(ConnectionHandle connection, QueryEncoder encoder, ResolveContext context) throws ItemException;
}
