package TordeVo;

import DalriZa.BaseItem;

/**
 * Settings to use for a connection.
 */
public class ConnectionSettings extends BaseItem {
	private String host;
	private long timeout;
	private String user;
	private String database;
	private String schema;
	private String catalog;
	private boolean active;

	/**
	 * Creates a new settings using the given connection values.
	 * 
	 * @param catalog the name of the default catalog to use
	 * @param database the name of the database to use
	 * @param baseURL the base URL
	 * @param timeout the connection timeout
	 * @param user the user name
	 * @param schema the name of default schema to use
	 * @param active whether this connection is the active connection
	 */
	public ConnectionSettings(String catalog, String database, String baseURL, long timeout, String user, String schema, boolean active) {
		// The baseURL argument is stored in host. Note that the parameter order differs from the
		// field order.
		this.host = baseURL;
		this.timeout = timeout;
		this.user = user;
		this.database = database;
		this.schema = schema;
		this.catalog = catalog;
		this.active = active;
	}

	/**
	 * Creates a new settings instance with default connection values.
	 * All string values are initialized to empty strings, and numeric values to zero.
	 */
	public ConnectionSettings() {
		// Strings start as empty strings rather than null, so getters never return null for an
		// object built this way.
		this.host = "";
		this.timeout = 0;
		this.user = "";
		this.database = "";
		this.schema = "";
		this.catalog = "";
		this.active = false;
	}

	/**
	 * Returns whether this connection is the active connection.
	 * 
	 * @return true if this is the active connection, false otherwise
	 */
	public boolean isActive() {
		return active;
	}

	/**
	 * Creates a copy of this object using the superclass implementation.
	 * 
	 * @return the copy
	 * @throws CloneNotSupportedException if the object does not support cloning
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		// Shallow copy. The fields declared here are strings and primitives, so the copy shares no
		// mutable state from this class.
		return super.clone();
	}
}
