/*
 * Enumerates six remoting call kinds, including connect, disconnect, table metadata and table
 * data.
 */
package DalriZa;

public enum RemotingCallType {
    CALL_OPERATION, 
    CALL_TABLE_META, 
    CALL_TABLE_DATA, 
    CALL_DISCONNECT, 
    CALL_CONNECT, 
    CALL_INFO;
}
