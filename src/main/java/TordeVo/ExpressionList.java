/*
 * A non-leaf expression node that groups child expressions and is typed as a list; clone builds a
 * new node over the same child array, so copy and original share children.
 */
package TordeVo;

public final class ExpressionList
  extends Expression
{
  private final Expression[] items;
  
  public ExpressionList(Expression[] items)
  {
    this.items = items;
  }
  
  public Expression[] getChildren()
  {
    return this.items;
  }
  
  @Override
  public boolean isLeaf()
  {
    return false;
  }
  
  @Override
  protected void copyFrom(Expression other) {}
  
  @Override
  public DataType getDataType()
  {
    return DataType.listType();
  }
  
  @Override
  public Object clone()
  {
    ExpressionList copy = new ExpressionList(this.items);
    copy.copyFrom(this);
    return copy;
  }
}
