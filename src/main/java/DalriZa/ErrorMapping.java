package DalriZa;

import java.util.Hashtable;

/**
 * Where an error answer holds its message and code (errormessagepath, errorcodepath), and how
 * the message is encoded (errormessageencoding).
 */
public class ErrorMapping {

  private final Hashtable<String, String[]> rules;

  public ErrorMapping(Hashtable<String, String[]> rules) {
    this.rules = rules;
  }

  public String[] getMessagePath() {
    return rules.get("errormessagepath");
  }

  public String[] getCodePath() {
    return rules.get("errorcodepath");
  }
}
