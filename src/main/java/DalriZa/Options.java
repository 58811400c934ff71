package DalriZa;

/**
 * How a request's query text is written: the header pattern a named value is written with
 * ({0} is the name).
 */
public class Options {

  private String header = "{0}";

  public String getHeader() {
    return header;
  }

  public void setHeader(String header) {
    this.header = header;
  }
}
