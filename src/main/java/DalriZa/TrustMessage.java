/*
 * Marks trust messages as their own kind of Message, with no added members.
 */
package DalriZa;

public interface TrustMessage extends Message {
}
