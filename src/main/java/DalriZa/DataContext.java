package DalriZa;

/**
 * The base that SqlContext names; no caller uses members of it.
 */
public interface DataContext {
}
