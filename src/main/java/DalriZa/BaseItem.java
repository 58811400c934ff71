package DalriZa;

/**
 * The cloneable base of the small value beans (IdNamePair, NamedString, TordeVo's
 * ConnectionSettings and DavProperty): their clone() calls super.clone(), which needs Cloneable.
 */
public abstract class BaseItem implements Cloneable {
}
