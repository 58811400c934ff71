package DalriZa;

/**
 * Reads the numbers the SQL functions take.
 */
public final class NumberParser {

  private NumberParser() {
  }

  /** Reads a number into result[0]; false when the text is no number. */
  public static boolean parse(String text, double[] result) {
    try {
      result[0] = Double.parseDouble(text.trim());
      return true;
    } catch (NumberFormatException | NullPointerException e) {
      return false;
    }
  }

  public static void reject(String function, String text) throws ItemException {
    throw FunctionError.create(function, "The value {0} is not a valid number.", new Object[] {text});
  }
}
