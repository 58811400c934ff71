package DalriZa;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a jakarta.servlet request's body, the way JavaxServletStreams reads a javax one.
 */
class JakartaServletStreams {

  static InputStream getStream(Object request) throws IOException {
    return JavaxServletStreams.getStream(request, "jakarta.servlet.ServletRequest");
  }
}
