/*
 * Marks each collected node, which must be a MarkedNode, and queues it; drain returns the queue
 * and starts an empty one.
 */
package DalriZa;

import java.util.ArrayList;
import java.util.List;

public class UseCollector implements Collector {
   private List<TreeNode> pending = new ArrayList<>();
   private int count = 0;

   @Override
   public void collect(TreeNode usage) throws ItemException {
      ((MarkedNode)usage).setMarked(true);
      pending.add(usage);
      ++count;
   }

   public List<TreeNode> drain() {
      List<TreeNode> drained = this.pending;
      this.pending = new ArrayList<>();
      return drained;
   }
}
