/*
 * Chains visitors: visitChain runs every ancestor's visit, root first, then this node's own visit
 * on the same tree node.
 */
package DalriZa;

abstract class VisitorNode {
   private final VisitorNode parent;

   public VisitorNode(VisitorNode parent) {
      super();
      this.parent = parent;
   }

   abstract void visit(TreeNode node) throws ItemException;

   public void visitChain(TreeNode node) throws ItemException {
      if (parent != null) {
         parent.visitChain(node);
      }
      this.visit(node);
   }
}
