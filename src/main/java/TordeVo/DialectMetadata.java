package TordeVo;

/**
 * A dialect's description.
 */
public class DialectMetadata {

  /** Connections of the dialect only read. */
  public boolean readOnly;
}
