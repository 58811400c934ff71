package DalriZa;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads values from a result set by column name or index, returning
 * default values for unknown columns and NULL values.
 */
public class ResultSetReader
{
    /**
     * ResultSet of data with rows from the result set.
     */
    private ResultSet resultSet = null;

    /**
     * Column names from the result set.
     */
    private List<String> columnNames = null;

    /**
     * Zero-relative index indicating which row is being read.
     */
    private int rowIndex = -1;

    /**
     * Statement used to retrieve the result set.
     */
    private Statement statement;

    /**
     * Constructor for a reader without a statement. The ResultSet's
     * statement is then not closed by this reader.
     *
     * @param resultSet Result set containing data to read.
     * @exception Exception If there is a problem reading the meta
     *                      data for the result set.
     */
    public ResultSetReader( ResultSet resultSet ) throws Exception 
    {
        this( null, resultSet );
    }

    /**
     * Constructor for a reader.
     *
     * @param statement Statement object used to get the ResultSet object.
     * @param resultSet Result set containing data to read.
     * @exception Exception If there is a problem reading the meta
     *                      data for the result set.
     */
    public ResultSetReader( Statement statement, ResultSet resultSet ) throws Exception
    {
        this.resultSet = resultSet;
        this.statement = statement;

        readColumnNames();
    }

    /**
     * Reads the column names from the result set.
     */
    private void readColumnNames() throws Exception
    {
        // Labels are cached once at construction, so later name lookups don't reread the metadata.
        columnNames = new ArrayList();

        ResultSetMetaData metaData = resultSet.getMetaData();

        int columnCount = metaData.getColumnCount();

        for ( int index = 1; index <= columnCount; ++index )
        {
            // JDBC column indexes start at 1, so this list's position i holds column i + 1.
            columnNames.add( metaData.getColumnLabel( index ) );
        }
    }

    /**
     * Retrieves the next row.
     *
     * @return True if this reader has a new row. False indicates that there
     * are no more rows available.
     */
    public boolean next() throws Exception
    {
        // rowIndex is incremented even when next returns false, so after the last row it is one
        // past the rows that were read.
        ++rowIndex;
        return resultSet.next();
    }

    // Close the reader by closing the result set on which it is based.
    public void close() throws Exception
    {
        // If closing the result set throws, the statement is not closed. Errors from the statement
        // close itself are ignored.
        resultSet.close();

        if ( statement != null )
        {
            try
            {
                statement.close();
            }
            catch ( Exception e )
            {
                // Ignore.
            }
        }
    }

    /**
     * Gets a string value for the current row. If the value is NULL, then
     * the value will be null.
     *
     * @param columnName Name of the column in the result set to read, given
     * in the same case as it appears in the SELECT statement.
     * @return The string value or null if the column is unknown or 
     * the value is NULL.
     */
    public String getString( String columnName )
        throws Exception
    {
        return getString( columnName, null );
    }

    /**
     * Gets a string value for the current row, or the specified default
     * value if the value is NULL.
     *
     * @param columnName Name of the column in the result set to read, given
     * in the same case as it appears in the SELECT statement.
     * @param defaultValue The default value to use in case the value
     * is NULL.
     *
     * @return The string value or the default value if the column is unknown or 
     * the value is NULL.
     */
    public String getString( String columnName, String defaultValue )
        throws Exception
    {
        columnName = resolveColumn( columnName );
        // resolveColumn returns null for an unknown or blank name, so such columns fall back to
        // the default instead of reaching JDBC.
        if ( StringUtils.isBlank( columnName ))
        {
            return defaultValue;
        }

        return StringUtils.defaultIfNull
            ( resultSet.getString( columnName ), defaultValue );
    }

    /**
     * Gets a Boolean value for the current row, or False if the column
     * is unknown.
     *
     * @param columnName Name of the column in the result set to read, given
     * in the same case as it appears in the SELECT statement.
     *
     * @return The Boolean value or False if the column is unknown.
     */
    public boolean getBoolean( String columnName )
        throws Exception
    {
        return getBoolean( columnName, false );
    }

    /**
     * Gets a Boolean value for the current row, or the default value if
     * the column is unknown.
     *
     * @param columnName Name of the column in the result set to read, given
     * in the same case as it appears in the SELECT statement.
     * @param defaultValue The default value to use if the column is unknown.
     *
     * @return The Boolean value or defaultValue if the column is unknown.
     */
    public boolean getBoolean( String columnName, boolean defaultValue )
        throws Exception
    {
        columnName = resolveColumn( columnName );
        if ( StringUtils.isBlank( columnName ))
        {
            return defaultValue;
        }

        // The default is used only for an unknown column. A SQL NULL gives whatever getBoolean
        // returns for it, which is false under JDBC.
        return resultSet.getBoolean( columnName );
    }

    /**
     * Gets a number value for the current row. If the value is
     * NULL, -1 is returned.
     *
     * @param columnName Name of the column in the result set to read, given
     * in the same case as it appears in the SELECT statement.
     *
     * @return The integer value or -1 if the value is NULL.
     */
    public int getInt( String columnName )
        throws Exception
    {
         return getInt( columnName, -1 );
    }

    /**
     * Gets a number value for the current row. If the value is
     * NULL, the default value is returned.
     *
     * @param columnName Name of the column in the result set to read, given
     * in the same case as it appears in the SELECT statement.
     * @param defaultValue The value to use if the value is NULL.
     *
     * @return The integer value or the default value if the value is NULL.
     */
    public int getInt( String columnName, int defaultValue )
        throws Exception
    {
        columnName = resolveColumn( columnName );
        if ( StringUtils.isBlank( columnName ))
        {
            return defaultValue;
        }

        // getObject is checked first because getInt turns SQL NULL into 0. A column that really
        // holds 0 therefore stays distinct from the default.
        if ( resultSet.getObject( columnName ) == null )
        {
            return defaultValue;
        }

        return resultSet.getInt( columnName );
    }

    /**
     * Gets a number value for the current row. If the value is
     * NULL, -1 is returned.
     *
     * @param columnName Name of the column in the result set to read, given
     * in the same case as it appears in the SELECT statement.
     *
     * @return The short value or -1 if the value is NULL.
     */
    public short getShort( String columnName )
        throws Exception
    {
         // Default is -1. A NULL value and a stored -1 look the same to the caller.
         return getShort( columnName, ( short ) -1 );
    }

    /**
     * Gets a number value for the current row. If the value is
     * NULL, the default value is returned.
     *
     * @param columnName Name of the column in the result set to read, given
     * in the same case as it appears in the SELECT statement.
     * @param defaultValue The value to use if the value is NULL.
     *
     * @return The short value or the default value if the value is NULL.
     */
    public short getShort( String columnName, short defaultValue )
        throws Exception
    {
        columnName = resolveColumn( columnName );
        if ( StringUtils.isBlank( columnName ))
        {
            return defaultValue;
        }

        if ( resultSet.getObject( columnName ) == null )
        {
            return defaultValue;
        }

        return resultSet.getShort( columnName );
    }

    /**
     * Gets a string value for the current row. If the value is NULL, then
     * the value will be null.
     *
     * @param columnIndex One-relative index of the column to read.
     * @return The string value or null if the index is invalid or 
     * the value is NULL.
     */
    public String getString( int columnIndex )
        throws Exception
    {
        return getString( columnIndex, null );
    }

    /**
     * Gets a string value for the current row, or the specified default
     * value if the value is NULL.
     *
     * @param columnIndex One-relative index of the column to read.
     * @param defaultValue The default value to use in case the value
     * is NULL.
     *
     * @return The string value or the default value if the index is invalid or 
     * the value is NULL.
     */
    public String getString( int columnIndex, String defaultValue )
        throws Exception
    {
        if ( isInvalidColumn( columnIndex ) )
        {
            return defaultValue;
        }

        return StringUtils.defaultIfNull
            ( resultSet.getString( columnIndex ), defaultValue );
    }

    /**
     * Gets a Boolean value for the current row, or False if the index
     * is invalid.
     *
     * @param columnIndex One-relative index of the column to read.
     *
     * @return The Boolean value or False if the index is invalid.
     */
    public boolean getBoolean( int columnIndex )
        throws Exception
    {
        return getBoolean( columnIndex, false );
    }

    /**
     * Gets a Boolean value for the current row, or the default value if
     * the index is invalid.
     *
     * @param columnIndex One-relative index of the column to read.
     * @param defaultValue The default value to use if the index is invalid.
     *
     * @return The Boolean value or defaultValue if the index is invalid.
     */
    public boolean getBoolean( int columnIndex, boolean defaultValue )
        throws Exception
    {
        if ( isInvalidColumn( columnIndex ) )
        {
            return defaultValue;
        }

        return resultSet.getBoolean( columnIndex );
    }

    /**
     * Gets a number value for the current row. If the value is
     * NULL, -1 is returned.
     *
     * @param columnIndex One-relative index of the column to read.
     *
     * @return The integer value or -1 if the value is NULL.
     */
    public int getInt( int columnIndex )
        throws Exception
    {
         return getInt( columnIndex, -1 );
    }

    /**
     * Gets a number value for the current row. If the value is
     * NULL, the default value is returned.
     *
     * @param columnIndex One-relative index of the column to read.
     * @param defaultValue The value to use if the value is NULL.
     *
     * @return The integer value or the default value if the value is NULL.
     */
    public int getInt( int columnIndex, int defaultValue )
        throws Exception
    {
        if ( isInvalidColumn( columnIndex ) )
        {
            return defaultValue;
        }

        if ( resultSet.getObject( columnIndex ) == null )
        {
            return defaultValue;
        }

        return resultSet.getInt( columnIndex );
    }

    public List<String> getColumnNames()
    {
        return columnNames;
    }

    /**
     * Resolves a column name, returning it verbatim if it matches exactly,
     * otherwise the first column name that matches ignoring case.
     *
     * @param columnLabel The column label to validate.
     * @return The matching column label or null if the 
     * column cannot be resolved.
     */
    private String resolveColumn( String columnLabel ) throws Exception
    {
        if ( columnNames == null || StringUtils.isBlank( columnLabel ) )
        {
            return null;
        }

        // An exact match wins. Otherwise, for labels differing only in case, the first one in
        // column order is returned.
        if ( columnNames.contains( columnLabel ) )
        {
            return columnLabel;
        }

        // If the column label wasn't identified as is, do a
        // case-insensitive comparison.
        for ( int i = 0; i < columnNames.size(); i++ )
        {
            if ( StringUtils.equalsIgnoreCase( columnNames.get( i ), columnLabel ) )
            {
                return columnNames.get( i );
            }
        }

        return null;
    }

    /**
     * This method returns true if the supplied column index is invalid
     * (less than 1 or greater than the number of columns).
     *
     * @param columnIndex The index of the column to be read.
     * @return True if the index is invalid.
     */
    private boolean isInvalidColumn( int columnIndex )
    {
        // Valid indexes run from 1 to the column count. For 3 columns, 0 and 4 are invalid and
        // 1..3 are valid.
        return columnIndex <= 0 || columnIndex > columnNames.size();
    }
}
