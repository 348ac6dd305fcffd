package nlk.base;

/** A line from one node to another; it is listed among the first node's outgoing connections. */
public class Connection extends Entity {

  private final Node _first;
  private final Node _second;
  private boolean _bBidirectional = false;

  public Connection(Node from, Node to) {
    _first = from;
    _second = to;
    from._vOutgoing.addElement(this);
    to._vIncoming.addElement(this);
  }

  public Node getFirstNodeRef() {
    return _first;
  }

  public Node getSecondNodeRef() {
    return _second;
  }

  public boolean isBidirectional() {
    return _bBidirectional;
  }

  public void setBidirectional(boolean b) {
    _bBidirectional = b;
  }

  private static final long serialVersionUID = 1L;
}
