/*
 * Holds one WebDAV property as mutable strings plus a depth, and clones through BaseItem's clone.
 */
package TordeVo;

import DalriZa.BaseItem;

/**
 * <p> Bean for holding WebDav property data. </p>
 */
public class DavProperty
  extends BaseItem
{
  private String name;
  /**
   * Set only by the full constructor; no setter changes it.
   */
  private int depth;
  private String type;
  private String owner;
  private String namespace;
  private String value;

  /**
   * Constructor.
   */
  public DavProperty()
  {
    // Defaults to the "DAV:" namespace, depth 0 and empty strings rather than nulls.
    this("DAV:", "", 0, "", "", "");
  }


  /**
   * Full constructor.
   */
  public DavProperty(String namespace, String name, int depth, String type, String owner, String value)
  {
    this.namespace = namespace;
    this.name = name;
    this.depth = depth;
    this.type = type;
    this.owner = owner;
    this.value = value;
  }


  public void setValue(String value)
  {
    this.value = value;
  }


  public void setName(String name)
  {
    this.name = name;
  }


  public void setNamespace(String namespace)
  {
    this.namespace = namespace;
  }


  public void setType(String type)
  {
    this.type = type;
  }


  public void setOwner(String owner)
  {
    this.owner = owner;
  }


  /**
   * Clone.
   */
  @Override
  public Object clone() throws CloneNotSupportedException
  {
    return super.clone();
  }
}
