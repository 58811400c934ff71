package DalriZa;

/**
 * The error of an SQL function: its code is the function's name.
 */
public final class FunctionError {

  private FunctionError() {
  }

  public static ItemException create(String function, String pattern, Object[] args) {
    return new ItemException(function, StringUtils.format(pattern, args));
  }
}
