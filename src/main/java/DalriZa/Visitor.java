package DalriZa;

/**
 * Walks the parts of a statement: the statement, its columns and its table name.
 */
public interface Visitor {

  void visit(Object node) throws Exception;
}
