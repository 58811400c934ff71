package DalriZa;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.TemporalAccessor;

/**
 * An instant (milliseconds since 1970, the ticks) shown at an offset from UTC, in minutes. The
 * kind tells how the value was given: 0 with an offset, 1 in UTC, 2 as local time of no zone.
 */
public class DateTime {

  private long ticks;
  private int offset;
  private int kind;

  public DateTime(long ticks) {
    this.ticks = ticks;
  }

  public static DateTime now() {
    DateTime d = new DateTime(System.currentTimeMillis());
    d.kind = 1;
    return d;
  }

  public static DateTime parse(String text) throws ItemException {
    return parse(text, false, true);
  }

  /**
   * Reads ISO dates and times, with 'T' or a space, with or without seconds, fractions and an
   * offset (Z, +02:00, +0200), or plain milliseconds since 1970.
   *
   * @param strict     only the ISO forms, no milliseconds
   * @param assumeUtc  a value without an offset is UTC; otherwise it is local time of no zone
   */
  public static DateTime parse(String text, boolean strict, boolean assumeUtc) throws ItemException {
    if (text == null || text.trim().isEmpty()) {
      throw new ItemException("Parse", "An empty value is not a date.");
    }
    String s = text.trim();
    if (!strict && s.matches("-?\\d{9,}")) {
      DateTime d = new DateTime(Long.parseLong(s));
      d.kind = 1;
      return d;
    }
    s = s.replace(' ', 'T').replaceAll("([+-]\\d\\d)(\\d\\d)$", "$1:$2");
    try {
      TemporalAccessor t = DateTimeFormatter.ISO_DATE_TIME.parseBest(s, OffsetDateTime::from, LocalDateTime::from);
      if (t instanceof OffsetDateTime) {
        OffsetDateTime o = (OffsetDateTime) t;
        DateTime d = new DateTime(o.toInstant().toEpochMilli());
        d.offset = o.getOffset().getTotalSeconds() / 60;
        d.kind = d.offset == 0 && s.endsWith("Z") ? 1 : 0;
        return d;
      }
      return local((LocalDateTime) t, assumeUtc);
    } catch (DateTimeParseException e) {
      try {
        return local(LocalDate.parse(s.length() > 10 && s.charAt(10) == 'T' ? s.substring(0, 10) : s).atStartOfDay(), assumeUtc);
      } catch (DateTimeParseException e2) {
        throw new ItemException("Parse", "'" + text + "' is not a valid date.");
      }
    }
  }

  private static DateTime local(LocalDateTime t, boolean assumeUtc) {
    DateTime d = new DateTime(t.toInstant(ZoneOffset.UTC).toEpochMilli());
    d.kind = assumeUtc ? 1 : 2;
    return d;
  }

  public static DateTime parseTimestamp(String text, boolean strict, boolean assumeUtc) throws ItemException {
    return parse(text, strict, assumeUtc);
  }

  /** The same instant shown in a time zone (an id such as Europe/Berlin, or an offset). */
  public static DateTime withZone(DateTime value, String zone) throws ItemException {
    try {
      DateTime d = new DateTime(value.ticks);
      d.offset = ZoneId.of(zone).getRules().getOffset(Instant.ofEpochMilli(value.ticks)).getTotalSeconds() / 60;
      d.kind = 0;
      return d;
    } catch (Exception e) {
      throw new ItemException("Parse", "'" + zone + "' is not a valid time zone.");
    }
  }

  public void addDays(int days) {
    ticks += days * 86_400_000L;
  }

  public void addHours(int hours) {
    ticks += hours * 3_600_000L;
  }

  /** Formats with Java's patterns; "fff" stands for milliseconds and "zzz" for the offset. */
  public String format(String pattern) {
    String p = pattern.replace("fff", "SSS").replace("zzz", "XXX");
    return DateTimeFormatter.ofPattern(p).format(Instant.ofEpochMilli(ticks).atOffset(ZoneOffset.ofTotalSeconds(offset * 60)));
  }

  public long toMillis() {
    return ticks;
  }

  public long getTicks() {
    return ticks;
  }

  public int getOffset() {
    return offset;
  }

  public void setOffset(int offset) {
    this.offset = offset;
  }

  public int getKind() {
    return kind;
  }

  @Override
  public String toString() {
    return format("yyyy-MM-dd'T'HH:mm:ss.fffzzz");
  }
}
