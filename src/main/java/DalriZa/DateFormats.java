package DalriZa;

/**
 * The patterns a date is written with: by default, for UTC values (alternate) and for local
 * values of no zone (extended). A pattern left null falls back to the default.
 */
public class DateFormats {

  public final String defaultFormat;
  public final String alternateFormat;
  public final String extendedFormat;
  public final String timeFormat;

  public DateFormats(String defaultFormat, String alternateFormat, String extendedFormat, String timeFormat) {
    this.defaultFormat = defaultFormat;
    this.alternateFormat = alternateFormat;
    this.extendedFormat = extendedFormat;
    this.timeFormat = timeFormat;
  }
}
