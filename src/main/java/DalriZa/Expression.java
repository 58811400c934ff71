package DalriZa;

/**
 * A node of an SQL expression: a value, a column, a comparison, a logical operation or a
 * function call. A node is evaluated against one row; a node without columns needs none.
 */
public abstract class Expression implements Cloneable {

  /** The value of a value node; other nodes have none. */
  public DataValue getDataValue() {
    return DataValue.nullValue();
  }

  public boolean hasValue() {
    return false;
  }

  /**
   * The value of this node for a row: a String, Long, Double, Boolean, Timestamp or null.
   */
  public Object evaluate(ResultRow row) throws ItemException {
    return Values.fromDataValue(getDataValue());
  }

  @Override
  public Object clone() {
    try {
      Expression copy = (Expression) super.clone();
      copy.copyFrom(this);
      return copy;
    } catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }

  /** Copies what must not be shared with src into this copy. */
  protected void copyFrom(Expression src) {
  }
}
