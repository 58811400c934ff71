package DalriZa;

/**
 * A clause between an INSERT's column list and VALUES. The driver's SQL has none, so an INSERT
 * holds null here.
 */
public class ValuesSource implements Cloneable {

  @Override
  public Object clone() {
    return new ValuesSource();
  }
}
