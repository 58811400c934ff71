package DalriZa;

import java.util.ArrayList;
import java.util.List;

/**
 * A table of a table map: its kind and the operations it supports.
 */
public class TableDefinition {

  private final EntityType entityType;
  private final List<OperationDefinition> operations = new ArrayList<>();

  public TableDefinition(EntityType entityType) {
    this.entityType = entityType;
  }

  public EntityType getEntityType() {
    return entityType;
  }

  public void addOperation(OperationDefinition operation) {
    operations.add(operation);
  }

  /** The definition of an operation, or null when the table does not support it. */
  public OperationDefinition findOperation(Operation operation) {
    for (OperationDefinition o : operations) {
      if (o.getOperation() == operation) {
        return o;
      }
    }
    return null;
  }
}
