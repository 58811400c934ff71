/*
 * Adds no members to BaseListener; it serves only as a distinct type.
 */
package DalriZa;

public interface Http2Listener extends BaseListener {
}
