package DalriZa;

/**
 * A node that can be marked as seen, as UseCollector does before it queues a node.
 */
public interface MarkedNode extends TreeNode {

  void setMarked(boolean marked);
}
