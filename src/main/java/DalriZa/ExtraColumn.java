package DalriZa;

/**
 * A column a table has beside those of its schema, for writes: it is not read from the server.
 */
public class ExtraColumn extends Column {

  public ExtraColumn(String name) {
    super(name);
  }
}
