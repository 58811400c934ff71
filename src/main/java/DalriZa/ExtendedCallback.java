/*
 * Declares no members of its own; it only extends RemoteCallback.
 */
package DalriZa;

public interface ExtendedCallback extends RemoteCallback {
}
