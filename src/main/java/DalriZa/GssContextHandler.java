/*
 * Runs the acceptor side of a GSS-API security context exchange. acceptToken feeds each incoming
 * token into one context, created lazily on first use, and returns the reply token. The work runs
 * inside Subject.doAs for the login context's subject when one is set. The context persists across
 * calls, so a multi-round exchange continues until isEstablished reports true.
 */
package DalriZa;

import java.security.PrivilegedAction;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginContext;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSManager;

class GssContextHandler {
    private GSSContext gssContext = null;
    private LoginContext loginContext = null;
    private String userName = "";
    private String realm = "";
    private String serviceName = "";
    private String hostName = "";

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public byte[] acceptToken(final byte[] token) {
        // The anonymous action cannot assign a local or throw checked exceptions, so a failure is
        // stored in this one-element array and rethrown after doAs returns.
        final AuthenticationException[] failure = new AuthenticationException[1];

        try {
            // Without a login context the action runs as the current subject.
            byte[] outputToken = Subject.<byte[]>doAs(loginContext == null ? null : loginContext.getSubject(), new PrivilegedAction<byte[]>() {
                @Override
                public byte[] run() {
                    return acceptContext();
                }

                public byte[] acceptContext() {
                    try {
                        if (gssContext == null) {
                            GSSManager manager = GSSManager.getInstance();
                            // A null credential makes GSSManager create an acceptor context with
                            // the default acceptor credentials.
                            gssContext = manager.createContext((GSSCredential)null);
                        }

                        // The reply token goes back to the peer and may be null when no reply is
                        // needed. Later calls reuse this context to continue the handshake.
                        return gssContext.acceptSecContext(token, 0, token.length);
                    } catch (Exception e) {
                        failure[0] = new AuthenticationException(e);
                        return null;
                    }
                }
            });

            // AuthenticationException is thrown from a method with no throws clause, so it is
            // unchecked. The outer catch wraps every exception raised here, the rethrown failure
            // included, in a new one.
            if (failure[0] != null) {
                throw failure[0];
            }

            return outputToken;
        } catch (Exception e) {
            throw new AuthenticationException(e);
        }
    }

    public boolean isEstablished() {
       // Before any token has been accepted, this reports false.
       return gssContext == null ? false : gssContext.isEstablished();
    }
}
