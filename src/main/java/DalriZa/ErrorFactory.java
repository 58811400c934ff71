package DalriZa;

/**
 * Builds the driver's errors from message patterns ({0}, {1}... are filled from the arguments).
 */
public final class ErrorFactory {

  private ErrorFactory() {
  }

  public static ItemException create(String pattern, Object... args) {
    return new ItemException(StringUtils.format(pattern, args));
  }

  public static ItemException create(int code, String pattern, Object... args) {
    return new ItemException(String.valueOf(code), StringUtils.format(pattern, args));
  }

  public static ItemException error(String message) {
    return new ItemException(message);
  }

  public static ItemException authError(String message) {
    return new ItemException("Auth", message);
  }

  public static ItemException illegalArgument(String pattern, Object... args) {
    return new ItemException("IllegalArgument", StringUtils.format(pattern, args));
  }

  public static ItemException unsupported(String pattern, Object... args) {
    return new ItemException("Unsupported", StringUtils.format(pattern, args));
  }

  public static ItemException invalidInput(String message) {
    return new ItemException("InvalidInput", message);
  }

  public static ItemException missingInput(String message) {
    return new ItemException("MissingInput", message);
  }

  /** The HTTP status an error answer had, or the error's code. */
  public static String getStatusCode(ItemException e) {
    return e.getCode();
  }

  /** The same error, to be given other options. */
  public static ItemException wrap(ItemException e) {
    return new ItemException(e.getCode(), e.getMessage(), e);
  }

  /** An error of a request, whose message the server wrote at one of these paths. */
  public static ItemException wrapError(ItemException e, String messagePaths) {
    return new ItemException(e.getCode(), e.getMessage(), e);
  }

  /** A new message for an error, keeping its code and cause. */
  public static ItemException wrap(ItemException e, int code, String pattern, Object... args) {
    return new ItemException(String.valueOf(code), StringUtils.format(pattern, args), e);
  }

  public static ItemException wrap(ItemException e, String pattern, Object... args) {
    return new ItemException(e.getCode(), StringUtils.format(pattern, args), e);
  }
}
