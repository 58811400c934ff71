/*
 * Executes CREATE SCHEMA by building a command from the schema name and authorization and running
 * it on the session. It resets the schema cache afterwards when the ResetSchemaCacheOnDDL option
 * is on, and onFinish logs the statement when logging is enabled.
 */
package DalriZa;

class CreateSchemaStatement extends AbstractStatement {

  @Override
  public StatementResult execute() throws Exception {
    StatementResult result;
    command = buildCommand(this.session(), new CommandRequest(schemaName, authorization, null, null));

    result = this.session().execute(command, parameters, executionContext);

    // Only reset the schema cache on create schema if enabled.
    if (this.settings.getBoolean(SessionOption.ResetSchemaCacheOnDDL, false)) {
      // A failed cache reset is logged at level 3 and swallowed, so the statement still returns
      // the result of the schema creation.
      try {
        resetSchemaCache();
      } catch (Exception exception) {
        this.settings.log(3, Status.STATEMENT, "Resetting cache in CREATE SCHEMA statement is failed. Error: " + Strings.errorMessage(exception));
      }
    }

    return result;
  }

  @Override
  public void onFinish() throws Exception {
    super.onFinish();

    if (logEnabled) {
      logMessage(1, "CREATE SCHEMA");
    }
  }
}
