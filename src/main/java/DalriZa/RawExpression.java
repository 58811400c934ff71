package DalriZa;

/**
 * An expression the server cannot be asked for, such as a function call: the driver computes it.
 */
public abstract class RawExpression extends Expression {
}
