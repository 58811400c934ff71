package DalriZa;

import java.util.ArrayList;

/**
 * Write 'INSERT' statement using this class.
 */
public class InsertStatement extends SqlStatement {
    /**
     * Constant (keyword)
     */
    protected String keyword = "INSERT";
    /**
     * The SELECT or EXEC statement that supplies the inserted rows.
     */
    protected SqlStatement subquery;
    /**
     * The column list of the statement.
     */
    private ExpressionList<Aggregate> columns;
    /**
     * Specifies whether it builds the statement with DEFAULT VALUES clause.
     */
    private boolean defaultValues = false;
    /**
     * The condition attached to the statement.
     */
    private Expression condition;
    /**
     * The rows of values given in the VALUES clause.
     */
    private ExpressionList<Expression[]> valueLists = new ExpressionList<>();
    /**
     * The clause parsed between the column list and the VALUES keyword.
     */
    private ValuesSource valuesSource;

    /**
     * Creates a new instance.
     *
     * @param context the parse context
     */
    public InsertStatement(ParseContext context) {
        super(context);
    }

    /**
     * Sets all visitor to this instance.
     *
     * @param visitor the visitor
     * @throws Exception the exception
     */
    @Override
    public void accept(Visitor visitor) throws Exception {
        // The statement itself is visited first, then each column of the list, then the table
        // name, and the subquery last and only when present.
        visitor.visit(this);

        if (columns != null) {
            for (Aggregate p : columns) {
                p.accept(visitor);
            }
        }
        visitor.visit(fullTableName);
        if (subquery != null) {
            subquery.accept(visitor);
        }
    }

    /**
     * Gets the {@link #columns} field that is the column list of the insert statement if there is one.
     *
     * @return The column list of this insert.
     */
    @Override
    public ExpressionList<Aggregate> getColumns() {
        // columns stays null only when nothing set it, as after DEFAULT VALUES or the client-only
        // constructor; then the base class answers.
        if (columns != null) {
            return columns;
        }
        return super.getColumns();
    }

    /**
     * Sets the {@link #columns} field. Modifies the column list of the insert statement.
     *
     * @param columns New expression list.
     */
    @Override
    public void setColumns(ExpressionList<Aggregate> columns) {
        this.columns = columns;
    }

    /**
     * Sets the {@link #valueLists} field.
     *
     * @param vls New expression list.
     */
    public void setValueLists(ExpressionList<Expression[]> vls) {
        valueLists = vls;
    }

    /**
     * Gets the {@link #valueLists} field. If it is empty, one row is built from the expressions of the column list.
     *
     * @return The rows of values of this {@link InsertStatement} instance.
     */
    public ExpressionList<Expression[]> getValueLists() {
        // Only when there are no VALUES rows is one row built from the column expressions. It is
        // stored in valueLists, so later calls return that same row and do not rebuild it.
        if (valueLists.size() == 0 && columns != null) {
            Expression[] arr = new Expression[columns.size()];
            for (int i = 0; i < arr.length; i++) {
                arr[i] = columns.get(i).getExpression();
            }

            valueLists.add(arr);
        }
        return valueLists;
    }

    /**
     * Gets the {@link #keyword} field.
     *
     * @return The keyword.
     */
    public String getKeyword() {
        return keyword;
    }

    /**
     * Gets the {@link #valuesSource} field.
     *
     * @return The values source.
     */
    public ValuesSource getValuesSource() {
        return valuesSource;
    }

    /**
     * Creates a new instance of {@link InsertStatement} and parses the token reader content.
     *
     * @param stmtReader The token reader that contents insert query.
     * @param context    The parse context of the statement.
     * @throws Exception If query is not syntactically correct.
     */
    public InsertStatement(TokenReader stmtReader, ParseContext context) throws Exception {
        super(context);
        Token t;

        // Consumes the statement's first token so that parseTable finds INTO next.
        stmtReader.next();

        // Parse the table or view
        parseTable(stmtReader);

        // Parse the insert columns
        Token[] tokens = stmtReader.lookAhead(2);
        // Two tokens are read ahead so a column list "(a" can be told apart from a parenthesized
        // "(SELECT". DEFAULT VALUES returns here with columns left null and no value rows.
        if (tokens[0].is("DEFAULT")) {
            stmtReader.next();
            stmtReader.consume("VALUES");
            defaultValues = true;
            return;
        }
        if (tokens[0].equals(Token.OPEN_PAREN) && !tokens[1].is("SELECT")) {
            // Parse any optional column list
            stmtReader.expect(Token.OPEN_PAREN.text);
            columns = ParseHelper.parseColumnList(stmtReader, this);
            stmtReader.expect(Token.CLOSE_PAREN.text);
        } else {
            // An empty list means no column list was given; the count checks below skip any list
            // of size 0.
            columns = new ExpressionList<>();
        }

        tokens = stmtReader.lookAhead(2);
        // && binds tighter than ||, so this matches a bare SELECT or an open parenthesis followed
        // by SELECT.
        if (tokens[0].is("SELECT") || tokens[0].type == Token.OPEN_PAREN.type && tokens[1].is("SELECT")) {
            subquery = ParseHelper.parseStatement(stmtReader, context);
            // Counts are compared only when a column list exists and the select has no wildcard.
            // For example, "(a, b) SELECT x" is 2 against 1 and throws.
            if (columns.size() > 0 && subquery.getColumns().size() != columns.size() && !((SelectStatement) subquery).hasWildcard()) {
                throw stmtReader
                        .error(StringUtils.format("SQL column count does not match."));
            }
        } else if (tokens[0].is("EXEC")) {
            subquery = new ExecStatement(stmtReader, context);
        } else {
            // values source
            valuesSource = ParseHelper.parseValuesSource(stmtReader, this);
            t = stmtReader.next();
            if (!t.is("VALUES")) {
                throw stmtReader.error(StringUtils.format("Expected 'VALUES'. Found: {0}", stmtReader.currentText()));
            }

            // Parse values
            ArrayList<Expression> vls;
            // Each parenthesized row becomes one array, and a comma after ")" starts another row.
            // "VALUES (1,2),(3,4)" gives two arrays.
            while (true) {
                vls = new ArrayList<>();
                parseValues(stmtReader, vls);
                valueLists.add(vls.toArray(new Expression[0]));
                if (!stmtReader.peek().is(",")) {
                    break;
                }
                stmtReader.next();
            }

            ParseHelper.finishInsert(this, stmtReader);
        }
    }

    @Override
    public Expression getCondition() {
        return condition;
    }

    @Override
    public void setCondition(Expression cond) {
        this.condition = cond;
    }

    @Override
    public void addCondition(Expression criterion) {
        // Expression are joined by AND in the order they are added: c1, then (c1 AND c2), then ((c1
        // AND c2) AND c3).
        if (this.condition == null) {
            this.condition = criterion;
        } else {
            this.condition = new LogicalExpression(this.condition, Connective.And, criterion);
        }
    }

    @Override
    public Object clone() {
        InsertStatement clone = new InsertStatement(null);
        clone.copyFrom(this);
        return clone;
    }

    @Override
    protected void copyFrom(SqlStatement statement) {
        // Null fields stay null in the copy; the other fields come from the matching field of
        // statement.
        super.copyFrom(statement);
        InsertStatement insertStatement = (InsertStatement) statement;

        keyword = insertStatement.keyword;
        subquery = insertStatement.subquery == null ? null : (SqlStatement) insertStatement.subquery.clone();
        columns = insertStatement.columns == null ? null : (ExpressionList<Aggregate>) insertStatement.columns.clone();
        valueLists = insertStatement.valueLists == null ? null
                : (ExpressionList<Expression[]>) insertStatement.valueLists.clone();
        defaultValues = insertStatement.defaultValues;
        condition = insertStatement.condition == null ? null : (Expression) insertStatement.condition.clone();
        valuesSource = insertStatement.valuesSource == null ? null : (ValuesSource) insertStatement.valuesSource.clone();
    }

    /**
     * Parses the table name.
     *
     * @param stmtReader The token reader that contents the script.
     * @throws Exception
     */
    public void parseTable(TokenReader stmtReader) throws Exception {
        // Parse the INTO keyword
        stmtReader.expect("INTO");

        TableName tn = ParseHelper.parseTableName(stmtReader, context);

        // An empty name means the reader ran out before a table name.
        if (StringUtils.isEmpty(tn.getName())) {
            throw stmtReader.error(StringUtils
                    .format("Expected table name but statement ended prematurely."));
        } else {
            tableName = tn.getName();
            // The full name is rebuilt from the catalog, schema and short name.
            fullTableName = TableName.of(tn.getCatalog(), tn.getSchema(), tableName).getFullName();
        }
    }

    /**
     * Parses one row of the VALUES clause and binds the values to the {@link #columns} list.
     *
     * @param stmtReader The token reader that contents query.
     * @param vls        The expressions list.
     * @throws Exception If query is not compatible with properties.
     */
    private void parseValues(TokenReader stmtReader, ArrayList<Expression> vls) throws Exception {
        Token t = stmtReader.next();
        if (!t.is("(")) {
            throw stmtReader.error(StringUtils.format("Expected '('. Found: {0}", stmtReader.currentText()));
        }

        int index = 0;

        // Parse expressions
        while (true) {
            // With a column list, a value beyond its size is rejected before it is parsed. Without
            // a list, any count is accepted.
            if (columns.size() > 0 && index >= columns.size()) {
                throw stmtReader.error(StringUtils.format("VALUES clause does not match with columns list."));
            }
            Expression expression = ParseHelper.parseExpression(stmtReader, this);
            if (expression == null) {
                throw stmtReader.error(StringUtils
                        .format("Expected value but statement ended prematurely."));
            }
            // A bare identifier in VALUES becomes a string literal of its own name, so "VALUES
            // (abc)" stores the string "abc".
            if (expression instanceof Column) {
                expression = new Literal(ValueType.STRING, ((Column) expression).getName());
            }
            vls.add(expression);

            // Each listed column is replaced by one that carries the value. After several rows,
            // the columns hold the values of the last row.
            if (columns.size() > 0) {
                Column column = (Column) columns.get(index);
                column = new Column(column.getName(), expression);          // Sets sub expression
                columns.set(index, column);
            }
            index++;
            if (!stmtReader.peek().is(",")) {
                break;
            }
            stmtReader.next();
        }

        stmtReader.expect(Token.CLOSE_PAREN.text);

        // Too few values are caught after ")". For columns (a, b, c) and "VALUES (1, 2)", index 2
        // < 3 throws.
        if (columns.size() > 0 && index < columns.size()) {
            throw stmtReader.error(StringUtils.format("VALUES clause does not match with columns list."));
        }
    }

    /**
     * Gets the {@link #subquery} field.
     *
     * @return The subquery if this insert statement is 'insert .. select ...' style.
     */
    public SelectStatement getSelect() {
        return (SelectStatement) subquery;
    }

    /**
     * Sets the subquery. Sets the value of insert statement as an another SELECT statement.
     *
     * @param subquery The SELECT statement.
     */
    public void setSelect(SelectStatement subquery) {
        this.subquery = subquery;
    }

    /**
     * Gets the flag that indicates this insert statement is DEFAULT VALUES type of insert or not.
     *
     * @return Flag that indicates this statement is DEFAULT VALUES type of insert or not.
     */
    public boolean isDefaultValues() {
        return defaultValues;
    }
}
