package TordeVo;

import java.io.InputStream;

/**
 * An internal class to enable the building of a in-memory item representing a remote file.
 */
public class RemoteFile extends RemoteItem {

  /**
   * Creates a new item.
   *
   * @param isDirectory is true if this is a directory
   * @param reference the reference in a connector
   */
  public RemoteFile(boolean isDirectory, ItemReference reference) {
    super(isDirectory, reference);
  }

  /**
   * Creates a new empty item.
   */
  public RemoteFile() {
    // Empty id and name; no parent id is set.
    this("", "", "");
  }

  /**
   * Creates a new item.
   * @param id the ID of the item
   * @param parentId the ID of the parent item
   * @param name the name of the item
   */
  public RemoteFile(String id, String parentId, String name) {
    setId(id);
    // An empty parentId means no parent, and setParentId is skipped. parentId must not be null, or
    // length() throws.
    if (parentId.length() > 0) {
      setParentId(parentId);
    }
    setName(name);
  }

  /**
   * Creates a new InputStream based on this item.
   *
   * @return the InputStream for reading the item data
   */
  public InputStream getInputStream() {
    return openStream();
  }
}
