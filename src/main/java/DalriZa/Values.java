/*
 * Moves values between the driver's DataValue and the plain Java objects the engine evaluates.
 * fromDataValue and toNumber produce Long, Double, Boolean, Timestamp or String, while toDataValue
 * and toText go the other way. toCondition, compare and like give truth, ordering and pattern
 * matching over these objects. When types mix, compare tries a numeric, then a date, then a
 * boolean reading before falling back to text.
 */
package DalriZa;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.sql.Types;

/**
 * The engine's values: String, Long, Double, Boolean, Timestamp or null. Converts them and
 * compares them the way SQL does.
 */
public final class Values {

  private Values() {
  }

  public static Object fromDataValue(DataValue value) throws ItemException {
    if (value == null || value.isNull()) {
      return null;
    }
    Object raw = value.getValue();
    if (raw instanceof java.io.InputStream || raw instanceof java.io.OutputStream) {
      return raw;
    }
    if (raw instanceof DateTime) {
      return new Timestamp(((DateTime) raw).toMillis());
    }
    // Integer becomes Long, and BigDecimal and Float become Double; other numbers, Booleans and
    // Timestamps pass through as they are.
    if (raw instanceof Number || raw instanceof Boolean || raw instanceof Timestamp) {
      return raw instanceof Integer ? Long.valueOf((Integer) raw) : raw instanceof BigDecimal || raw instanceof Float ? ((Number) raw).doubleValue() : raw;
    }
    String text = value.getString((String) null);
    // Only values without such a raw object are parsed from text by their value type: NUMBER 42
    // gives Long 42.
    switch (value.getValueType()) {
      case NUMBER:
        return toNumber(text);
      case BOOLEAN:
        return StringUtils.toBoolean(text, false);
      case DATETIME:
        return new Timestamp(DateTime.parse(text).toMillis());
      default:
        return text;
    }
  }

  /** The value as the DataValue a statement's parameter holds. */
  public static DataValue toDataValue(Object value) {
    if (value == null) {
      return DataValue.nullValue();
    }
    if (value instanceof Number) {
      // toPlainString keeps BigDecimal out of exponent form: 1E+3 is sent as 1000.
      return new DataValue(ValueType.NUMBER, value instanceof BigDecimal ? ((BigDecimal) value).toPlainString() : String.valueOf(value));
    }
    if (value instanceof Boolean) {
      return (Boolean) value ? DataValue.trueValue() : DataValue.falseValue();
    }
    if (value instanceof java.io.InputStream || value instanceof java.io.OutputStream) {
      return new DataValue(Types.JAVA_OBJECT, value, null);
    }
    if (value instanceof java.util.Date) {
      DateTime d = new DateTime(((java.util.Date) value).getTime());
      return new DataValue(Types.TIMESTAMP, d, null);
    }
    return new DataValue(ValueType.STRING, String.valueOf(value));
  }

  /** The text a value is sent to the server as: dates in ISO form, numbers without exponent. */
  public static String toText(Object value) {
    if (value == null) {
      return null;
    }
    if (value instanceof Timestamp) {
      return new DateTime(((Timestamp) value).getTime()).format("yyyy-MM-dd'T'HH:mm:ss.fffzzz");
    }
    if (value instanceof Double) {
      // Doubles lose trailing zeros and exponent: 1.50 gives 1.5, and 1.0E20 gives
      // 100000000000000000000.
      return BigDecimal.valueOf((Double) value).stripTrailingZeros().toPlainString();
    }
    return String.valueOf(value);
  }

  public static Object toNumber(String text) throws ItemException {
    try {
      String t = text.trim();
      // Up to 18 digits always fit a long, so 12 gives Long 12, while 19 digits or a fraction like
      // 1.5 give a Double; anything else is a Type error.
      if (t.matches("[+-]?\\d{1,18}")) {
        return Long.parseLong(t);
      }
      return Double.parseDouble(t);
    } catch (NumberFormatException e) {
      throw new ItemException("Type", "'" + text + "' is not a number.");
    }
  }

  /** A condition's truth: true, false or null for unknown. */
  public static Boolean toCondition(Object value) {
    if (value == null) {
      return null;
    }
    if (value instanceof Boolean) {
      return (Boolean) value;
    }
    if (value instanceof Number) {
      // Any nonzero number is true; 0 and 0.0 are false.
      return ((Number) value).doubleValue() != 0;
    }
    return StringUtils.toBoolean(String.valueOf(value), false);
  }

  /** Numbers and dates compare by value, when the other side reads as one too; text by text. */
  public static int compare(Object a, Object b, boolean caseSensitive) throws ItemException {
    // When either side is a Number the other is parsed as one, so 10 sorts after 9 rather than
    // before it as text; if parsing fails, the checks below decide.
    if (a instanceof Number || b instanceof Number) {
      Object x = a instanceof Number ? a : tryNumber(a);
      Object y = b instanceof Number ? b : tryNumber(b);
      if (x != null && y != null) {
        return Double.compare(((Number) x).doubleValue(), ((Number) y).doubleValue());
      }
    }
    if (a instanceof Timestamp || b instanceof Timestamp) {
      // The side that is not a Timestamp is read with DateTime.parse.
      return Long.compare(millis(a), millis(b));
    }
    if (a instanceof Boolean || b instanceof Boolean) {
      // Null or non-true text counts as false, and false sorts before true.
      return Boolean.compare(Boolean.TRUE.equals(toCondition(a)), Boolean.TRUE.equals(toCondition(b)));
    }
    String x = String.valueOf(a);
    String y = String.valueOf(b);
    return caseSensitive ? x.compareTo(y) : x.compareToIgnoreCase(y);
  }

  private static Object tryNumber(Object value) {
    try {
      return toNumber(String.valueOf(value));
    } catch (ItemException e) {
      return null;
    }
  }

  private static long millis(Object value) throws ItemException {
    return value instanceof Timestamp ? ((Timestamp) value).getTime() : DateTime.parse(String.valueOf(value)).toMillis();
  }

  /** SQL LIKE: % is any run of characters, _ any one character. */
  public static boolean like(String value, String pattern, boolean caseSensitive) {
    StringBuilder regex = new StringBuilder();
    for (char c : pattern.toCharArray()) {
      if (c == '%') {
        regex.append(".*");
      } else if (c == '_') {
        regex.append('.');
      } else {
        // Every other character is quoted so that regex symbols stay literal: a.c% matches a.cde
        // but not abc.
        regex.append(java.util.regex.Pattern.quote(String.valueOf(c)));
      }
    }
    // DOTALL lets % and _ match newlines, matches() demands the whole value, and UNICODE_CASE
    // extends case folding beyond ASCII.
    int flags = java.util.regex.Pattern.DOTALL | (caseSensitive ? 0 : java.util.regex.Pattern.CASE_INSENSITIVE | java.util.regex.Pattern.UNICODE_CASE);
    return java.util.regex.Pattern.compile(regex.toString(), flags).matcher(value).matches();
  }
}
