package DalriZa;

/**
 * A date or time value of another kind than DateTime, written with a pattern.
 */
public interface TemporalValue {

  String format(FormatOptions options);

  /** How a temporal value is written. */
  class FormatOptions {
    public String pattern;
  }
}
