/*
 * Describes Google BigQuery to the shared dialect layer. Initialization replaces the dialect
 * options with a fresh set that allows temp tables and native queries. queryTable runs the base
 * query with progress reporting turned off. createTempTableLike passes a CREATE TABLE ... LIKE
 * statement through NativeQuery, first dropping any leftover table when retrying. loadDataTypes
 * returns a fixed list of type descriptions and adds UUID only when the driver's own type metadata
 * lists it.
 */
package DalriZa;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * GoogleBigQueryDialect implements the GoogleBigQuery SQL dialect.
 */
public class GoogleBigQueryDialect extends BaseDialect
{
    /**
     * @param settings the connection settings instance
     */
    public GoogleBigQueryDialect(ConnectionConfig settings)
    {
        super(settings);
    }

    @java.lang.Override
    public String getProductName()
    {
        return "GoogleBigQuery";
    }

    @java.lang.Override
    protected void initialize(boolean isSchemaAware) throws java.lang.Exception
    {
        super.initialize(isSchemaAware);
        // Runs after the base initialization, so the options it creates replace any set during
        // super.initialize.
        applyDefaultFlags();
    }

    /**
     * Returns {@code true} if this dialect can handle the given connection URL.
     * @param connectionUrl the connection url to check for
     * @return {@code true} if it is a GoogleBigQuery url, {@code false} otherwise
     */
    public static boolean isGoogleBigQueryUrl(String connectionUrl)
    {
        // Null or empty URLs return false. Otherwise the match is a case-insensitive substring
        // test, so a URL such as "jdbc:googlebigquery:..." qualifies.
        return (!StringUtils.isEmpty(connectionUrl)
                && (StringUtils.containsIgnoreCase(connectionUrl, "googlebigquery") ||
                    StringUtils.containsIgnoreCase(connectionUrl, "cdata.jdbc.googlebigquery.GoogleBigQueryDriver")));
    }

    /**
     * Sets the default flags for this dialect.
     */
    private void applyDefaultFlags()
    {
        // Starts from createOptions() rather than editing the existing object, so earlier flag
        // changes are discarded.
        this.options = createOptions();

        this.options.allowTempTables = true;
        this.options.allowNativeQuery = true;
    }

    @java.lang.Override
    public ReservedWords getReservedWords()
    {
        // A new ReservedWordSet is built from these five names on every call.
        final String[] reservedWords = {"_PARTITION", "_TABLE_", "_ROW_TIMESTAMP", "__ROOT__", "_COLIDENTIFIER"};

        ReservedWordSet reservedWordSet = new ReservedWordSet();
        reservedWordSet.addAll(reservedWords);

        return reservedWordSet;
    }

    @java.lang.Override
    public SqlStatement queryTable(ConnectionHandle handle, Table table, Progress progress) throws java.lang.Exception
    {
        // Changes go to the object returned by progress.copy(), not to the progress argument.
        // Reporting is disabled, and mode 0 becomes mode 2 while any other mode is kept.
        Progress newProgress = progress.copy();
        newProgress.enabled = false;
        if (newProgress.mode == 0)
        {
            newProgress.mode = 2;
        }

        return super.queryTable(handle, table, newProgress);
    }

    /**
     * Creates a dialect specific temp table
     * @param baseTable The table used as the base of the target temp table
     * @param tempTable The table naming the temp table to create
     * @param isRetry If it is a retry attempt. If it is a retry, we will drop the temp table in case the table is not dropped in the previous run
     * @return The normalized temp table object that was created
     * @throws Exception when unable to create the temp table
     */
    @java.lang.Override
    public Table createTempTableLike(Table baseTable, Table tempTable, boolean isRetry, Progress progress) throws java.lang.Exception
    {
        // Catalog, schema and name are quoted and normalized before the qualified name is derived,
        // so the DROP and CREATE statements use the same name.
        String tempTableName = quote(tempTable.getName());
        Table tableObjectToCreate = Table.of(quote(tempTable.getCatalog()), quote(tempTable.getSchema()), tempTableName).normalize();
        String qualifiedTempTableName = this.getQualifiedName(tableObjectToCreate);

        // drop the temp table if it exists
        if (isRetry)
        {
            // On a retry, IF EXISTS lets the drop run whether or not an earlier run left the table
            // behind.
            String dropTempTableQuery = StringUtils.format("DROP TABLE IF EXISTS {0}", qualifiedTempTableName);
            QueryEncoder dropTempTableStatement = new QueryEncoder(dropTempTableQuery, null, QueryType.UNKNOWN);
            try
            {
                execute(new CommandRequest(dropTempTableStatement, 1), null, 0);
            }
            catch (Exception ex)
            {
                // A failed drop is only logged with its stack trace, and creation still goes
                // ahead.
                log(2, "Unable to drop the temp table[{0}], error: {1}",
                        new Object[]{qualifiedTempTableName,
                        StringUtils.getStackTraceString(ex)});
            }
        }

        // This check comes after the optional drop, so a retry with a missing base table still
        // attempts the drop before throwing.
        if (baseTable == null || StringUtils.isEmpty(baseTable.getName()) || tableObjectToCreate == null || StringUtils.isEmpty(tableObjectToCreate.getName()))
        {
            throw new Exception("Lack of the original table name or temp table name.");
        }

        // The DDL runs inside a NativeQuery call, giving SELECT * FROM NativeQuery('CREATE TABLE
        // <temp> LIKE <base>') with both names qualified.
        String createTempTableQuery = "SELECT * FROM NativeQuery('CREATE TABLE " + qualifiedTempTableName + " LIKE " + this.getQualifiedName(baseTable) + "')";
        QueryEncoder createTempTableStatement = new QueryEncoder(createTempTableQuery, null, QueryType.CREATE);
        execute(new CommandRequest(createTempTableStatement, 1), new CommandOptions(0), 0);

        // Returns the quoted, normalized table used in the statements, not the tempTable argument.
        return tableObjectToCreate;
    }

    @java.lang.Override
    protected Vector loadDataTypes() throws SQLException
    {
        // Each entry is a new TypeInfo added in order. This static list is returned on its own if
        // the driver's type metadata cannot be requested.
        Vector result = new Vector();

        // VARCHAR
        TypeInfo type = new TypeInfo();
        type.typeName = "VARCHAR";
        type.sqlType = java.sql.Types.VARCHAR;

        // Length-based types use Integer.MAX_VALUE as precision and take the length through
        // createFormat; for example, {0} = 255 gives VARCHAR(255).
        type.precision = Integer.MAX_VALUE;
        type.createFormat = "VARCHAR({0})";
        type.createParams = "length";
        type.nativeName = "VARCHAR";
        type.fixedSize = false;
        type.creatable = true;
        type.defaultPrecision = null;
        type.defaultScale = null;
        result.add(type);

        // CHAR
        type = new TypeInfo();
        type.typeName = "CHAR";
        type.sqlType = java.sql.Types.CHAR;

        type.precision = Integer.MAX_VALUE;
        type.createFormat = "CHAR({0})";
        type.createParams = "length";
        type.nativeName = "CHAR";
        type.fixedSize = false;
        type.creatable = true;
        type.defaultPrecision = null;
        type.defaultScale = null;
        result.add(type);

        // BIT
        type = new TypeInfo();
        type.typeName = "BIT";
        // BIT is reported as java.sql.Types.BOOLEAN with precision 1.
        type.sqlType = java.sql.Types.BOOLEAN;

        type.precision = 1;
        type.createFormat = "BIT";
        type.createParams = null;
        type.nativeName = "BIT";
        type.fixedSize = true;
        type.creatable = true;
        type.defaultPrecision = null;
        type.defaultScale = null;
        result.add(type);

        // BINARY
        type = new TypeInfo();
        type.typeName = "BINARY";
        type.sqlType = java.sql.Types.BINARY;
        type.precision = Integer.MAX_VALUE;
        type.createFormat = "BINARY({0})";
        type.createParams = "length";
        type.nativeName = "BINARY";
        type.fixedSize = false;
        type.creatable = true;
        type.defaultPrecision = null;
        type.defaultScale = null;
        result.add(type);

        // VARBINARY
        type = new TypeInfo();
        type.typeName = "VARBINARY";
        type.sqlType = java.sql.Types.VARBINARY;
        type.precision = Integer.MAX_VALUE;
        type.createFormat = "VARBINARY({0})";
        type.createParams = "length";
        type.nativeName = "VARBINARY";
        type.fixedSize = false;
        type.creatable = true;
        type.defaultPrecision = null;
        type.defaultScale = null;
        result.add(type);

        // BIGINT
        type = new TypeInfo();
        type.typeName = "BIGINT";
        type.sqlType = java.sql.Types.BIGINT;

        // Integer precisions are decimal digit counts of the largest value: 19 for BIGINT, 10 for
        // INTEGER and 5 for SMALLINT.
        type.precision = 19;
        type.createFormat = "BIGINT";
        type.createParams = null;
        type.nativeName = "BIGINT";
        type.fixedSize = true;
        type.creatable = true;
        type.defaultPrecision = null;
        type.defaultScale = null;
        result.add(type);

        // INTEGER
        type = new TypeInfo();
        type.typeName = "INTEGER";
        type.sqlType = java.sql.Types.INTEGER;

        type.precision = 10;
        type.createFormat = "INTEGER";
        type.createParams = null;
        type.nativeName = "INTEGER";
        type.fixedSize = true;
        type.creatable = true;
        type.defaultPrecision = null;
        type.defaultScale = null;
        result.add(type);

        // SMALLINT
        type = new TypeInfo();
        type.typeName = "SMALLINT";
        type.sqlType = java.sql.Types.SMALLINT;

        type.precision = 5;
        type.createFormat = "SMALLINT";
        type.createParams = null;
        type.nativeName = "SMALLINT";
        type.fixedSize = true;
        type.creatable = true;
        type.defaultPrecision = null;
        type.defaultScale = null;
        result.add(type);

        // FLOAT
        type = new TypeInfo();
        type.typeName = "FLOAT";
        type.sqlType = java.sql.Types.FLOAT;

        // FLOAT and DOUBLE use 24 and 53, the significand bit counts of IEEE 754 single and double
        // precision.
        type.precision = 24;
        type.createFormat = "FLOAT";
        type.createParams = null;
        type.nativeName = "FLOAT";
        type.fixedSize = true;
        type.creatable = true;
        type.defaultPrecision = null;
        type.defaultScale = null;
        result.add(type);

        // DOUBLE
        type = new TypeInfo();
        type.typeName = "DOUBLE";
        type.sqlType = java.sql.Types.DOUBLE;

        type.precision = 53;
        type.createFormat = "DOUBLE";
        type.createParams = null;
        type.nativeName = "DOUBLE";
        type.fixedSize = true;
        type.creatable = true;
        type.defaultPrecision = null;
        type.defaultScale = null;
        result.add(type);

        // DECIMAL
        type = new TypeInfo();
        type.typeName = "DECIMAL";
        type.sqlType = java.sql.Types.DECIMAL;
        // DECIMAL takes precision and scale in createFormat; the defaults 9 and 0 give
        // DECIMAL(9,0). Maximum precision is 38 and maximum scale is 0.
        type.precision = 38;
        type.createFormat = "DECIMAL({0},{1})";
        type.createParams = "precision, scale";
        type.nativeName = "DECIMAL";
        type.fixedSize = true;
        type.creatable = true;
        type.maxPrecision = "38";
        type.maxScale = "0";
        type.defaultPrecision = "9";
        type.defaultScale = "0";
        result.add(type);

        // DATE
        type = new TypeInfo();
        type.typeName = "DATE";
        type.sqlType = java.sql.Types.DATE;
        type.precision = 3;
        type.createFormat = "DATE";
        type.createParams = null;
        type.nativeName = "DATE";
        type.fixedSize = true;
        type.creatable = true;
        type.defaultPrecision = null;
        type.defaultScale = null;
        result.add(type);

        // TIME
        type = new TypeInfo();
        type.typeName = "TIME";
        type.sqlType = java.sql.Types.TIME;
        type.precision = 5;
        type.createFormat = "TIME";
        type.createParams = null;
        type.nativeName = "TIME";
        type.fixedSize = true;
        type.creatable = true;
        type.defaultPrecision = null;
        type.defaultScale = null;
        result.add(type);

        // TIMESTAMP
        type = new TypeInfo();
        type.typeName = "TIMESTAMP";
        // TIMESTAMP carries its own sqlType with baseSqlType set to java.sql.Types.TIMESTAMP, and
        // maps to native TIMESTAMP_TZ. DATETIME below uses the standard TIMESTAMP code and native
        // TIMESTAMP.
        type.sqlType = 132184;
        type.baseSqlType = java.sql.Types.TIMESTAMP;
        type.precision = 8;
        type.createFormat = "TIMESTAMP";
        type.createParams = null;
        type.nativeName = "TIMESTAMP_TZ";
        type.fixedSize = true;
        type.creatable = true;
        type.defaultPrecision = null;
        type.defaultScale = null;
        result.add(type);

        // DATETIME
        type = new TypeInfo();
        type.typeName = "DATETIME";
        type.sqlType = java.sql.Types.TIMESTAMP;
        type.precision = 8;
        type.createFormat = "DATETIME";
        type.createParams = null;
        type.nativeName = "TIMESTAMP";
        type.fixedSize = true;
        type.creatable = true;
        type.defaultPrecision = null;
        type.defaultScale = null;
        result.add(type);

        ResultSet rs = null;
        try
        {
            // Any failure while requesting the driver's type info returns the static list without
            // UUID.
            rs = connection.getMetaData().getTypeInfo();
        }
        catch (java.lang.Exception ex1)
        {
            return result;
        }

        List<String> typeNames = new ArrayList<String>();

        if (rs != null)
        {
            try
            {
                while (rs.next())
                {
                    // Names are upper-cased so a driver reporting "uuid" still matches the check
                    // below.
                    typeNames.add(rs.getString("TYPE_NAME").toUpperCase());
                }
            }
            finally
            {
                // The result set is closed even when reading a row throws, and that SQLException
                // then propagates out of the method.
                rs.close();
            }
        }

        // UUID is added only when the driver lists it, and it is the only type marked
        // non-creatable.
        if (typeNames.contains("UUID"))
        {
            type = new TypeInfo();
            type.typeName = "UUID";
            type.sqlType = 66647;
            type.precision = 16;
            type.createFormat = "UUID";
            type.createParams = null;
            type.nativeName = "UUID";
            type.fixedSize = false;
            type.creatable = false;
            type.defaultPrecision = null;
            type.defaultScale = null;
            result.add(type);
        }

        return result;
    }
}
