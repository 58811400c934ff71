/*
 * Turns an info element into a standalone script: the constructor checks the element's content,
 * sorts its attributes into known fields or other-prefixed extras, and rebuilds a script root with
 * a single info child carrying every field. The result goes to a ScriptWriter with the element's
 * body text and closing tags, and accept lets a visitor see the element at its source line.
 */
package DalriZa;

import java.util.Enumeration;
import java.util.Hashtable;

public class InfoScript implements Visitable {
   private String name = null;
   private ScriptWriter script = null;

   static final ElementType infoType = new ElementType(
      "info",
      "rsb:info",
      "api:info",
      "arc:info");

   private ScriptElementNode source;

   public InfoScript(ScriptElementNode source) throws LocatedException {
      this.source = source;

      // resolve front tag name
      name = infoType.resolveName(source);

      String description = "";
      String keywords = "";
      String title = "";
      // Used when no treatas attribute is given.
      String treatAs = "list";
      String url = "";
      String properties = "";
      // -1 = not given, 1 = true, 0 = false
      int validate = -1;
      String compileoptions = "";
      String connection = "";
      String restrictuser = "";
      String restrictrole = "";

      Hashtable other = new Hashtable();

      // Content is validated before any attribute is read, so bad content fails first.
      Validator.check(this.source.getContent());

      // resolve attributes
      for (Enumeration atts = this.source.attributes.elements(); atts.hasMoreElements(); ) {
         Attribute a = (Attribute)atts.nextElement();
         String name = a.getName();
         String value = a.getValue();

         // desc, title and url match case-sensitively by prefix, so description or descr both set
         // description while URL falls through; the rest are compared lowercased, and prop matches
         // by prefix.
         if (name.startsWith("desc")) {
            description = value;
         } else if (name.startsWith("title")) {
            title = value;
         } else if (name.startsWith("url")) {
            url = value;
         } else if (name.toLowerCase().equals("treatas")) {
            treatAs = value;
         } else if (name.toLowerCase().equals("keywords")) {
            keywords = value;
         } else if (name.toLowerCase().startsWith("prop")) {
            properties = value;
         } else if (name.toLowerCase().equals("validate")) {
            validate = value.toLowerCase().equals("true") ? 1 : 0;
         } else if (name.toLowerCase().equals("compileoptions")) {
            compileoptions = value;
         } else if (name.toLowerCase().equals("connection")) {
            connection = value;
         } else if (name.toLowerCase().equals("restrictuser")) {
            restrictuser = value;
         } else if (name.toLowerCase().equals("restrictrole")) {
            restrictrole = value;
         } else if (a.getPrefix().equals("other")) {
            other.put("other:" + name, value);
         } else {
            throw new LocatedException(this.getName(),
               "Attribute " + name + " is not recognized by Info keyword.",
               this.source);
         }
      }

      StringBuilder s = new StringBuilder();
      // Script root
      final String namespace = "http://www.scripting.example/ns?Ops/v2/";
      // Every field is written even when empty, so the info node always carries these ten
      // attributes.
      s.append("<rsb:script xmlns=\"").append(namespace)
         .append("\" xmlns:api=\"").append(namespace)
         .append("\" xmlns:rsb=\"").append(namespace)
         .append("\" xmlns:other=\"").append("http://www.script-ns.example/ns?v1")
         .append("\" xmlns:xs=\"").append("http://www.w3.org/2001/XMLSchema")
         .append("\" >");

      // INFO node attributes
      s.append("<").append(this.getName())
         .append(" description=\"").append(description);
      s.append("\" keywords=\"").append(keywords);
      s.append("\" title=\"").append(title);
      s.append("\" treatas=\"").append(treatAs);
      s.append("\" url=\"").append(url);
      s.append("\" properties=\"").append(properties);
      s.append("\" compileoptions=\"").append(compileoptions);
      s.append("\" connection=\"").append(connection);
      s.append("\" restrictuser=\"").append(restrictuser);
      s.append("\" restrictrole=\"").append(restrictrole);
      // Extra attributes follow in the table's iteration order, not source order.
      for (Enumeration e = other.keys(); e.hasMoreElements(); ) {
         String key = (String)e.nextElement();
         s.append("\" ").append(key).append("=\"").append((String)other.get(key));
      }
      s.append("\" ");
      // validate is emitted only when the source gave it; any value other than true became false.
      if (validate != -1) {
         s.append("validate=\"").append(validate == 1 ? "true" : "false").append("\" ");
      }
      s.append(">");

      script = new ScriptWriter(this.getName(),
         CaseUtils.normalizePath(this.source.document.path));
      String text = null;
      // An empty body is passed as null rather than an empty string.
      if ((this.source.text != null) && (this.source.text.length() > 0)) {
         text = this.source.text.toString();
      }
      // The pieces after the text, joined, close the info node and the script root.
      script.write(s.toString(), text, "</", this.getName(), "></rsb:script>");
   }

   @Override
   public void accept(Visitor2 visitor) throws ItemException {
      // The visitor's line is set before visit and endVisit so both report the element's source
      // line.
      visitor.setLine(this.source.line);
      visitor.visit(this);
      visitor.endVisit(this);
   }

   public ScriptWriter getScript() {
      return script;
   }

   public String getName() {
      return name;
   }
}
