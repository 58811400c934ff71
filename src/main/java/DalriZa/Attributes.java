package DalriZa;

/**
 * The attributes of a ParseNode; it creates an empty one for each node and reads none.
 */
public class Attributes {
}
