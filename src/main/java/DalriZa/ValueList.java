/*
 * Holds the items of an IN list and writes them back as parenthesized text.
 */
package DalriZa;

/**
 * The values of an IN list.
 */
public class ValueList extends Expression {

  private ExpressionList<Expression> items;

  public ValueList(ExpressionList<Expression> items) {
    this.items = items;
  }

  public ExpressionList<Expression> getItems() {
    return items;
  }

  @Override
  @SuppressWarnings("unchecked")
  protected void copyFrom(Expression src) {
    items = (ExpressionList<Expression>) items.clone();
  }

  @Override
  public String toString() {
    StringBuilder s = new StringBuilder("(");
    for (Expression item : items) {
      // A length above 1 means an item is already written, so commas fall only between items: a, b
      // gives (a, b).
      s.append(s.length() > 1 ? ", " : "").append(item);
    }
    return s.append(')').toString();
  }
}
