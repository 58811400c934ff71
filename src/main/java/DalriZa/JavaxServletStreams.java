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
    return getStream(request, "javax.servlet.ServletRequest");
  }

  /** The body of a request of the servlet API whose request interface is named. */
  static InputStream getStream(Object request, String requestInterface) throws IOException {
    try {
      // through the API interface, as the request's own class need not be public
      Class<?> api = Class.forName(requestInterface, false, request.getClass().getClassLoader());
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
