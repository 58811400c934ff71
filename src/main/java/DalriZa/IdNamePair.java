/*
 * A BaseItem with read-only name and value strings, both empty by default.
 */
package DalriZa;

public class IdNamePair extends BaseItem {

  private String name = "";
  private String value = "";

  public IdNamePair() {
  }

  public String getName() {
    return name;
  }

  public String getValue() {
    return value;
  }
}
