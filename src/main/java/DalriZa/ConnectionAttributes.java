package DalriZa;

import java.util.Hashtable;

/**
 * Objects a connection builds once and shares with everything that runs on it: the table map
 * (DATAENTITIES) and the cookies the server has set (Cookies).
 */
public class ConnectionAttributes extends Hashtable<String, Object> {
}
