/*
 * Runs a query through a context that the session creates. run gets the result holder from the
 * subclass's buildResult, then builds and executes a statement that fills it. collectRows only
 * calls the subclass's execute and returns an empty list. init must come before run, which reads
 * the context and request it stores.
 */
package DalriZa;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractQueryExecutor implements Executable {

  private ExecutionContext context;
  private QueryRequest request;

  private ResultSet result;

  void init(ExecutionContext context, QueryRequest request) {
    this.context = context;
    this.request = request;
  }

  @Override
  public void run() throws Exception {
    // result is assigned before the statement runs, so getResult returns null until run has been
    // called.
    result = buildResult();

    RequestContext requestContext = context.getSession().createContext(request, null);
    context.createStatement(requestContext, request.getQuery(), request.getParameters(), result).execute();
  }

  @Override
  public List<Settings> collectRows() throws Exception {
    execute();

    return new ArrayList<Settings>();
  }

  public abstract ResultSet buildResult();

  public abstract void execute();

  public ResultSet getResult() {
    return result;
  }
}
