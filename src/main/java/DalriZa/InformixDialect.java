package DalriZa;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Dialect for Informix database.
 */
public class InformixDialect extends Context {

    /**
     * Gets the settings associated with this context.
     *
     * @return This context's settings instance.
     */
    @Override
    public DialectSettings getSettings() {
        DialectSettings settings = super.getSettings();

        // Each call sets vendorSyntax on whatever settings object the base class returns.
        settings.vendorSyntax = true;

        return settings;
    }

    /**
     * Check whether the specified driver is an Informix driver.
     *
     * @param driver Driver class name.
     * @return Whether the given driver class name is an informix driver or not.
     */
    public static boolean isInformixDriver(String driver) {
        if (Strings.isNullOrEmpty(driver)) {
            return false;
        }

        // The match is case-insensitive and on any substring, so any class name containing
        // "informix" counts.
        return Strings.containsIgnoreCase(driver, "informix") || Strings.containsIgnoreCase(driver, "com.informix.jdbc.IfxDriver");
    }

    /**
     * Name of the dialect
     */
    private String name;

    /**
     * Overloaded constructor.
     *
     * @param cc Connection configuration object.
     */
    protected InformixDialect(ConnectionConfig cc) {
        // The product name defaults to "Informix".
        this(cc, "Informix");
    }

    /**
     * Overloaded constructor.
     *
     * @param cc   Connection configuration object.
     * @param name The name associated with this dialect instance.
     */
    public InformixDialect(ConnectionConfig cc, String name) {
        super(cc);
        this.name = name;
    }

    /**
     * Gets the name associated with this instance.
     *
     * @return The name associated with this instance.
     */
    @Override
    public String getProductName() {
        return name;
    }

    /**
     * Builds a JDBC connection url string from the given properties.
     *
     * @param props map containing the user provided connection properties
     * @return jdbc connection url
     * @throws Exception if building the url fails
     */
    @Override
    protected String buildConnectionUrl(HashMap<String, String> props) throws Exception {
        StringBuffer sb = new StringBuffer();
        String value;

        // host
        value = props.get("host");
        // Host and port are required. Every later property is optional and is left out when it is
        // null or empty.
        if (value != null && value.length() > 0) {
            sb.append("jdbc:informix-sqli://").append(value).append(":");
        } else {
            throw new ItemException("Informix", "To connect please provide a value for host.");
        }

        // port
        value = props.get("port");
        if (value != null && value.length() > 0) {
            sb.append(value).append("/");
        } else {
            throw new ItemException("Informix", "To connect please provide a value for port.");
        }

        // database
        value = props.get("database");
        if (value != null && value.length() > 0) {
            // Without a database, the "key=value;" pairs follow the "/" directly.
            sb.append(value).append(":");
        }

        // user
        value = props.get("user");
        if (value != null && value.length() > 0) {
            sb.append("user=").append(value).append(";");
        }

        // password
        value = props.get("password");
        if (value != null && value.length() > 0) {
            sb.append("password=").append(value).append(";");
        }

        // informixserver
        value = props.get("informixserver");
        if (value != null && value.length() > 0) {
            sb.append("INFORMIXSERVER=").append(value).append(";");
        }

        // csm
        value = props.get("csm");
        if (value != null && value.length() > 0) {
            // CSM is appended last and has no trailing ";".
            sb.append("CSM=").append(value);
        }

        return sb.toString();
    }

    /**
     * Gets the supported data types in Informix.
     *
     * @param type The data type.
     * @return The supported data type.
     */
    @Override
    protected int toSupportedType(int type) {
        int supportedType;

        // Types listed here pass through unchanged, long text and CLOB become VARCHAR, NUMERIC
        // becomes DECIMAL and REAL becomes FLOAT. Any other code throws.
        switch (type) {

            case Types.TINYINT:
            case Types.BIGINT:
            case Types.LONGVARBINARY:
            case Types.VARBINARY:
            case Types.BINARY:
            case Types.CHAR:
            case Types.DECIMAL:
            case Types.INTEGER:
            case Types.SMALLINT:
            case Types.FLOAT:
            case Types.DOUBLE:
            case Types.VARCHAR:
            case Types.BOOLEAN:
            case Types.DATE:
            case Types.TIME:
            case Types.TIMESTAMP:
            case Types.JAVA_OBJECT:
            case Types.BLOB:
            case 66647:
                supportedType = type;
                break;
            case Types.LONGVARCHAR:
            case Types.CLOB:
                supportedType = Types.VARCHAR;
                break;
            case Types.NUMERIC:
                supportedType = Types.DECIMAL;
                break;
            case Types.REAL:
                supportedType = Types.FLOAT;
                break;

            default:
                throw new IllegalArgumentException("[Informix] The column data type '" + type + "' is not supported!");
        }
        return supportedType;
    }

    /**
     * Resolves the schema of the table.
     *
     * @param cont Specifies the container.
     * @param sch  Schema.
     * @param ht   Hash table.
     * @return The resolved schema's name.
     * @throws Exception Occurs if something goes wrong.
     */
    @Override
    protected SchemaRef resolveSchemaName(String cont, String sch, HashMap<String, String> ht) throws Exception {
        // Only the container is used; sch and ht are ignored.
        return SchemaRef.of(cont);
    }

    /**
     * Creates the meta helper for Informix.
     *
     * @return A new instance of {@link InformixMetaHelper}.
     */
    @Override
    protected MetaHelper createMetaHelper() {
        return new InformixMetaHelper(this, false, true);
    }

    /**
     * Configures and builds the metadata.
     *
     * @param rs      The result set.
     * @param pkey    The primary key columns.
     * @param cont    The container.
     * @param sch     The schema.
     * @param tblName The table name.
     * @return Meta data of the table.
     * @throws Exception Occurs if something goes wrong.
     */
    @Override
    protected TableMeta buildColumnMetadata(ResultSetReader rs, List<String> pkey, String cont, String sch,
                                            String tblName) throws Exception {
        final int defaultColumnSize = 2000;

        int ordinal_position = rs.getInt("ORDINAL_POSITION");

        // The 1-based JDBC position becomes 0-based, so 3 becomes 2. Zero or negative values are
        // kept as they are.
        if (ordinal_position > 0) {
            ordinal_position--;
        }

        String container = rs.getString("TABLE_CAT", cont);
        String schema = rs.getString("TABLE_SCHEM", sch);
        String table_name = rs.getString("TABLE_NAME", tblName);
        String column_name = rs.getString("COLUMN_NAME");
        String type_name = rs.getString("TYPE_NAME");
        // A missing DATA_TYPE gives -99, which toSupportedType rejects with
        // IllegalArgumentException.
        int sys_data_type = rs.getInt("DATA_TYPE", -99);

        int data_type = toSupportedType(sys_data_type);
        // A missing COLUMN_SIZE falls back to 2000.
        int column_size = rs.getInt("COLUMN_SIZE", defaultColumnSize);
        String is_searchable = getSearchable(sys_data_type, "");

        // extOpt holds alternating key and value entries, so the order of adds matters.
        List<Object> extOpt = new ArrayList<Object>();
        extOpt.add("SystemDataType");
        extOpt.add(type_name);
        extOpt.add("RealDbExtendDataType");
        extOpt.add(getExtendedDataType(type_name, data_type) + "");
        extOpt.add("isSearchable");
        extOpt.add(is_searchable);

        String is_generated = rs.getString("IS_GENERATEDCOLUMN");
        boolean isGenerated = Strings.toBoolean(is_generated, false);
        boolean isWritable = true;
        boolean isCaseSensitive = false;
        String isnullable = rs.getString("IS_NULLABLE");
        // IS_NULLABLE decides when it gives a boolean; otherwise NULLABLE == 1 decides.
        boolean isNullable = Strings.toBoolean(isnullable, rs.getInt("NULLABLE") == 1);
        boolean isreadonly = rs.getBoolean("ISREADONLY");
        boolean isPrimary = pkey.contains(column_name);
        String is_autoincrement = rs.getString("IS_AUTOINCREMENT");
        boolean isAutoIncrement = Strings.toBoolean(is_autoincrement, false);

        String remark = rs.getString("REMARKS");

        return new TableMeta(ordinal_position, container, schema, table_name, column_name, data_type,
                0, column_size, TypeUtils.getDisplaySize(data_type, column_size),
                rs.getInt("DECIMAL_DIGITS"), isGenerated, isWritable, isCaseSensitive, isNullable,
                isreadonly, isPrimary, isAutoIncrement, remark, null, extOpt);
    }

    /**
     * Adds a hint about the DELIMIDENT setting to syntax errors.
     */
    @Override
    public QueryResult runStatement(Query query, QueryOptions o, int paras) throws Exception {
        try {
            return super.runStatement(query, o, paras);
        } catch (Exception ex) {
            // Only errors whose message contains that text are wrapped, with the original kept as
            // the cause. All others are rethrown unchanged.
            if (ex.getMessage() != null && ex.getMessage().contains("A syntax error has occurred")) {
                throw new Exception("Please ensure that the environment variable is set to DELIMIDENT=Y when querypassthrough=False.", ex);
            } else {
                throw ex;
            }
        }
    }
}
