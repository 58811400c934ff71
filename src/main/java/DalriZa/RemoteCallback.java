package DalriZa;

/**
 * The base that ExtendedCallback names; no caller uses members of it.
 */
public interface RemoteCallback {
}
