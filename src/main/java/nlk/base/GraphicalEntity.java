package nlk.base;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Hashtable;
import java.util.Vector;

import nlk.exception.CircularReferenceXcp;
import nlk.exception.CloneXcp;
import nlk.exception.DuplicateElementXcp;
import nlk.exception.EssentialFieldMissingXcp;
import nlk.exception.IncompatibleVersionXcp;
import nlk.exception.VersionMismatchXcp;

/**
 * How an entity looks in one graphical map: its style sheet, and the shapes it computes for each
 * drawing context (kept with putTrans/getTrans, dropped by clearComputedData). Subclasses keep
 * their lasting state in the table (updateHashtable) and read it back after loading
 * (updateTransients). Two graphical entities are equal only if they are the same object.
 */
public class GraphicalEntity extends ExtHashtable {

  private ObjectId _id;
  private Entity _entityRef = null;
  private GraphicalConceptMap _container = null;
  private StyleSheet _styleSheet = null;
  private Vector _vShadows = null;

  public GraphicalEntity(ObjectId id, int iVersion) {
    _id = id;
  }

  public ObjectId getId() {
    return _id;
  }

  public Entity getEntityRef() {
    return _entityRef;
  }

  public void setEntityRef(Entity e) {
    _entityRef = e;
  }

  public GraphicalConceptMap getGraphicalContainerRef() {
    return _container;
  }

  public void setGraphicalContainerRef(GraphicalConceptMap gcm) {
    _container = gcm;
  }

  public ObjectId getGraphicalContainerId() {
    return _container == null ? null : _container.getId();
  }

  public StyleSheet getStyleSheet() {
    return _styleSheet;
  }

  public void setStyleSheet(StyleSheet ss) {
    _styleSheet = ss;
  }

  /** Called after a change: the table is brought up to date. */
  public void setModified() {
    updateHashtable();
  }

  /** Writes the lasting fields into the table. */
  public void updateHashtable() {
  }

  /** Reads the lasting fields back from the table. */
  public void updateTransients() throws VersionMismatchXcp, IncompatibleVersionXcp, EssentialFieldMissingXcp {
  }

  /** Part of translating entities stored by older versions: v lists those already done. */
  public void ConvertIDsToRefs(Hashtable ntV, Vector v)
      throws IncompatibleVersionXcp, EssentialFieldMissingXcp, VersionMismatchXcp {
    v.addElement(this);
  }

  /** A copy with a new id, for pasting; duplicateTracker maps each original to its copy. */
  public Object copyForGUICutCopyPaste(Hashtable duplicateTracker) throws CloneXcp {
    GraphicalEntity ge = (GraphicalEntity) clone();
    ge._id = new ObjectId();
    duplicateTracker.put(this, ge);
    return ge;
  }

  /** Another representation of the same entity, drawn alike. */
  protected void addShadowGraphicalRepRef(GraphicalEntity ge)
      throws CircularReferenceXcp, DuplicateElementXcp {
    if (ge == this) throw new CircularReferenceXcp(_id.toString());
    if (_vShadows == null) _vShadows = new Vector(2);
    if (_vShadows.contains(ge)) throw new DuplicateElementXcp(ge.getId().toString());
    _vShadows.addElement(ge);
  }

  public boolean isVisible() {
    return true;
  }

  public float getTransparencyLevel() {
    return 1.0f;
  }

  public Hashtable computeGraphicalData(DrawingContext dc) {
    return (Hashtable) getTrans(dc);
  }

  public void prepareImagesForRendering(DrawingContext dc) {
  }

  public void drawEntity(DrawingContext dc) {
  }

  public void clearComputedData(DrawingContext dc) {
    putTrans(dc, null);
  }

  public Rectangle2D getBounds2D(DrawingContext dc) {
    return null;
  }

  public Rectangle getBounds(DrawingContext dc) {
    Rectangle2D r = getBounds2D(dc);
    return r == null ? null : r.getBounds();
  }

  public Rectangle2D getPrintBounds2D(DrawingContext dc) {
    return getBounds2D(dc);
  }

  public Rectangle2D getAllPossibleBounds2D(DrawingContext dc) {
    return getBounds2D(dc);
  }

  public Rectangle2D.Float getRepaintBounds(DrawingContext dc) {
    Rectangle2D r = getBounds2D(dc);
    if (r == null) return null;
    Rectangle2D.Float rf = new Rectangle2D.Float();
    rf.setFrame(r);
    return rf;
  }

  public boolean isPtInSelectableArea(DrawingContext dc, int x, int y) {
    Rectangle2D r = getBounds2D(dc);
    return r != null && r.contains(x, y);
  }

  /** The style keys that apply to this kind of entity. */
  public String[] getStyleSheetKeys() {
    return new String[0];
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

  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    in.defaultReadObject();
    try {
      updateTransients();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private static final long serialVersionUID = 1L;
}
