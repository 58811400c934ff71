package DalriZa;

/**
 * A table's request settings (repeat element, offset and limit support, expansions...) and the
 * table they belong to. An "other:x" setting can be read as "x" too.
 */
public class RequestProperties extends MutableProperties {

  private final String entityKey;

  public RequestProperties(String entityKey) {
    this.entityKey = entityKey;
  }

  public String getEntityKey() {
    return entityKey;
  }

  @Override
  public String getProperty(String name) {
    String value = super.getProperty(name);
    return value != null || StringUtils.startsWith(name, "other:", true) ? value : super.getProperty("other:" + name);
  }
}
