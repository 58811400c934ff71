package DalriZa;

/**
 * A node that the visitor chains and collectors are handed; they pass it on without reading it.
 */
public interface TreeNode {
}
