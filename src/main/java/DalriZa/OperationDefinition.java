package DalriZa;

/**
 * How a table runs one operation: its request paths (with {placeholders} filled from the
 * statement), whether it goes through search, and search's type filter.
 */
public class OperationDefinition {

  private final Operation operation;
  private final boolean usesV2Api;
  private final String[] paths;
  private final boolean usesSearch;
  private final String filter;

  public OperationDefinition(Operation operation, String[] paths, boolean usesSearch, String filter) {
    this(operation, false, paths, usesSearch, filter);
  }

  public OperationDefinition(Operation operation, boolean usesV2Api, String[] paths, boolean usesSearch, String filter) {
    this.operation = operation;
    this.usesV2Api = usesV2Api;
    this.paths = paths;
    this.usesSearch = usesSearch;
    this.filter = filter;
  }

  public Operation getOperation() {
    return operation;
  }

  public String[] getPaths() {
    return paths;
  }

  public boolean usesSearch() {
    return usesSearch;
  }

  public boolean usesV2Api() {
    return usesV2Api;
  }

  public String getFilter() {
    return filter;
  }
}
