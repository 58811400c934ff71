package DalriZa;

/**
 * <p/>
 * This class represents a table backup step. During backups, a backup table is created and the
 * original table is merged into it. During restore, the original table is cleared and the backup
 * table is merged back into it.
 */
class TableBackupStep extends BackupStep {
    /**
     * Set from the incremental flag and passed to every Backups event.
     */
    private boolean keepSource;

    /**
     * Steps move from state 1 to state 2 on backup and back again on restore; any other state
     * makes both calls do nothing.
     */
    public TableBackupStep(Context context, boolean incremental, Job parentJob) {
        super(context, incremental, parentJob);
        this.keepSource = incremental;
    }

    @Override
    public void backup(Table table, Progress progress) throws Exception {
        // Only back up a step that is ready for backup
        if (!isInState(1)) return;

        // Get the backup table for the original table
        backupTable = getBackupTable(table);

        // Save the current auto commit status
        boolean autoCommit = context.getAutoCommit();

        // On any failure, onOperationFailed runs and the exception is rethrown. The state stays 1,
        // so a restore call does nothing.
        try {
            // Executes the before backup event:
            Backups.beforeOperation(context, true, keepSource, job);

            try {
                // Create the backup table
                backupTable = context.createBackupTable(table, backupTable, true, progress);
            } catch (Exception e) {
                if (job != null) {
                    job.log(
                            2,
                            Status.FAILED.withName(context.getName()),
                            () -> StringUtils.format(
                                    "Unable to create the backup table of the '{0}' " +
                                            "for backup. Error: {1}",
                                    true, new Object[] {table.getName(), StringUtils.errorMessage(e)})
                    );
                }

                // Rethrown so the outer handler still runs onOperationFailed after the message is
                // logged.
                throw e;
            }

            try {
                // Now merge the original table to the clone table for backup
                Backups.copyRows(context, table, backupTable);

                // Mark this step as 'ready for restore'
                state = 2;
            } catch (Exception e) {
                if (job != null) {
                    job.log(
                            2,
                            Status.FAILED.withName(context.getName()),
                            () -> StringUtils.format(
                                    "Unable to merge the original table '{0}' " +
                                            "to the backup table for backup. Error: {1}",
                                    true, new Object[] {table.getName(), StringUtils.errorMessage(e)})
                    );
                }

                throw e;
            }

            // Executes the after backup event:
            Backups.afterOperation(context, true, keepSource, job);
        } catch (Exception e) {
            Backups.onOperationFailed(context, true, keepSource, job, e);

            // Rethrow the exception
            throw e;
        } finally {
            // Reset the auto-commit status after the backup is finished
            Backups.setAutoCommit(context, autoCommit);
        }
    }

    @Override
    public void restore(Table table) throws Exception {
        // We shouldn't restore this table if it hasn't been backed up yet
        if (!isInState(2)) return;

        // Save the current auto-commit status
        boolean autoCommit = context.getAutoCommit();

        try {
            // Run a preparation event before restoring the table
            Backups.beforeOperation(context, true, keepSource, job);

            try {
                // Delete all the rows of the original table
                Backups.clearRows(context, table);
            } catch (Exception e) {
                if (job != null) {
                    job.log(
                            2,
                            Status.FAILED.withName(context.getName()),
                            () -> StringUtils.format("Unable to clear rows of the original table '{0}'. Error: {1}",
                                    true, new Object[] {table.getName(), StringUtils.errorMessage(e)})
                    );
                }

                throw e;
            }

            try {
                // Now restore the data to the original table
                Backups.copyRows(context, backupTable, table);
                afterRestore(table);

                // When the restoration is complete, the step can be backed up again
                state = 1;
            } catch (Exception e) {
                if (job != null) {
                    job.log(
                            2,
                            Status.RESTORE_FAILED.withName(context.getName()),
                            () -> StringUtils.format(
                                    "Unable to merge the backup table back to the original table '{0}' for " +
                                            "restoration. Error: {1}",
                                    true,
                                    new Object[] {
                                            table.getName(),
                                            StringUtils.errorMessage(e)
                                    }
                            )
                    );
                }

                throw e;
            }

            // Run a post event to finish up the restore
            Backups.afterOperation(context, true, keepSource, job);
        } catch (Exception e) {
            Backups.onOperationFailed(context, true, keepSource, job, e);

            // Rethrow the exceptions
            throw e;
        } finally {
            // After the restoration is completed, reset auto-commit status
            Backups.setAutoCommit(context, autoCommit);
        }
    }
}
