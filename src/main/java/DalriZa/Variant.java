package DalriZa;

/**
 * A value whose kind is known only when it is read: DataValue.
 */
public interface Variant {
}
