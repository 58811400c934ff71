package TordeVo;

/**
 * An error of a protocol handler, with its numeric code. Unchecked, because
 * ProtocolBase.setSyncObject throws it without declaring it.
 */
public class ProtocolException extends RuntimeException {

  private final int code;

  public ProtocolException(int code, String message) {
    super(message);
    this.code = code;
  }

  public int getCode() {
    return code;
  }
}
