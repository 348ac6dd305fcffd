/*
 * Keeps the map's selection in a vector that the DrawingContext also holds, so painting and
 * editing share one list. A mouse press picks, in order, the node being edited, a resize nub, an
 * expand button or the topmost entity. Drags then resize or move according to that choice, and the
 * release reports the result. Keys reach the registered key listeners only while a TextEditHandler
 * is active, once Esc and the Ctrl shortcuts are taken out.
 */
package nlk.util;

import core.base.CoreWnd;
import core.util.SysUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import nlk.base.Concept;
import nlk.base.DrawingContext;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalNode;
import nlk.base.ObjectId;
import nlk.base.StyleSheet;
import nlk.util.nodeTextHandlers.TextEditHandler;

/**
 * The canvas a concept map is edited on. It paints the GraphicalConceptMap at a scale, keeps the
 * selection (the DrawingContext's default selection), moves the selected nodes when one is
 * dragged, resizes a node by its nub and expands or collapses a big node by its button. A
 * double-click on a node edits its text with a TextEditHandler, which Esc or a click elsewhere
 * ends; a double-click on the empty map adds a concept there. While editing, the keys go to the
 * handler (Ctrl+Z, Ctrl+Y, Ctrl+C and Ctrl+V undo, redo, copy and paste). Property change
 * listeners hear "selection" when the selection or the text editing may have changed, and "map"
 * when nodes were moved or resized.
 */
public class CMapComponent extends JPanel {

  /**
   * Static, so one switch governs every canvas; paintComponent reads it on each paint, and a
   * change shows at the next repaint.
   */
  private static boolean _bAntiAlias = true;

  private final GraphicalConceptMap _gcm;
  private final DrawingContext _dc = new DrawingContext();
  /**
   * The DrawingContext holds this same Vector as its default selection, so it is only changed in
   * place; replacing it would leave painting with a stale list.
   */
  private final Vector _vSelected = new Vector(5);
  private final Vector _vKeyListeners = new Vector(2);
  /**
   * Component pixels are map units times this value: ComponentToMap divides by it, and updateSize
   * and paintComponent multiply by it.
   */
  private double _dScale = 1.0;
  private TextEditHandler _teh = null;
  /**
   * The map point the last drag step was measured from; it is null when the press did not land on
   * a node, and then a drag does nothing.
   */
  private Point _ptDrag = null;
  private GraphicalNode _gnResizing = null;
  private boolean _bMoved = false;

  public CMapComponent(GraphicalConceptMap gcm) {
    _gcm = gcm;
    _dc.styleSheet = gcm.getStyleSheet();
    _dc.imgObserver = this;
    _dc.htSelected.put(DrawingContext.DEFAULT_SELECTION_NAME, _vSelected);
    setFocusable(true);
    gcm.prepareImages();
    gcm.computeGraphicalData(_dc);
    updateSize();
    MouseAdapter ma = new MouseAdapter() {
      public void mousePressed(MouseEvent e) {
        pressed(e);
      }

      public void mouseDragged(MouseEvent e) {
        dragged(e);
      }

      public void mouseReleased(MouseEvent e) {
        // "map" goes out only after a real change, while "selection" follows every release because
        // the press may have changed the selection.
        if (_bMoved) firePropertyChange("map", null, _gcm);
        _bMoved = false;
        _ptDrag = null;
        _gnResizing = null;
        updateSize();
        firePropertyChange("selection", null, _vSelected);
      }

      public void mouseClicked(MouseEvent e) {
        // The press handler has already run for this click, so the selection reflects the clicked
        // point, and an empty selection normally means the empty map was hit.
        if (e.getClickCount() != 2 || _teh != null) return;
        if (_vSelected.isEmpty()) addConcept(ComponentToMap(e.getPoint()));
        else if (_vSelected.size() == 1 && _vSelected.firstElement() instanceof GraphicalNode)
          startTextEdit((GraphicalNode) _vSelected.firstElement());
      }
    };
    addMouseListener(ma);
    addMouseMotionListener(ma);
    addKeyListener(new KeyListener() {
      public void keyPressed(KeyEvent e) {
        key(e, 0);
      }

      public void keyTyped(KeyEvent e) {
        key(e, 1);
      }

      public void keyReleased(KeyEvent e) {
        key(e, 2);
      }
    });
  }

  public static boolean isAntiAlias() {
    return _bAntiAlias;
  }

  public static void setAntiAlias(boolean b) {
    _bAntiAlias = b;
  }

  public GraphicalConceptMap getGraphicalConceptMapRef() {
    return _gcm;
  }

  public DrawingContext getDrawingContext() {
    return _dc;
  }

  public Enumeration getSelectedGraphicalEntitys() {
    return _vSelected.elements();
  }

  /** Selects only the given entities. */
  public void setSelection(Vector v) {
    _vSelected.removeAllElements();
    _vSelected.addAll(v);
    repaint();
    firePropertyChange("selection", null, _vSelected);
  }

  public GraphicalEntity getGraphicalEntity(ObjectId id) {
    Vector v = _gcm.getDrawOrderListOfGEs(_dc);
    for (int i = 0; i < v.size(); i++)
      if (((GraphicalEntity) v.elementAt(i)).getId().equals(id)) return (GraphicalEntity) v.elementAt(i);
    return null;
  }

  public double getScale() {
    return _dScale;
  }

  /** The map point under a point of this component. */
  public Point ComponentToMap(Point p) {
    // Truncates toward zero: at scale 2 the point (101, 51) maps to (50, 25).
    return new Point((int) (p.x / _dScale), (int) (p.y / _dScale));
  }

  /** Computes the entity (a node with its connections) again and repaints. */
  public void redrawEntity(GraphicalEntity ge) {
    ge.computeGraphicalData(_dc);
    if (ge instanceof GraphicalNode) {
      // The node's connections are recomputed too, because their ends follow the node's new shape.
      Vector v = ((GraphicalNode) ge).getAllVisibleCons(_gcm.getId());
      for (int i = 0; i < v.size(); i++) ((GraphicalEntity) v.elementAt(i)).computeGraphicalData(_dc);
    }
    repaint();
  }

  public void repaintEntity(GraphicalEntity ge) {
    repaint();
  }

  public void addMyKeyListener(KeyListener kl) {
    _vKeyListeners.addElement(kl);
  }

  public void removeMyKeyListener(KeyListener kl) {
    _vKeyListeners.removeElement(kl);
  }

  public boolean isInTextEditMode() {
    return _teh != null;
  }

  public TextEditHandler getTextEditHandler() {
    return _teh;
  }

  public CoreWnd getContainingCoreWnd() {
    Window w = SwingUtilities.getWindowAncestor(this);
    return w instanceof CoreWnd ? (CoreWnd) w : null;
  }

  public void startTextEdit(GraphicalNode gn) {
    endTextEdit();
    _teh = new TextEditHandler(gn, this);
    requestFocusInWindow();
    firePropertyChange("selection", null, _vSelected);
  }

  public void endTextEdit() {
    if (_teh == null) return;
    TextEditHandler teh = _teh;
    // Cleared before cleanup so that isInTextEditMode is already false and key() drops keys while
    // the handler is torn down.
    _teh = null;
    removeMouseListener(teh);
    removeMouseMotionListener(teh);
    removeMyKeyListener(teh);
    GraphicalNode gn = teh._ge;
    teh.cleanup();
    if (gn != null) redrawEntity(gn);
    firePropertyChange("selection", null, _vSelected);
  }

  /** A new, empty concept at a map point, selected and being edited. */
  public void addConcept(Point p) {
    Concept c = new Concept("");
    GraphicalConcept gc = new GraphicalConcept(c);
    // A node-level sheet that inherits the map's sheet, so later resizes write into this node
    // only.
    StyleSheet ss = new StyleSheet();
    ss.setParent(_gcm.getStyleSheet());
    gc.setStyleSheet(ss);
    try {
      _gcm.getConceptMapRef().addEntity(c);
      c.addGraphicalRepRef(_gcm, gc);
      gc.setX(p.x);
      gc.setY(p.y);
    } catch (Exception e) {
      e.printStackTrace();
      return;
    }
    redrawEntity(gc);
    _vSelected.removeAllElements();
    _vSelected.addElement(gc);
    startTextEdit(gc);
  }

  private void updateSize() {
    Rectangle2D r = _gcm.getEditBounds2D(_dc);
    // Only the far edges count, so the area starts at 0,0: bounds reaching x 800 and y 600 at
    // scale 1.5 ask for 1200 by 900 pixels.
    setPreferredSize(new Dimension((int) (r.getMaxX() * _dScale), (int) (r.getMaxY() * _dScale)));
    revalidate();
    repaint();
  }

  private void key(KeyEvent e, int iKind) {
    if (_teh == null) return;
    // Esc ends editing on the press alone; its typed and released events then find no handler and
    // are dropped.
    if (iKind == 0 && e.getKeyCode() == KeyEvent.VK_ESCAPE) {
      endTextEdit();
      return;
    }
    // A press of one of these four Ctrl shortcuts goes to the handler and is not passed on to the
    // listeners.
    if (iKind == 0 && e.isControlDown()) {
      switch (e.getKeyCode()) {
        case KeyEvent.VK_Z: _teh.undo(); return;
        case KeyEvent.VK_Y: _teh.redo(); return;
        case KeyEvent.VK_C: _teh.copySelection(); return;
        case KeyEvent.VK_V: _teh.paste(); return;
        default: break;
      }
    }
    // Loops over a copy, so a listener that adds or removes listeners does not disturb the loop.
    Object[] kls = _vKeyListeners.toArray();
    for (int i = 0; i < kls.length; i++) {
      if (iKind == 0) ((KeyListener) kls[i]).keyPressed(e);
      else if (iKind == 1) ((KeyListener) kls[i]).keyTyped(e);
      else ((KeyListener) kls[i]).keyReleased(e);
    }
  }

  /** The topmost visible entity at a map point, or null. */
  private GraphicalEntity entityAt(Point p) {
    Vector v = _gcm.getDrawOrderListOfGEs(_dc);
    // Scans from the end of the draw order, so the entity drawn last, on top, wins.
    for (int i = v.size() - 1; i >= 0; i--) {
      GraphicalEntity ge = (GraphicalEntity) v.elementAt(i);
      if (ge.isVisible() && ge.isPtInSelectableArea(_dc, p.x, p.y)) return ge;
    }
    return null;
  }

  private void pressed(MouseEvent e) {
    requestFocusInWindow();
    Point p = ComponentToMap(e.getPoint());
    if (_teh != null) {
      // A press inside the node being edited stays with the handler; a press anywhere else ends
      // the edit and is then handled as a normal press.
      if (_teh._ge != null && _teh._ge.isPtInSelectableArea(_dc, p.x, p.y)) return;
      endTextEdit();
    }
    for (int i = 0; i < _vSelected.size(); i++) {
      Object o = _vSelected.elementAt(i);
      // Only nodes that are already selected offer control point 4, so resizing a node needs an
      // earlier click that selects it.
      if (o instanceof GraphicalNode && ((GraphicalNode) o).isPtSelectingCtrlPoint(_dc, p.x, p.y) == 4) {
        _gnResizing = (GraphicalNode) o;
        return;
      }
    }
    Vector v = _gcm.getDrawOrderListOfGEs(_dc);
    for (int i = v.size() - 1; i >= 0; i--) {
      // Expand buttons are checked before selection, so toggling one leaves the selection
      // unchanged; the whole map is then recomputed.
      if (v.elementAt(i) instanceof GraphicalNode && ((GraphicalNode) v.elementAt(i)).isPtInBigNodeExpandShrinkBtn(_dc, p.x, p.y)) {
        GraphicalNode gn = (GraphicalNode) v.elementAt(i);
        gn.setExpandedStatus(!gn.isExpanded());
        gn.setModified();
        _gcm.computeGraphicalData(_dc);
        updateSize();
        return;
      }
    }
    GraphicalEntity ge = entityAt(p);
    // A press on the empty map clears the selection, and a multi-select press toggles the entity.
    // A press on an unselected entity makes it the only selected one, while a press on a selected
    // entity keeps the group so it all drags together.
    if (ge == null) {
      _vSelected.removeAllElements();
    } else if (SysUtils.isMultiSelect(e)) {
      if (!_vSelected.removeElement(ge)) _vSelected.addElement(ge);
    } else if (!_vSelected.contains(ge)) {
      _vSelected.removeAllElements();
      _vSelected.addElement(ge);
    }
    // Only a press on a node can start a move; a press on a connection or on empty space gives no
    // drag.
    _ptDrag = ge instanceof GraphicalNode ? p : null;
    repaint();
  }

  private void dragged(MouseEvent e) {
    Point p = ComponentToMap(e.getPoint());
    if (_gnResizing != null) {
      GraphicalNode gn = _gnResizing;
      String prefix = (gn instanceof GraphicalConcept ? GraphicalConcept.getEntityStyleType()
          : nlk.base.GraphicalLinkingPhrase.getEntityStyleType()) + ".";
      StyleSheet ss = gn.getStyleSheet();
      if (ss == null) {
        ss = new StyleSheet();
        ss.setParent(_gcm.getStyleSheet());
        gn.setStyleSheet(ss);
      }
      // The size is twice the pointer's distance from the node's X and Y, and at least 10: with X
      // at 100, a pointer at 160 gives a width of 120, and a pointer at 90 gives 10.
      ss.put(prefix + "width", Integer.valueOf(Math.max(10, 2 * (p.x - gn.getX()))));
      ss.put(prefix + "height", Integer.valueOf(Math.max(10, 2 * (p.y - gn.getY()))));
      redrawEntity(gn);
      _bMoved = true;
      return;
    }
    if (_ptDrag == null || _teh != null) return;
    int dx = p.x - _ptDrag.x, dy = p.y - _ptDrag.y;
    for (int i = 0; i < _vSelected.size(); i++) {
      Object o = _vSelected.elementAt(i);
      if (o instanceof GraphicalNode) {
        GraphicalNode gn = (GraphicalNode) o;
        // Shrinks the step so no selected node goes past 0: nodes at X 5 and 40 dragged by -20
        // both move by -5.
        dx = Math.max(dx, -gn.getX());
        dy = Math.max(dy, -gn.getY());
      }
    }
    for (int i = 0; i < _vSelected.size(); i++) {
      Object o = _vSelected.elementAt(i);
      if (!(o instanceof GraphicalNode)) continue;
      GraphicalNode gn = (GraphicalNode) o;
      gn.moveBy(_dc, dx, dy);
      Vector v = gn.getAllVisibleCons(_gcm.getId());
      for (int j = 0; j < v.size(); j++) ((GraphicalConnection) v.elementAt(j)).computeGraphicalData(_dc);
    }
    // Advanced by the step actually applied rather than to the pointer, so after a clamp the
    // pointer must come back before the nodes move again.
    _ptDrag = new Point(_ptDrag.x + dx, _ptDrag.y + dy);
    _bMoved = true;
    repaint();
  }

  protected void paintComponent(Graphics g) {
    // Works on a copy of the Graphics, disposed at the end, so the scale and hints do not leak
    // into other painting.
    Graphics2D g2 = (Graphics2D) g.create();
    Color bk = (Color) _dc.get(GraphicalConceptMap.MAP_SS_PREFIX + "background.color", _gcm.getStyleSheet());
    g2.setColor(bk instanceof nlk.base.ExtColor && ((nlk.base.ExtColor) bk).isTransparent() ? Color.white : bk);
    g2.fillRect(0, 0, getWidth(), getHeight());
    if (_bAntiAlias) {
      g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    }
    // Scaling after the fill keeps the fill in pixels over the whole component, and the map is
    // then drawn in map units.
    g2.scale(_dScale, _dScale);
    _dc.graphics = g2;
    _dc.dScaleFactor = _dScale;
    _gcm.drawEntity(_dc);
    for (int i = 0; i < _vSelected.size(); i++)
      if (_vSelected.elementAt(i) instanceof GraphicalNode && _teh == null)
        ((GraphicalNode) _vSelected.elementAt(i)).drawResizeNobs(_dc);
    g2.dispose();
  }
}
