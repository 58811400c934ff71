/*
 * Serves the sys_foreignkeys metadata table. initColumns declares fourteen output columns. execute
 * reads ForeignKeyType from the parameter row to choose exported keys (filters on the referenced
 * side, direction 2) or imported keys (filters on the table's own side, direction 1). It then
 * fetches the keys from the unwrapped ConnectionHandle, drops rows whose catalog or schema fails
 * the wildcard patterns, and fills one fourteen-value row per remaining key.
 */
package DalriZa;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * Implementation of the sys_foreignkeys table.
 * 
 */
class ForeignKeysQuery extends MetadataQuery
{
    public ForeignKeysQuery() throws Exception
    {
        super( "sys_foreignkeys" );
    }

    @Override
    public void initColumns() throws Exception
    {
        // Columns 11 to 13 are declared without a length, unlike the sized text columns. The array
        // must be complete before super.initColumns runs.
        columns = new TableMeta[ 14 ];
        columns[0] = newColumn( 0, "CatalogName", 255 );
        columns[1] = newColumn( 1, "SchemaName", 255 );
        columns[2] = newColumn( 2, "TableName", 512 );
        columns[3] = newColumn( 3, "ColumnName", 512 );
        columns[4] = newColumn( 4, "PrimaryKeyName", 255 );
        columns[5] = newColumn( 5, "ForeignKeyName", 255 );
        columns[6] = newColumn( 6, "ReferencedCatalogName", 512 );
        columns[7] = newColumn( 7, "ReferencedSchemaName", 512 );
        columns[8] = newColumn( 8, "ReferencedTableName", 512 );
        columns[9] = newColumn( 9, "ReferencedColumnName", 512 );
        columns[10] = newColumn( 10, "ForeignKeyType", 20 );
        columns[11] = newColumn( 11, "KeySeq" );
        columns[12] = newColumn( 12, "UpdateRule" );
        columns[13] = newColumn( 13, "DeleteRule" );

        super.initColumns();
    }

    @Override
    public List<QueryRow> execute( QueryContext connection,
                                   ErrorPolicy policy,
                                   Row parameterRow,
                                   Options options ) throws Exception
    {
        // The query context must be a ConnectionWrapper around a ConnectionHandle; any other type
        // fails with ClassCastException on these casts.
        ConnectionHandle handle = ( ConnectionHandle ) ( ( ConnectionWrapper ) connection ).unwrap();

        String keyType = getStringValue( parameterRow, "ForeignKeyType", options );
        StringBuilder builder = new StringBuilder();
        Strings.appendTo( keyType, builder );

        // 2 requests exported keys, 1 imported keys.
        int direction = 1;
        ColumnFilter catalog;
        ColumnFilter schema;
        ColumnFilter table;
        // Only the exact text FOREIGNKEY_TYPE_EXPORT selects exported keys. Any other value falls
        // through to imported keys.
        if ( Strings.isEqual( "FOREIGNKEY_TYPE_EXPORT", builder.toString() ) )
        {
            direction = 2;
            catalog = getFilter( parameterRow, "ReferencedCatalogName", options );
            schema = getFilter( parameterRow, "ReferencedSchemaName", options );
            table = getFilter( parameterRow, "ReferencedTableName", options );
        }
        else
        {
            catalog = getFilter( parameterRow, "CatalogName", options );
            schema = getFilter( parameterRow, "SchemaName", options );
            table = getFilter( parameterRow, "TableName", options );
        }

        ForeignKeyInfo[] rows = null;
        try
        {
            // Only the name part of each filter goes to the handle. The catalog and schema
            // patterns are checked separately, row by row, below; the table pattern is not.
            rows = handle.getForeignKeys( catalog.name, schema.name, table.name,
                                          direction, true );
        }
        catch ( Exception ex )
        {
            // When shouldRethrow says no, the error is dropped, rows stays null and execute
            // returns an empty list.
            if ( shouldRethrow( connection, policy, ex ) )
            {
                throw ex;
            }
        }

        if ( rows == null )
        {
            return new ArrayList();
        }

        // Create a row and add it to the result list.
        List<QueryRow> result = new ArrayList();
        // The index built from the projected columns is passed into every ItemAttributes below.
        ColumnInfo [] projection = getSelectedColumns( connection );
		TableMeta[] select = mapColumns( columns, projection );
		HashMap index = buildIndex( select );
        for ( int i = 0; i < rows.length; i++ )
        {
            ForeignKeyInfo row = rows[ i ];
            
            // For exported keys the referenced catalog is compared, and for imported keys the
            // key's own catalog, matching the side the filters were read from.
            if ( catalog.pattern != null )
            {
                String rowCatalog
                    = ( direction == 2 )
                      ? row.getReferencedCatalog()
                      : row.getCatalog();
                // A null catalog is not filtered out.
                if ( rowCatalog != null 
                     && !Strings.matchesWildcard( catalog.pattern, rowCatalog ) )
                {
                    continue;
                }
            }

            if ( schema.pattern != null )
            {
                String rowSchema
                    = ( direction == 2 )
                      ? row.getReferencedSchema()
                      : row.getSchema();

                // A null schema is not filtered out.
                if ( rowSchema != null 
                     && !Strings.matchesWildcard( schema.pattern, rowSchema ) )
                {
                    continue;
                }
            }

            // setSize fills the vector with nulls. The fixed slots 0 to 13 below need select to
            // hold at least fourteen entries.
            Vector values = new Vector( select.length );
            values.setSize( select.length );

            values.set( 0, row.getCatalog() );  // CatalogName
            values.set( 1, row.getSchema() );  // SchemaName
            values.set( 2, row.getTable() );  // TableName
            values.set( 3, row.getColumn() );  // ColumnName
            values.set( 4, row.getPrimaryKeyName() );  // Primary KeyName
            values.set( 5, row.getForeignKeyName() );  // ForeignKeyName

            String value = row.getReferencedCatalog();
            // A missing referenced catalog, and likewise schema, falls back to the handle's
            // current one.
            values.set( 6, value != null ? value : handle.getCatalog() );  // Referenced CatalogName

            value = row.getReferencedSchema();
            values.set( 7, value != null ? value : handle.getSchema() );  // Referenced SchemaName
            values.set( 8, row.getReferencedTable() );  // Referenced TableName
            values.set( 9, row.getReferencedColumn() );  // Referenced ColumnName
            // ForeignKeyType
            values.set( 10, ( ( direction == 2 ) ? "FOREIGNKEY_TYPE_EXPORT" : "FOREIGNKEY_TYPE_IMPORT" ) );
			// The key sequence is stored as text, so 1 becomes "1".
			values.set(11, row.getKeySequence() + ""); //KeySeq
            
            //UpdateRule, "3" when not given
			value = row.getProperty("UpdateRule");
			// A missing UpdateRule, and likewise DeleteRule, property is reported as "3".
			values.set(12, value != null ? value : "3");

            //DeleteRule, "3" when not given
			value = row.getProperty("DeleteRule");
			values.set(13, value != null ? value : "3");

            // Runs only after all fourteen slots are filled, with the same projection used to
            // build the index.
            populateRow( projection, values, row );
            result.add( new RowResult( new RowData("", new ItemAttributes(false, index, values, null)), true) );
        }
        return result;
    }
}
