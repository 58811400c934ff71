package DalriZa;

/**
 * One name=value pair of a property list such as SSOProperties.
 */
public class PropertyEntry {

  public final String name;
  private final String value;

  public PropertyEntry(String name, String value) {
    this.name = name;
    this.value = value;
  }

  public String value() {
    return value;
  }
}
