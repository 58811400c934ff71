package DalriZa;

/**
 * Shared constant expressions.
 */
public final class Expressions {

  /** Always true; marks a condition the server applied only in part. */
  public static final Expression TRUE = new Literal(ValueType.BOOLEAN, "TRUE");

  private Expressions() {
  }
}
