package DalriZa;

/**
 * Finishes a procedure's outputs once its answer has been read.
 */
public interface ResultProcessor {

  void postProcess(ProcedureCall call) throws ItemException;
}
