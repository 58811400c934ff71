/*
 * Writes an OData service document in XML. The first entry triggers initLinks, which derives the
 * base URI and writes the service header with the workspace title. Each entry then adds a
 * collection for an entity set, or a singleton element from version 4.0 on, and every processEntry
 * call flushes. getContentType picks the response type from the entry's format or the Accept
 * header.
 */
package DalriZa;

public class ODataServiceWriter extends AbstractODataWriter {

  protected String baseUri = "";

  @Override
  public void processEntry(ODataRequest request, ODataEntry row) throws ItemException {
    // initLinks sets initialized, so the header is written once, before any collection.
    if (!initialized) {
      initLinks(request);
    }

    // Kind is compared case-insensitively, and both kind and name must be non-empty; rows of any
    // other kind write nothing but are still flushed.
    if (row != null && !Strings.isNullOrEmpty(row.get("odata:kind")) && !Strings.isNullOrEmpty(row.get("odata:name"))
        && row.get("odata:kind").toLowerCase().equals("entityset")) {
      writeCollection(row.get("odata:name"));
    } else if (row != null && !Strings.isNullOrEmpty(row.get("odata:kind")) && !Strings.isNullOrEmpty(row.get("odata:name"))
        && row.get("odata:kind").toLowerCase().equals("singleton") && version >= 4.0) {
      writeElement("metadata:singleton", row.get("odata:name"));
    }

    flush(request);
  }

  protected void writeServiceHeader(String title) {
    out.append("<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"yes\"?>\r\n");
    out.append("<service xml:base=\"");

    if (title == null) {
      title = "Default";
    }

    // baseUri is empty when no link was found, giving xml:base="".
    out.append(baseUri);
    out.append("\" ");

    out.append("xmlns:atom=\"http://www.w3.org/2005/Atom\" ");
    out.append("xmlns:app=\"http://www.w3.org/2007/app\" ");

    // Only version 4.0 and above declare the metadata namespace and context, which the
    // metadata:singleton elements written in processEntry rely on.
    if (version >= 4.0) {
      out.append("xmlns:metadata=\"").append("http://docs.oasis-open.org/odata/ns/metadata").append("\" ");
      out.append("metadata:context=\"$metadata\" ");
    }

    out.append("xmlns=\"http://www.w3.org/2007/app\">\r\n");
    out.append(indent1 + "<workspace>\r\n");
    out.append(indent2 + "<atom:title>" + title + "</atom:title>\r\n");
  }

  protected void writeCollection(String title) {
    writeElement("collection", title);
  }

  protected void writeElement(String name, String title) {
    out.append(indent2 + "<" + name + " href=\"");
    // The title is XML-escaped both for the href attribute and for the atom:title text.
    out.append(CaseUtils.escapeXml(title));
    out.append("\">\r\n");
    out.append(indent3 + "<atom:title>");
    out.append(CaseUtils.escapeXml(title));
    out.append("</atom:title>\r\n");
    out.append(indent2 + "</" + name + ">\r\n");
  }

  protected void initLinks(ODataRequest request) throws ItemException {
    initialized = true;

    ODataEntry row = request.getEntry();
    // rss:link is the fallback base when the row has no odata:link, and "" when it has neither.
    baseUri = row != null && row.get("rss:link") != null ? row.get("rss:link") : "";

    // An odata:link replaces the rss:link fallback and is then trimmed and prefixed below; an
    // rss:link-only base is used unchanged.
    if (row != null && row.get("odata:link") != null) {
      baseUri = row.get("odata:link");

      if (baseUri == null) {
        baseUri = "";
      }

      int index = baseUri.indexOf(".rsc");
      if (index > -1) {
        baseUri = baseUri.substring(0, index + 4) + "/";
      }

      // A non-empty prefix from the current environment is appended as "@prefix/".
      String prefix = UrlHelper.getPrefix(Environment.current());
      if (!Strings.isNullOrEmpty(prefix)) {
        baseUri = baseUri + "@" + prefix + "/";
      }
    }

    writeServiceHeader(serviceName);

    flush(request);
  }

  @Override
  protected String getContentType(ODataRequest request) throws ItemException {
    String kind = request.getEntry() != null ? request.getEntry().get("odata:format") : null;

    // With no format on the entry, an Accept header naming application/xml or application/atom+xml
    // selects xml; any other Accept value, or none, selects json.
    if (CaseUtils.isNullOrEmpty(kind)) {
      String accept = request.getSection("_httpheaders").get("Accept");

      if (!CaseUtils.isNullOrEmpty(accept)) {
        if (accept.indexOf("application/xml") > -1 || accept.indexOf("application/atom+xml") > -1) {
          kind = "xml";
        } else {
          kind = "json";
        }
      } else {
        kind = "json";
      }
    }

    // Only xml or application/atom+xml gives application/xml; json and every other value give
    // application/atomsvc+xml.
    if (kind.equalsIgnoreCase("xml") || kind.equalsIgnoreCase("application/atom+xml")) {
      return "application/xml;charset=utf-8";
    } else {
      return "application/atomsvc+xml;charset=utf-8";
    }
  }

}
