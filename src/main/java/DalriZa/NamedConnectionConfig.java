package DalriZa;

import java.util.Hashtable;

/**
 * A named connection configuration: its properties, and the full set last applied from it.
 */
public class NamedConnectionConfig {

  private final String name;
  private final String description;
  private final Hashtable properties;
  private Hashtable savedProperties;

  public NamedConnectionConfig(String name, String description, Hashtable properties) {
    this.name = name;
    this.description = description;
    this.properties = properties;
  }

  public String getName() {
    return name;
  }

  public String getDescription() {
    return description;
  }

  /** The configuration's properties, names in lower case. */
  public Hashtable getProperties() {
    return properties;
  }

  public Hashtable getSavedProperties() {
    return savedProperties;
  }

  public void setSavedProperties(Hashtable savedProperties) {
    this.savedProperties = savedProperties;
  }

  /** How often a request the server turned away for load (429, 503) is tried again. */
  public int getMaxRetryCount() {
    return StringUtils.toInt(StringUtils.valueOf(properties.get("maxretrycount")), 3);
  }
}
