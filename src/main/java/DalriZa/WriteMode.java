package DalriZa;

/**
 * The write a request body is built for.
 */
public enum WriteMode {
  INSERT, UPDATE, DELETE
}
