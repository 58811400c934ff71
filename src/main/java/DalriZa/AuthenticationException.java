package DalriZa;

/**
 * Unchecked, because GssContextHandler throws it from a PrivilegedAction, which cannot throw
 * checked errors.
 */
public class AuthenticationException extends RuntimeException {

  public AuthenticationException(Throwable cause) {
    super(cause);
  }
}
