package nlk.base;

import java.util.Enumeration;
import java.util.Vector;

import nlk.exception.DuplicateElementXcp;
import nlk.exception.ItemNotFoundXcp;
import nlk.util.EmptyEnumeration;

/**
 * A concept or a linking phrase: a label, the connections that leave and reach it, its resource
 * groups and shortcut, and, for a "big node", the nodes nested within it. The table holds the
 * comments (COMMENT_DISPLAY, COMMENT_NOT_DISPLAY), the state (_weight, _weightIsChangable) and
 * the if-rules (_rulesVector).
 */
public class Node extends Entity {

  private String _label = "";
  private String _uri = null;
  Vector _vOutgoing = new Vector(2);
  Vector _vIncoming = new Vector(2);
  private Vector _vNodesWithin = new Vector(0);
  private Node _parentBigNode = null;
  private Vector _vResourceGroups = new Vector(0);
  private ResourceLink _shortcut = null;

  public Node(String label) {
    setLabel(label);
  }

  public String getLabel() {
    return _label;
  }

  public void setLabel(String label) {
    _label = label == null ? "" : label;
  }

  public String getURI() {
    return _uri;
  }

  public void setURI(String uri) {
    _uri = uri;
  }

  public Enumeration getOutgoingConnectionRefs() {
    return _vOutgoing.elements();
  }

  public Enumeration getIncomingConnectionRefs() {
    return _vIncoming.elements();
  }

  public boolean isBigNode() {
    return !_vNodesWithin.isEmpty();
  }

  public Enumeration getNodeWithinBigNodeRefs() {
    return _vNodesWithin.elements();
  }

  public Node getParentBigNodeRef() {
    return _parentBigNode;
  }

  /** Nests this node within the big node parent (null: within none). */
  public void setParentBigNodeRef(Node parent) {
    if (_parentBigNode != null) _parentBigNode._vNodesWithin.removeElement(this);
    _parentBigNode = parent;
    if (parent != null) parent._vNodesWithin.addElement(this);
  }

  public Enumeration getResourceGroupRefs() {
    return _vResourceGroups.elements();
  }

  /** Resource groups shown with the node but not kept with the map: none here. */
  public Enumeration getTransientResourceGroupRefs() {
    return new EmptyEnumeration();
  }

  public void addResourceGroupRef(ResourceGroup rg) throws DuplicateElementXcp {
    if (_vResourceGroups.contains(rg)) throw new DuplicateElementXcp(rg.getId().toString());
    _vResourceGroups.addElement(rg);
    rg.setNodeRef(this);
  }

  public void removeResourceGroup(ObjectId id) throws ItemNotFoundXcp {
    for (int i = 0; i < _vResourceGroups.size(); i++) {
      if (((ResourceGroup) _vResourceGroups.elementAt(i)).getId().equals(id)) {
        _vResourceGroups.removeElementAt(i);
        return;
      }
    }
    throw new ItemNotFoundXcp(String.valueOf(id));
  }

  public boolean hasShortCut() {
    return _shortcut != null;
  }

  public ResourceLink getShortcut() {
    return _shortcut;
  }

  public void setShortcut(ResourceLink rl) {
    _shortcut = rl;
  }

  public Vector getDefaultKeys() {
    Vector v = super.getDefaultKeys();
    v.add("COMMENT_DISPLAY");
    v.add("COMMENT_NOT_DISPLAY");
    v.add("_weight");
    v.add("_weightIsChangable");
    v.add("_rulesVector");
    return v;
  }

  private static final long serialVersionUID = 1L;
}
