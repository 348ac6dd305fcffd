package nlk.xml.util;

import java.io.IOException;
import java.io.Writer;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.xml.sax.ContentHandler;
import org.xml.sax.helpers.AttributesImpl;

/** Writing XML through SAX calls: a serializer to a Writer, and the attribute list it takes. */
public class XMLHelper {

  /** A handler that writes the document it is given to w in the encoding, indented or not;
   * null if the serializer cannot be made. */
  public static ContentHandler createContentHandler(Writer w, boolean indent, String encoding) {
    try {
      return new XMLSerializer(w, new OutputFormat("XML", encoding, indent)).asContentHandler();
    } catch (IOException e) {
      e.printStackTrace();
      return null;
    }
  }

  /** The attributes of one element. */
  public class MyAttribImpl extends AttributesImpl {
  }
}
