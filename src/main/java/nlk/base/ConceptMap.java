package nlk.base;

import java.util.Enumeration;
import java.util.Vector;

/** A concept map: its concepts, linking phrases and connections, a header, a footer and the
 * information about the resource it is stored as. Its graphical representation is the
 * GraphicalConceptMap that shows it. */
public class ConceptMap extends Entity {

  private Vector _vConcepts = new Vector(11);
  private Vector _vLinkingPhrases = new Vector(11);
  private Vector _vConnections = new Vector(11);
  private Concept _rootConcept = null;
  private String _header = null;
  private String _footer = null;
  private ResourceInfo _resourceInfo = null;

  /** Adds a concept, a linking phrase or a connection. */
  public void addEntity(Entity e) {
    if (e instanceof Concept) _vConcepts.addElement(e);
    else if (e instanceof LinkingPhrase) _vLinkingPhrases.addElement(e);
    else if (e instanceof Connection) _vConnections.addElement(e);
  }

  public Enumeration getConceptRefs() {
    return _vConcepts.elements();
  }

  public Enumeration getLinkingPhraseRefs() {
    return _vLinkingPhrases.elements();
  }

  public Enumeration getConnectionRefs() {
    return _vConnections.elements();
  }

  public Concept getRootConceptRef() {
    return _rootConcept;
  }

  public void setRootConceptRef(Concept c) {
    _rootConcept = c;
  }

  public String getHeaderText() {
    return _header;
  }

  public void setHeaderText(String s) {
    _header = s;
  }

  public String getFooterText() {
    return _footer;
  }

  public void setFooterText(String s) {
    _footer = s;
  }

  public ResourceInfo getResourceInfoRef() {
    return _resourceInfo;
  }

  public void setResourceInfoRef(ResourceInfo ri) {
    _resourceInfo = ri;
  }

  private static final long serialVersionUID = 1L;
}
