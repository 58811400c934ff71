package DalriZa;

/**
 * A stored procedure: run by EXEC with its inputs; what it commits are the rows of its result.
 */
public interface StoredProcedure {

  String getDescription();

  void execute(ProcedureCall call) throws ItemException;
}
