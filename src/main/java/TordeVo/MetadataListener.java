/*
 * Callback interface, extending BaseListener, with one method per kind of metadata or data event:
 * table, schema, column, key, index and blob definitions, size hints, row data and messages.
 * Implementations receive raw values as parameters; the interface holds no state and fixes no call
 * order.
 */
package TordeVo;

import DalriZa.BaseListener;

/**
 * Listener for metadata and data events.
 */
public interface MetadataListener extends BaseListener {
    void onTableDefined(String catalog, String schema, String table, String type, String columns, int size, String offset, String[] attach, String sql, int length);
    void onSchemaName(int length,String schema);
    void onColumnDefined(int size,String catalog,String schema,String table,String column,String type,int sqlsize,String pos,long def,String len,boolean[] nullable);
    void onKeyDefined(int length,String[] fields,String catalog,String schema,String table,String name);
    void onSizeHint(String sql, int length);
    void onBlobValue(int length,String catalog,String schema,String table,String column,String value,long sqlsize,byte[] offset);
    void onIndexDefined(String catalog,String schema,String table,String sql, boolean[] flags,String[] data, boolean[] unique, int[] updatable,String[] triggers);
    void onRowData(int length,byte[] columns,int size,String rows);
    void onMessage(int offset, String length, String sql);
}
