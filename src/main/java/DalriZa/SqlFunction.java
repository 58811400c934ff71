package DalriZa;

/**
 * An SQL function: it takes its arguments as text and gives its value as text. A function over
 * a list of values takes the list as source. Each function writes the form it takes.
 */
public interface SqlFunction {

  default String evaluate(String[] args) throws ItemException {
    return evaluate(new String[0], args);
  }

  default String evaluate(String[] source, String[] args) throws ItemException {
    return evaluate(args);
  }
}
