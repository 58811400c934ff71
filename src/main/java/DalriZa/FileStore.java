package DalriZa;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

/**
 * Writes a procedure's data to disk.
 */
public final class FileStore {

  /** Mode: add the data to the end of the file. */
  public static final int APPEND = 1;
  /** Mode: the file holds the data alone. */
  public static final int CREATE = 2;

  private FileStore() {
  }

  public static void write(ProcedureCall call, byte[] data, String path, int mode, boolean overwrite) throws ItemException {
    Path file = Paths.get(path);
    if (mode == CREATE && !overwrite && Files.exists(file)) {
      throw ErrorFactory.create("The file {0} already exists; set Overwrite to true to replace it.", path);
    }
    try {
      Files.write(file, data, StandardOpenOption.CREATE, mode == APPEND ? StandardOpenOption.APPEND : StandardOpenOption.TRUNCATE_EXISTING);
    } catch (IOException e) {
      throw ErrorFactory.create("The file {0} cannot be written: {1}", path, e.getMessage());
    }
  }
}
