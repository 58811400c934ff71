package DalriZa;

/**
 * A child of a ParseNode; the node only keeps its children in a list.
 */
public interface Child {
}
