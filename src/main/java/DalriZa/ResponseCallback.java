package DalriZa;

/**
 * Receives the elements of an answer under a handler's root path, as JSON text.
 */
public interface ResponseCallback {

  void onElement(String json) throws ItemException;
}
