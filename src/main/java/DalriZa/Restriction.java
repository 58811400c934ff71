package DalriZa;

/**
 * How the server handles a condition on a column: Ultimate, it applies it completely, so the
 * driver does not check it again; RestrictedIn, an IN list is sent at most maxItems values at a
 * time; None, the driver checks the rows itself.
 */
public class Restriction {

  public enum Kind {
    None, Ultimate, RestrictedIn
  }

  private final Kind kind;
  private final int maxItems;

  public Restriction(Kind kind, int maxItems) {
    this.kind = kind;
    this.maxItems = maxItems;
  }

  public Kind getKind() {
    return kind;
  }

  public int getMaxItems() {
    return maxItems;
  }
}
