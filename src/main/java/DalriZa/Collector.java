package DalriZa;

/**
 * Receives the nodes a walk finds (UseCollector).
 */
public interface Collector {

  void collect(TreeNode node) throws ItemException;
}
