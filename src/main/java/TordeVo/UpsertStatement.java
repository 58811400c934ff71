package TordeVo;

/**
 * A statement that performs an UPSERT.
 */
class UpsertStatement extends BaseStatement {

  @Override
  public void afterOpen() throws Exception {
    super.afterOpen();
    // The access check runs only when permission checks are on and the session has a user.
    // Sessions without a user skip it.
    if (checkPermissions && session.getUser() != null) {
      checkAccess(8, "UPSERT");
    }
  }

  @Override
  public void processRows() throws Exception {
    // Check if processing should continue
    if (context.isCancelled()) return;

    // Get rows to process
    collectRows();

    // Execute only when there are rows
    if (hasRows()) {
      result = executeRows();
    }
  }
  
  @Override
  protected boolean supportsBatch() {
    // Reports no batch support for UPSERT.
    return false;
  }
}
