package DalriZa;

import java.util.Hashtable;

/**
 * What a connection keeps for its session: the server's deployment type and version, the cloud
 * id, the login cookies. Pooled connections keep it while they are reused.
 */
public class SessionStore extends Hashtable<String, Object> {
}
