package DalriZa;

/**Firewall settings.*/
public class FirewallSettings extends Base
{
	//*-- Attribute class *---------------------------------------------------------------
	private boolean connected = false;

	private String authorization = "";
	private String host = "";
	private String password = "";
	private int port = 0;
	private int type = 0;
	private String user = "";
	private boolean autoDetect = false;
	private String domain = "";
	private String workstation = "";
	private boolean useSystemProxy = true;
	private boolean trustAllCerts = false;

	/**Get the authorization.
	@return String authorization */
	public String getAuthorization()
	{
		return authorization;
	}


	/**Get the hostname.
	@return String host */
	public String getHost()
	{
		return host;
	}

	/**Get the secure password*/
	public String getPassword()
	{
		return password;
	}

	/**Get the firewall port.
	@return int port */
	public int getPort()
	{
		return port;
	}

	/**Get the firewall type.
	@return int */
	public int getType()
	{
		return type;
	}

	/**Get the user.
	@return String user */
	public String getUser()
	{
		return user;
	}

	/**Get the connected state.
	@return boolean true if connected */
	public boolean isConnected()
	{
		return connected;
	}

	/**True if system is to AutoDetect.
	@return boolean AutoDetect */
	public boolean isAutoDetect()
	{
		return autoDetect;
	}

	/**Check to see if the client trusts all certificates*/
	public boolean isTrustAllCerts()
	{
		return trustAllCerts;
	}

	/**Get the domain name.
	@return String domain */
	public String getDomain()
	{
		return domain;
	}

	/**Get the workstation name.
	@return String workstation */
	public String getWorkstation()
	{
		return workstation;
	}

	/**Use system proxy.
	@return boolean use system proxy */
	public boolean isUseSystemProxy()
	{
		return useSystemProxy;
	}

	/**Set the authorization string.
	@param authorization Authorization string
	@throws FirewallException if already connected */
	public void setAuthorization(String authorization) throws FirewallException
	{
		if (connected)
		{
			throw new FirewallException(211, "Cannot change Firewall Authorization while connected.");
		}
		this.authorization = authorization != null ? authorization : "";
	}

	/**Set the firewall hostname.
	@param host Hostname
	@throws FirewallException if already connected */
	public void setHost(String host)
	{
		if (connected)
		{
			throw new FirewallException(211, "Cannot change Firewall Host while connected.");
		}
		this.host = host != null ? host : "";
	}

	/**Set the secure password*/
	public void setPassword(String password)
	{
		if (connected)
		{
			throw new FirewallException(211, "Cannot change Firewall Password while connected.");
		}
		this.password = password != null ? password : "";
		updateAuthorization();
	}

	/**Set the firewall port.
	@param port Port number
	@throws FirewallException if already connected */
	public void setPort(int port)
	{
		if (connected)
		{
			throw new FirewallException(211, "Cannot change Firewall Port while connected.");
		}
		this.port = port;
	}

	/**Set the firewall type.
	@param type Proxy type
	@throws FirewallException if already connected */
	public void setType(int type)
	{
		if (connected)
		{
			throw new FirewallException(211, "Cannot change Firewall Type while connected.");
		}
		this.type = type;
		// Default port for the type when none was set
		if (port == 0)
		{
			if (type != 0)
			{
				port = type == 1 ? 80 : 1080;
			}
		}
	}

	/**Set the user.
	@param user User string
	@throws FirewallException if already connected */
	public void setUser(String user)
	{
		if (connected)
		{
			throw new FirewallException(211, "Cannot change Firewall User while connected.");
		}
		this.user = user != null ? user : "";
		updateAuthorization();
	}

	/**Set automatic detection of the firewall.
	@param autoDetect boolean autoDetection
	@throws FirewallException if already connected or not available */
	public void setAutoDetect(boolean autoDetect)
	{
		if (autoDetect && !Strings.isAvailable(Platform.ANDROID))
		{
			throw new FirewallException(702, "Automatic firewall detection functionality is not available in android.");
		}
		if (connected)
		{
			throw new FirewallException(211, "Cannot change Firewall AutoDetect while connected.");
		}
		this.autoDetect = autoDetect;
	}

	/**Set the domain name.
	@param domain Domain name */
	public void setDomain(String domain)
	{
		this.domain = domain != null ? domain : "";
	}

	/**Set the workstation name.
	@param workstation Workstation name */
	public void setWorkstation(String workstation)
	{
		this.workstation = workstation != null ? workstation : "";
	}

	//*-- Private utility methods *-------------------------------------------------------
	/**Rebuild the authorization string from the user and password.*/
	private void updateAuthorization()
	{
		if (user.length() == 0 && password.length() == 0)
		{
			authorization = "";
			return;
		}
		NtlmMessage ntlmMessage = new NtlmMessage(null, new Object());
		ntlmMessage.setType(1);
		ntlmMessage.setSize(65535);
		ntlmMessage.setPayload(Strings.toBytes(user + ":" + password));
		try
		{
			ntlmMessage.setVersion(2);
		}
		catch (FirewallException fe)
		{}
		authorization = Strings.encode(ntlmMessage.getBytes());
	}

	/**Use system proxy.
	 * @param useSystemProxy true for system proxy
	 */
	public void setUseSystemProxy(boolean useSystemProxy)
	{
		this.useSystemProxy = useSystemProxy;
	}

	/**Set whether the object is connected or not.
	@param connected boolean connected status */
	public void setConnected(boolean connected)
	{
		this.connected = connected;
	}

	/**Override of equals method.
	@param obj The object to compare to
	@return boolean true if equals, false otherwise */
	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		if (!(obj instanceof FirewallSettings))
		{
			return false;
		}
		FirewallSettings fws = (FirewallSettings)obj;
		return (authorization.equals(fws.authorization) && host.equals(fws.host) && password.equals(fws.password) && user.equals(fws.user) && domain.equals(fws.domain)
				&& workstation.equals(fws.workstation) && autoDetect == fws.autoDetect && port == fws.port && type == fws.type && useSystemProxy == fws.useSystemProxy);
	}

	/**Override of hashCode method, consistent with equals.
	@return int hash code */
	@Override
	public int hashCode()
	{
		return java.util.Objects.hash(host, user, domain, workstation, autoDetect, port, type, useSystemProxy);
	}
}
