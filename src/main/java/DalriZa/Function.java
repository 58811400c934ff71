package DalriZa;

/**
 * The base of the numeric SQL functions.
 */
public abstract class Function implements SqlFunction {
}
