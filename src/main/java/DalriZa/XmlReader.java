package DalriZa;

import java.io.StringReader;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Reads an XML document and the text of nodes named by a path such as "/manifest/version".
 */
public class XmlReader {

  private boolean namespaceAware;
  private String input;
  private Document document;
  private String text;

  public void setNamespaceAware(boolean namespaceAware) {
    this.namespaceAware = namespaceAware;
  }

  public void setInput(String xml) {
    this.input = xml;
  }

  public void parse() throws ItemException {
    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setNamespaceAware(namespaceAware);
      factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      document = factory.newDocumentBuilder().parse(new InputSource(new StringReader(input)));
    } catch (Exception e) {
      throw new ItemException("Parse", "The answer is not valid XML: " + e.getMessage());
    }
  }

  /** Whether the node exists; its text is then the one getText gives. */
  public boolean hasNode(String path) throws ItemException {
    try {
      StringBuilder localPath = new StringBuilder();
      for (String step : path.split("/")) {
        if (!step.isEmpty()) {
          localPath.append("/*[local-name()='").append(step).append("']");
        }
      }
      Node node = (Node) XPathFactory.newInstance().newXPath().evaluate(localPath.toString(), document, XPathConstants.NODE);
      text = node == null ? null : node.getTextContent();
      return node != null;
    } catch (Exception e) {
      throw new ItemException("Parse", "The XML path " + path + " cannot be read: " + e.getMessage());
    }
  }

  public String getText() {
    return text;
  }
}
