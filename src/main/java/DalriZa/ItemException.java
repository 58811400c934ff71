package DalriZa;

/**
 * The checked error of the driver. The code says where an error comes from: an HTTP status
 * ("401"), a category ("Parse") or a number such as "600".
 */
public class ItemException extends Exception {

  private final String code;

  public ItemException(String message) {
    this(null, message);
  }

  public ItemException(String code, String message) {
    super(message);
    this.code = code;
  }

  public ItemException(String code, String message, Throwable cause) {
    super(message, cause);
    this.code = code;
  }

  /** This error as the options build it. */
  public ItemException withOptions(ErrorOptions.Builder options) {
    ErrorOptions o = options.build();
    return new ItemException(getCode(), o.isCodeShown() && getCode() != null ? "[" + getCode() + "] " + getMessage() : getMessage(), this);
  }

  public String getCode() {
    return code;
  }
}
