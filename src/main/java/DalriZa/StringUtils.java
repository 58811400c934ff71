/*
 * Static helpers for the driver: tests and comparisons, boolean and number parsing, {n}
 * formatting, literal splitting, trimming, quoting and Base64 encoding. Numbers of every width are
 * read through toBigDecimal, so int, long, double and float readings share one locale rule and one
 * error. The format that takes an encode flag URL-encodes its arguments and then calls the plain
 * format. A few helpers need a non-null argument: encodeBase64(String), nameOf, getKeys, and the
 * array given to the encoding format.
 */
package DalriZa;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;

/**
 * The one static string utility of the driver. Every method accepts null where a string is
 * expected and treats it as empty, unless it says otherwise.
 */
public final class StringUtils {

  private StringUtils() {
  }

  public static boolean isEmpty(String value) {
    return value == null || value.length() == 0;
  }

  public static boolean isBlank(String value) {
    // Uses String.trim, so a string of only tabs and spaces counts as blank.
    return value == null || value.trim().length() == 0;
  }

  public static boolean equalsIgnoreCase(String a, String b) {
    // Two nulls are equal; null and any string, even an empty one, are not.
    return a == null ? b == null : a.equalsIgnoreCase(b);
  }

  /** "true", "yes", "on" and "1" are true, "false", "no", "off" and "0" false; anything else gives the default. */
  public static boolean toBoolean(String value, boolean defaultValue) {
    if (isBlank(value)) {
      return defaultValue;
    }
    // Trimmed and lower-cased first, so " YES " is true, while "2" or "y" falls to the default.
    String v = value.trim().toLowerCase();
    if (v.equals("true") || v.equals("yes") || v.equals("on") || v.equals("1")) {
      return true;
    }
    if (v.equals("false") || v.equals("no") || v.equals("off") || v.equals("0")) {
      return false;
    }
    return defaultValue;
  }

  public static int toInt(String value, int defaultValue) {
    try {
      // Any failure gives the default: null (trim throws), "1.5", or a value beyond int range.
      return Integer.parseInt(value.trim());
    } catch (Exception e) {
      return defaultValue;
    }
  }

  /** The value of a number that a DataValue does not hold. */
  public static final BigDecimal DEFAULT_DECIMAL = BigDecimal.ZERO;

  /** Reads a number written for a locale; null or blank text gives the default. */
  public static BigDecimal toBigDecimal(String value, BigDecimal nullValue, Locale locale) throws ItemException {
    if (isBlank(value)) {
      return nullValue;
    }
    try {
      // Without a locale, US rules apply, so "1,234.5" reads as 1234.5; with a German locale,
      // "1.234,5" gives the same value.
      NumberFormat nf = NumberFormat.getNumberInstance(locale == null ? Locale.US : locale);
      // Asking DecimalFormat for BigDecimal keeps every digit instead of rounding through double.
      if (nf instanceof DecimalFormat) {
        ((DecimalFormat) nf).setParseBigDecimal(true);
      }
      ParsePosition at = new ParsePosition(0);
      Number n = nf.parse(value.trim(), at);
      // The locale parse must use all of the trimmed text. If it stops early, as on "1e3", where
      // it stops at 'e', the plain BigDecimal constructor reads the text instead and gives 1E+3.
      if (n == null || at.getIndex() != value.trim().length()) {
        return new BigDecimal(value.trim());
      }
      // A format that is not a DecimalFormat may return Long or Double; its text form is turned
      // into a BigDecimal.
      return n instanceof BigDecimal ? (BigDecimal) n : new BigDecimal(n.toString());
    } catch (NumberFormatException e) {
      // Only the fallback constructor throws NumberFormatException here, for example on "12abc";
      // it is rethrown as an ItemException naming the text.
      throw new ItemException("Type", "'" + value + "' is not a number.");
    }
  }

  public static int toInt(String value, int nullValue, Locale locale) throws ItemException {
    // This and the next three methods narrow the BigDecimal. The int and long forms drop the
    // fraction and, past their range, keep only the low-order bits, so "2.9" gives 2.
    return isBlank(value) ? nullValue : toBigDecimal(value, null, locale).intValue();
  }

  public static long toLong(String value, long nullValue, Locale locale) throws ItemException {
    return isBlank(value) ? nullValue : toBigDecimal(value, null, locale).longValue();
  }

  public static double toDouble(String value, double nullValue, Locale locale) throws ItemException {
    return isBlank(value) ? nullValue : toBigDecimal(value, null, locale).doubleValue();
  }

  public static float toFloat(String value, float nullValue, Locale locale) throws ItemException {
    return isBlank(value) ? nullValue : toBigDecimal(value, null, locale).floatValue();
  }

  /** The lower-case key form of a name; null stays null. */
  public static String normalize(String value) {
    // Trims as well as lower-cases, so " Name " and "name" give the same key.
    return value == null ? null : value.trim().toLowerCase();
  }

  public static String valueOf(Object value) {
    // Unlike String.valueOf, a null argument stays null instead of becoming "null".
    return value == null ? null : String.valueOf(value);
  }

  /** Fills {0}, {1}... with the arguments; quotes in the pattern are kept as they are. */
  public static String format(String pattern, Object... args) {
    if (pattern == null) {
      return null;
    }
    if (args == null || args.length == 0) {
      return pattern;
    }
    Object[] values = new Object[args.length];
    for (int i = 0; i < args.length; i++) {
      // Null arguments print as empty text. Every argument is passed as a string, so numbers get
      // no grouping separators.
      values[i] = args[i] == null ? "" : String.valueOf(args[i]);
    }
    // Doubling each single quote makes MessageFormat print the quotes literally and still fill
    // placeholders next to them, so "it's {0}" with "x" gives "it's x".
    return new MessageFormat(pattern.replace("'", "''")).format(values);
  }

  /** As format, with each argument URL-encoded first when encode is true. */
  public static String format(String pattern, boolean encode, Object[] args) {
    Object[] values = new Object[args.length];
    for (int i = 0; i < args.length; i++) {
      // Uses UTF-8 form encoding, so a space becomes "+" and "&" becomes "%26". Null arguments are
      // left for format to print as empty text.
      values[i] = encode && args[i] != null ? URLEncoder.encode(String.valueOf(args[i]), StandardCharsets.UTF_8) : args[i];
    }
    return format(pattern, values);
  }

  /**
   * The separator is literal, not a regex, and must not be empty. Empty parts are kept, so "a,,b"
   * gives three parts and "a," gives "a" and "". Null gives an empty array, while "" gives one
   * empty part.
   */
  public static String[] split(String value, String separator) {
    if (value == null) {
      return new String[0];
    }
    ArrayList<String> parts = new ArrayList<>();
    int start = 0;
    int at;
    while ((at = value.indexOf(separator, start)) >= 0) {
      parts.add(value.substring(start, at));
      start = at + separator.length();
    }
    parts.add(value.substring(start));
    return parts.toArray(new String[0]);
  }

  /** Splits, and with trim takes the white space off each part. */
  public static String[] split(String value, boolean trim, String separator) {
    String[] parts = split(value, separator);
    // trim is tested in the loop condition, so false leaves the parts untouched.
    for (int i = 0; trim && i < parts.length; i++) {
      parts[i] = parts[i].trim();
    }
    return parts;
  }

  public static String[] split(String value, char separator) {
    return split(value, String.valueOf(separator));
  }

  public static boolean startsWith(String value, String prefix, boolean ignoreCase) {
    // A null value or prefix gives false; an empty prefix matches any non-null value.
    return value != null && prefix != null && value.regionMatches(ignoreCase, 0, prefix, 0, prefix.length());
  }

  public static boolean endsWith(String value, String suffix, boolean ignoreCase) {
    return value != null && suffix != null && value.length() >= suffix.length()
        && value.regionMatches(ignoreCase, value.length() - suffix.length(), suffix, 0, suffix.length());
  }

  public static boolean contains(String text, String part, boolean ignoreCase) {
    if (text == null || part == null) {
      return false;
    }
    // The case-insensitive test lower-cases both sides before searching.
    return ignoreCase ? text.toLowerCase().contains(part.toLowerCase()) : text.contains(part);
  }

  public static boolean contains(String[] list, String value, boolean ignoreCase) {
    if (list == null) {
      return false;
    }
    for (String item : list) {
      // The case-sensitive branch also treats two nulls as equal, as equalsIgnoreCase does.
      if (ignoreCase ? equalsIgnoreCase(item, value) : (item == null ? value == null : item.equals(value))) {
        return true;
      }
    }
    return false;
  }

  /** Whether the list holds the value, without regard to case. */
  public static boolean contains(String[] list, String value) {
    return contains(list, value, true);
  }

  public static String defaultIfNull(String value, String defaultValue) {
    return value == null ? defaultValue : value;
  }

  /**
   * Skips both null and empty strings and gives null when all are. ResultParser passes "/json"
   * last as its fallback path.
   */
  public static String firstNonEmpty(String... values) {
    for (String value : values) {
      if (!isEmpty(value)) {
        return value;
      }
    }
    return null;
  }

  public static String replace(String value, String target, String replacement) {
    return value == null ? null : value.replace(target, replacement);
  }

  public static String replaceAll(String value, String regex, String replacement) {
    return value == null ? null : value.replaceAll(regex, replacement);
  }

  /** Removes one pair of surrounding double quotes; with unescape, JSON escapes are undone too. */
  public static String unquote(String value, boolean unescape) {
    // Text shorter than two characters, or not both starting and ending with a double quote, is
    // returned as it is; a lone quote stays unchanged.
    if (value == null || value.length() < 2 || !value.startsWith("\"") || !value.endsWith("\"")) {
      return value;
    }
    String inner = value.substring(1, value.length() - 1);
    // Only escaped quotes and escaped backslashes are undone; other escapes such as \n stay as
    // written.
    return unescape ? inner.replace("\\\"", "\"").replace("\\\\", "\\") : inner;
  }

  public static String trimToEmpty(String value) {
    return value == null ? "" : value.trim();
  }

  /** Trims white space, and with trimChars set also those characters, from both ends. */
  public static String trim(String value, boolean trimChars, String chars) {
    if (value == null) {
      return null;
    }
    // White space is removed first, so " /a/b/ " with chars "/" gives "a/b". White space exposed
    // once the characters are gone is kept, so "/ a" gives " a".
    String result = value.trim();
    if (trimChars && chars != null) {
      int start = 0;
      int end = result.length();
      while (start < end && chars.indexOf(result.charAt(start)) >= 0) {
        start++;
      }
      while (end > start && chars.indexOf(result.charAt(end - 1)) >= 0) {
        end--;
      }
      result = result.substring(start, end);
    }
    return result;
  }

  /** A URL without surrounding white space and trailing slashes. */
  public static String trimUrl(String url) {
    // Removes every trailing slash, so "a/b//" becomes "a/b".
    return url == null ? null : url.trim().replaceAll("/+$", "");
  }

  public static String encodeBase64(String value) {
    return encodeBase64(value.getBytes(StandardCharsets.UTF_8));
  }

  public static String encodeBase64(byte[] data) {
    // Standard Base64 alphabet with padding and no line breaks.
    return Base64.getEncoder().encodeToString(data);
  }

  public static String toText(byte[] data) {
    return data == null ? null : new String(data, StandardCharsets.UTF_8);
  }

  public static String getMessage(Exception e) {
    return e == null ? null : e.getMessage();
  }

  public static String join(String[] values) {
    // A null array gives empty text; null items print as "null".
    return values == null ? "" : String.join(",", values);
  }

  public static String append(String value, String suffix) {
    // A null value counts as empty, but a null suffix is appended as "null".
    return (value == null ? "" : value) + suffix;
  }

  public static String nameOf(Object o) {
    return o.getClass().getSimpleName();
  }

  /** The keys of a table, sorted when asked, for a fixed order. */
  public static String[] getKeys(Hashtable<String, ?> table, boolean sorted) {
    ArrayList<String> keys = new ArrayList<>();
    // Hashtable gives its keys in no defined order. Sorting uses natural String order, so "B"
    // comes before "a".
    for (Enumeration<String> e = table.keys(); e.hasMoreElements(); ) {
      keys.add(e.nextElement());
    }
    String[] result = keys.toArray(new String[0]);
    if (sorted) {
      Arrays.sort(result);
    }
    return result;
  }
}
