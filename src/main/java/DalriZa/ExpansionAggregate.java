package DalriZa;

/**
 * The * of a select list: every column of the table.
 */
public class ExpansionAggregate extends Aggregate {

  public ExpansionAggregate() {
    super(null, null);
  }

  @Override
  public String getColumnName() {
    return "*";
  }

  @Override
  public String toString() {
    return "*";
  }
}
