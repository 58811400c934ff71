package DalriZa;

/**
 * A catalogue of connection properties: a flat array with 19 strings a property, the name in
 * slot 0 and the default in slot 3.
 */
public interface ConnectionPropertyProvider {

  String[] getConnectionProperties();
}
