package DalriZa;

/**
 * Makes a procedure's inputs ready for its request: they get the connection's credentials, the
 * inputs keeping their own values.
 */
public class InputPreprocessor {

  public void apply(ProcedureCall call, ConnectionHandle connection, MutableProperties inputs) {
    inputs.putAll(connection.getAuthProperties(), true);
  }
}
