/*
 * Callback interface, extending BaseListener, through which protocol events arrive: stream end and
 * reset, header names and values, window updates and data chunks.
 */
package TordeVo;

import DalriZa.BaseListener;

/**
 * Receives protocol events.
 */
public interface ProtocolEventHandler extends BaseListener {
    public void onStreamEnd(int code);

    public void onHeaderName(int flags, String name);

    public void onHeader(int flags, String name, String value);

    public void onWindowUpdate(int type, long id, long flags, int delta);

    public void onStreamReset(int id);

    public void onData(int total, long id, int flags, byte[] data);
}
