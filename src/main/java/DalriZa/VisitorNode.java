package DalriZa;

abstract class VisitorNode {
   private final VisitorNode parent;

   public VisitorNode(VisitorNode parent) {
      super();
      this.parent = parent;
   }

   abstract void visit(TreeNode d) throws ItemException;

   /**
    * Ancestors visit first, outermost first, and this node visits last.
    */
   public void visitChain(TreeNode d) throws ItemException {
      if (parent != null) {
         parent.visitChain(d);
      }
      this.visit(d);
   }
}
