/*
 * Chain of handlers: dispatch hands the node to the next handler before this one's process runs,
 * so downstream handlers act first.
 */
package TordeVo;

import DalriZa.ItemException;
import DalriZa.TreeNode;

abstract class ChainedHandler {
  private final ChainedHandler next;

  public ChainedHandler(ChainedHandler next) {
    this.next = next;
  }

  abstract void process(TreeNode in) throws ItemException;

  public void dispatch(TreeNode in) throws ItemException {
    next.dispatch(in);
    process(in);
  }
}
