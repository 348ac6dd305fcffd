/*
 * Keeps a user-level change as operation, location and details strings plus an optional
 * ResourceReference; toXML writes them as attributes of one logicalOperation element and the
 * String constructor reads that element back, so both must use the same attribute names.
 */
package nlk.base;

import java.io.ByteArrayInputStream;
import java.io.Serializable;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

/**
 * What a user meant by a change the server is asked to make, e.g. a "move" done "local"ly as a
 * copy and a delete, and the resource it is about. It travels as the XML toXML() gives.
 */
public class LogicalOperationInfo implements Serializable {

  private String _operation;
  private String _location;
  private String _details;
  private ResourceReference _reference;

  public LogicalOperationInfo(String operation, String location, Object details,
                              ResourceReference reference) {
    _operation = operation;
    _location = location;
    // Details are kept only in their toString form, so any object passed in comes back from the
    // XML as a String.
    _details = details == null ? null : details.toString();
    _reference = reference;
  }

  /** Reads the XML toXML() gives. */
  public LogicalOperationInfo(String xml) {
    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      // A DOCTYPE makes parsing fail, and that failure, like any malformed input, ends in the
      // IllegalArgumentException below.
      factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      Element e = factory.newDocumentBuilder()
          .parse(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getDocumentElement();
      _operation = attribute(e, "operation");
      _location = attribute(e, "location");
      _details = attribute(e, "details");
      // The reference is rebuilt only when a resource attribute exists, matching toXML, which
      // writes server, folder and resource together or not at all.
      if (e.hasAttribute("resource")) {
        _reference = new ResourceReference(id(e, "server"), id(e, "folder"), id(e, "resource"));
      }
    }
    catch (Exception xcp) {
      throw new IllegalArgumentException("not a logical operation: " + xml, xcp);
    }
  }

  public String toXML() {
    StringBuffer xml = new StringBuffer("<logicalOperation");
    append(xml, "operation", _operation);
    append(xml, "location", _location);
    append(xml, "details", _details);
    if (_reference != null) {
      append(xml, "server", _reference.getServerId());
      // The project id goes out under the name folder, and id() reads it back from there as the
      // reference's second part.
      append(xml, "folder", _reference.getProjectId());
      append(xml, "resource", _reference.getResourceId());
    }
    return xml.append("/>").toString();
  }

  public String toString() {
    return toXML();
  }

  private static void append(StringBuffer xml, String name, Object value) {
    if (value == null) return;
    // The ampersand is replaced first so the entities added after it are not escaped again: a"b<c
    // becomes a&quot;b&lt;c.
    String text = value.toString().replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
    xml.append(' ').append(name).append("=\"").append(text).append('"');
  }

  /**
   * A missing attribute gives null rather than the empty string getAttribute returns, so values
   * toXML skipped stay null.
   */
  private static String attribute(Element e, String name) {
    return e.hasAttribute(name) ? e.getAttribute(name) : null;
  }

  private static ObjectId id(Element e, String name) {
    return e.hasAttribute(name) ? new ObjectId(e.getAttribute(name)) : null;
  }

  private static final long serialVersionUID = 1L;
}
