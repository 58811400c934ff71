package DalriZa;

/**
 * Creates empty property bags for requests.
 */
public class PropertiesFactory {

  public MutableProperties createProperties() {
    return new MutableProperties();
  }
}
