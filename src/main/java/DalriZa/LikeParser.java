package DalriZa;

/**
 * Tells what a LIKE pattern asks for, so that the simple forms can go to the server.
 */
public final class LikeParser {

  /** Exact: no wildcard; StartsWith: text then one trailing %; Pattern: anything else. */
  public enum LikeType {
    Exact, StartsWith, Pattern
  }

  private LikeParser() {
  }

  public static LikeType classify(String pattern) {
    if (pattern == null) {
      return LikeType.Pattern;
    }
    int percent = pattern.indexOf('%');
    if (percent < 0 && pattern.indexOf('_') < 0) {
      return LikeType.Exact;
    }
    if (percent == pattern.length() - 1 && percent > 0 && pattern.indexOf('_') < 0) {
      return LikeType.StartsWith;
    }
    return LikeType.Pattern;
  }

  /** The text a simple pattern matches: the pattern without its trailing %. */
  public static String stripTrailingPercent(String pattern) {
    return pattern != null && pattern.endsWith("%") ? pattern.substring(0, pattern.length() - 1) : pattern;
  }
}
