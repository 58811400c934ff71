package DalriZa;

/**
 * How an error's message is shown: with its code in front, or as the server wrote it (the
 * default).
 */
public class ErrorOptions {

  private final boolean codeShown;

  private ErrorOptions(boolean codeShown) {
    this.codeShown = codeShown;
  }

  public boolean isCodeShown() {
    return codeShown;
  }

  public static class Builder {

    private boolean codeShown;

    public Builder showCode(boolean codeShown) {
      this.codeShown = codeShown;
      return this;
    }

    public ErrorOptions build() {
      return new ErrorOptions(codeShown);
    }
  }
}
