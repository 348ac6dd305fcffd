package nlk.acl.xml;

import java.io.File;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import nlk.base.ObjectId;
import nlk.resio.RequestHandler;

/**
 * The accounts the user signed in with on places, kept in profile.xml in a folder (the client's
 * working directory), a file only the user may read, one element per account and place:
 * {@code <profile><principal account="..." password="..." server-id="..."/></profile>}.
 * The accounts kept there are sent with every request to their place, from the time the profile
 * is first read. A profile that cannot be read or written is left as it is (the failure is
 * printed).
 */
public class XmlProfileHelper {

  private static final Hashtable _helpers = new Hashtable();

  private final File _file;
  private final Document _doc;
  private boolean _unreadable;

  private XmlProfileHelper(File file) throws Exception {
    _file = file;
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    Document doc = factory.newDocumentBuilder().newDocument();
    doc.appendChild(doc.createElement("profile"));
    try {
      if (file.exists()) doc = factory.newDocumentBuilder().parse(file);
    }
    catch (Exception xcp) {
      _unreadable = true;
      xcp.printStackTrace();
    }
    _doc = doc;
    NodeList principals = _doc.getElementsByTagName("principal");
    for (int i = 0; i < principals.getLength(); i++) {
      Element p = (Element) principals.item(i);
      RequestHandler.addAccount(new ObjectId(p.getAttribute("server-id")), p.getAttribute("account"),
                                p.getAttribute("password"));
    }
  }

  /** The profile kept in the folder, read the first time it is asked for. */
  public static synchronized XmlProfileHelper getXmlProfileHelper(String dir) {
    File file = new File(dir, "profile.xml").getAbsoluteFile();
    XmlProfileHelper helper = (XmlProfileHelper) _helpers.get(file);
    if (helper == null) {
      try {
        helper = new XmlProfileHelper(file);
      }
      catch (Exception xcp) {
        throw new IllegalStateException("no XML parser", xcp);
      }
      _helpers.put(file, helper);
    }
    return helper;
  }

  /** Keeps the account for the place, in place of the password it had there. */
  public synchronized void addPrincipal(String account, String password, ObjectId serverId) {
    RequestHandler.addAccount(serverId, account, password);
    Element root = _doc.getDocumentElement();
    NodeList principals = root.getElementsByTagName("principal");
    for (int i = principals.getLength() - 1; i >= 0; i--) {
      Element p = (Element) principals.item(i);
      if (p.getAttribute("account").equals(account) && p.getAttribute("server-id").equals(serverId.toString())) {
        root.removeChild(p);
      }
    }
    Element p = _doc.createElement("principal");
    p.setAttribute("account", account);
    p.setAttribute("password", password);
    p.setAttribute("server-id", serverId.toString());
    root.appendChild(p);
    if (_unreadable) return;
    try {
      // the passwords kept here are readable by the user alone
      _file.createNewFile();
      _file.setReadable(false, false);
      _file.setReadable(true, true);
      Transformer out = TransformerFactory.newInstance().newTransformer();
      out.setOutputProperty(OutputKeys.INDENT, "yes");
      out.transform(new DOMSource(_doc), new StreamResult(_file));
    }
    catch (Exception xcp) {
      xcp.printStackTrace();
    }
  }
}
