package DalriZa;

/**
 * How JsonBodyBuilder writes a value: DEFAULT writes JSON text as JSON (an aggregate) and leaves a
 * null out; REQUIRED writes the value even when null; NUMBER and BOOLEAN give it that JSON type.
 */
public final class JsonOption {

  public static final int DEFAULT = 0;
  public static final int REQUIRED = 1;
  public static final int NUMBER = 2;
  public static final int BOOLEAN = 4;

  private JsonOption() {
  }
}
