package DalriZa;

import java.util.Hashtable;

/**
 * The columns of the tables a source has read, by lower-case table name.
 */
public class MetadataCache extends Hashtable<String, ResultContext> {
}
