package DalriZa;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;

/**
 * Reads a javax.servlet request's body. The driver carries no servlet API, so getInputStream is
 * called by reflection; ServletStreams has checked the interface by name before.
 */
class JavaxServletStreams {

  static InputStream getStream(Object request) throws IOException {
    try {
      // through the API interface, as the request's own class need not be public
      Class<?> api = Class.forName("javax.servlet.ServletRequest", false, request.getClass().getClassLoader());
      return (InputStream) api.getMethod("getInputStream").invoke(request);
    } catch (InvocationTargetException e) {
      if (e.getCause() instanceof IOException) {
        throw (IOException) e.getCause();
      }
      throw new IOException(e.getCause());
    } catch (ReflectiveOperationException e) {
      throw new IOException(e);
    }
  }
}
