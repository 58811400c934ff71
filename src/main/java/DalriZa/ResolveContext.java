package DalriZa;

/**
 * What a table resolver works in: the statement's execution context.
 */
public class ResolveContext {

  private final ExecutionContext context;

  public ResolveContext(ExecutionContext context) {
    this.context = context;
  }

  public ExecutionContext getContext() {
    return context;
  }
}
