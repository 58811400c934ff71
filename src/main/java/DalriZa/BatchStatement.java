package DalriZa;

/**
 * Batch insert.<br/>
 * Performs a bulk-insert operation into the given table using the rows
 * of a data reader.
 */
public class BatchStatement implements BulkOperation {

    SqlSession session;

    /**
     * Constructs a new BatchStatement on the given session.
     *
     * @param session
     */
    public BatchStatement(SqlSession session) {
        this.session = session;
    }

    /**
     * Inserts every row of the reader into the table.
     *
     * @param reader
     * @param table
     * @param options
     */
    @Override
    public BulkResult execute(DataReader reader, TableName table, FetchOptions options)
        throws Exception {
        BulkResult result = new BulkResult();

        // When option flag 1 is both present and enabled, the table is dropped and created again
        // from the reader's columns before any insert.
        if (options.hasFlag(1)
            && options.isFlagEnabled(1)) {

            Backups.dropTable(session, table);
            Backups.createTable(session, table, reader.getColumns(), null, null, options);
        }

        // The statement is built and prepared once; each row binds parameters @p1..@pN in column
        // order.
        SqlCommand stmt = session.createCommand(new CommandRequest(QueryEncoder.encode(buildSql(table, reader.getColumns())), 1));

        session.prepare(stmt);

        int rowsRead = 0;
        ParameterList params = new ParameterList();
        while (reader.read()) {
            for (int i = 0; i < reader.getColumns().length; i++) {
                params.add(new Parameter("@p" + (i + 1), reader.getValue(i)));
            }

            try {
                session.execute(stmt, params, 0);
            } catch (Exception ex) {
                // A failed row does not stop the batch. Only the last error is kept, and the row
                // is still counted, so rowCount is the number of rows read, not the number that
                // succeeded.
                result.error = ex;
            }
            rowsRead++;
            params.clear();
        }

        result.rowCount = rowsRead;

        return result;
    }

    private String buildSql(TableName table, TableMeta[] meta)
        throws Exception {

        ExpressionList valuesList = new ExpressionList<>();

        // Parameter names must match the @pN names bound in execute, and both start at 1.
        for (int i = 0; i < meta.length; i++) {
            valuesList.add(new ColumnValue((meta[i].getName()),
                                                              new Parameter("@p" + (i + 1))));
        }

        InsertQuery insert = new InsertQuery(null);
        insert.setTable(table);
        insert.setValues(valuesList);
        
        return SchemaBuilder.getInstance().toSql(insert);
    }
}
