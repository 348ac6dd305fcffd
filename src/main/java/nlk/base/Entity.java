package nlk.base;

import java.util.Hashtable;
import java.util.Vector;

import nlk.exception.DuplicateElementXcp;
import nlk.exception.ItemNotFoundXcp;

/**
 * Something a concept map is made of (a node, a connection, a resource ...). Its properties live
 * in the table it is; it has an id and one graphical representation in each graphical map that
 * shows it, the last one added being the selected one. Two entities are equal only if they are
 * the same object.
 */
public class Entity extends ExtHashtable {

  private ObjectId _id = new ObjectId();
  private Hashtable _htGraphicalReps = new Hashtable(3);
  private GraphicalEntity _selectedGraphicalRep = null;

  public ObjectId getId() {
    return _id;
  }

  public void setIdToNewId(ObjectId id) {
    _id = id;
  }

  /** The graphical representation in the graphical map with the given id. */
  public GraphicalEntity getGraphicalRepRef(ObjectId containerId) throws ItemNotFoundXcp {
    GraphicalEntity ge = containerId == null ? null : (GraphicalEntity) _htGraphicalReps.get(containerId);
    if (ge == null) throw new ItemNotFoundXcp("no graphical representation of " + _id + " in " + containerId);
    return ge;
  }

  public GraphicalEntity getSelectedGraphicalRepRef() {
    return _selectedGraphicalRep;
  }

  /** Shows this entity in a graphical map through ge, which then refers to both. */
  public void addGraphicalRepRef(GraphicalConceptMap container, GraphicalEntity ge)
      throws DuplicateElementXcp {
    if (_htGraphicalReps.containsKey(container.getId()))
      throw new DuplicateElementXcp("already shown in " + container.getId());
    ge.setEntityRef(this);
    ge.setGraphicalContainerRef(container);
    _htGraphicalReps.put(container.getId(), ge);
    _selectedGraphicalRep = ge;
  }

  /** The keys of the table that this class reads and writes itself. */
  public Vector getDefaultKeys() {
    return new Vector();
  }

  public boolean equals(Object o) {
    return this == o;
  }

  public int hashCode() {
    return System.identityHashCode(this);
  }

  private static final long serialVersionUID = 1L;
}
