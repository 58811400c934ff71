package DalriZa;

/**
 * The base that TrustMessage names; no caller uses members of it.
 */
public interface Message {
}
