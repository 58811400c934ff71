package DalriZa;

import java.util.ArrayList;

/**
 * An ordered list of nodes of a statement: columns, values, rows of values.
 */
public class ExpressionList<T> extends ArrayList<T> {

  @Override
  public Object clone() {
    return super.clone();
  }
}
