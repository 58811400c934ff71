package DalriZa;

/**
 * The base of a result sink; ConfluenceResultHandler adds the value callbacks, nothing calls
 * members of its own.
 */
public interface ResultHandler {
}
