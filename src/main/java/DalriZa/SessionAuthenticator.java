package DalriZa;

/**
 * Stand-in for the single sign-on providers (Okta, Crowd, ADFS and the like): they are outside
 * services this driver cannot reach, so an SSO login is refused with a message.
 */
public class SessionAuthenticator {

  private final MutableProperties props;

  public SessionAuthenticator(ConnectionHandle context, ConnectionHandle connection, MutableProperties props) {
    this.props = props;
  }

  public void authenticate() throws ItemException {
    throw ErrorFactory.authError(StringUtils.format("Single sign-on through {0} is not available in this driver; use Basic, APIToken, PAT, OAuth or LDAP.",
        StringUtils.firstNonEmpty(props.getProperty("SSOProvider"), "an identity provider")));
  }
}
