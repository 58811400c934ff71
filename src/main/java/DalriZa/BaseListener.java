package DalriZa;

/**
 * The common base of the listener interfaces (Http2Listener, and TordeVo's MetadataListener and
 * ProtocolEventHandler); each declares its own callbacks.
 */
public interface BaseListener {
}
