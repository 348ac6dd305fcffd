/*
 * Holds a node's resource links under one icon, in the order added; each added link is pointed
 * back at this group.
 */
package nlk.base;

import java.util.Enumeration;
import java.util.Vector;

import nlk.exception.DuplicateElementXcp;

/** The resources attached to a node under one icon. */
public class ResourceGroup extends Entity {

  private Node _node = null;
  private Vector _vLinks = new Vector(2);

  public Node getNodeRef() {
    return _node;
  }

  public void setNodeRef(Node node) {
    _node = node;
  }

  public void addResourceLinkRef(ResourceLink rl) throws DuplicateElementXcp {
    // A link already held (by equals) is refused, its id in the exception, and keeps its old
    // group.
    if (_vLinks.contains(rl)) throw new DuplicateElementXcp(rl.getId().toString());
    _vLinks.addElement(rl);
    rl._groupRef = this;
  }

  public Enumeration getResourceLinkRefs() {
    return _vLinks.elements();
  }

  private static final long serialVersionUID = 1L;
}
