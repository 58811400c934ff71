/*
 * Receives header entries and single, binary or multi-valued boolean values addressed by group and
 * key.
 */
package DalriZa;

public interface FileDataSink {
  void setBinaryValue(String topGroup, String subGroup, String key, byte[] value);

  void setValue(String topGroup, String subGroup, String key, String value);

  void setValues(String topGroup, String[] subGroups, String key, boolean[] values);

  void setHeader(String key, String value);
}
