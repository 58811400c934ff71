package DalriZa;

/**
 * The kind of a value as the statement gives it.
 */
public enum ValueType {
  STRING, NUMBER, BOOLEAN, DATETIME, BINARY, NULL, UNKNOWN
}
