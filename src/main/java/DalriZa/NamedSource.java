package DalriZa;

/**
 * The base that DataSource names; no caller uses members of it.
 */
public interface NamedSource {
}
