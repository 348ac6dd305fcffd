package nlk.styleSheets;

import core.base.Core;
import core.base.CoreWnd;
import core.base.MenuItemParams;
import core.base.Module;
import core.event.MenuItemChosenEvt;
import core.util.I18N;

import java.awt.Font;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.font.TextAttribute;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.text.AttributedCharacterIterator;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.SwingUtilities;

import nlk.base.DrawingContext;
import nlk.base.ExtColor;
import nlk.base.ExtIcon;
import nlk.base.ExtInsets;
import nlk.base.ExtPoint;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalLinkingPhrase;
import nlk.base.GraphicalNode;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.base.StyleSheet;
import nlk.cmap.CMapEditStylesDLG;
import nlk.cmap.CMapWnd;
import nlk.event.cmap.CMapChangedEvt;
import nlk.event.cmap.CMapModifyVectorOfEntitiesLocationEvt;
import nlk.util.CMapComponent;
import nlk.util.FolderFetcher;
import nlk.util.nodeTextHandlers.TextEditHandler;

/**
 * Changes how a map looks: the styles of the selected entities, or of the map, through the style
 * palette's panels and through the edit-styles dialog, which an item of the map window's Format
 * menu opens on the selection (on the map when nothing is selected). The module follows the map
 * component that last had the focus; a change goes into each selected entity's own style sheet,
 * or, while a node's text is edited and some of it selected, into that text alone. Another item
 * shows or hides the palette, which shows the styles the selection shares.
 */
public class StyleSheetMod implements Module {

  public static final String PALETTE_MENU_PATH = "Format/StylePalette";
  public static final String EDIT_STYLES_MENU_PATH = "Format/EditStyles";

  public static I18N _i18n;

  public Core _core = null;
  /** The window of the current map component: the parent of the module's dialogs. */
  public CoreWnd _coreWnd = null;
  public CMapComponent _currentCMap = null;
  protected StylePalette _palette = null;
  protected FolderFetcher _folderFetcher = null;

  /** Stands, in the palette's table of styles, for a style the selected entities do not share. */
  public static class UndefinedStyle {
  }

  /** The style keys (without the entity type) that the palette shows. */
  protected static final String[] PALETTE_KEYS = {"text.font.style", "text.font.size", "text.font.name",
      "text.horizontal_alignment", "text.vertical_alignment", "text.color", "insets", "background.color",
      "background.bitmap", "background.bitmap.draw_mode", "border.has.shadow", "border.shadow.color",
      "border.shape", "text.max.width", "line.color", "line.style", "line.type", "line.thickness", "direction"};

  private final PropertyChangeListener _cmapListener = new PropertyChangeListener() {
    public void propertyChange(PropertyChangeEvent e) {
      if ("map".equals(e.getPropertyName())) postCMapChanged(null, (CMapComponent) e.getSource());
      updatePalette();
    }
  };

  /* Interface Module */

  public void initialize(Core core) throws Exception {
    _core = core;
    _i18n = new I18N("nlk.styleSheets.encodings.StyleSheetMod");
  }

  public void registerDSTypes() throws Exception {
  }

  public void registerPopupTypes() throws Exception {
  }

  public void addMenus() throws Exception {
    _core.addWndMenuItem(this, CMapWnd.getStaticWndType(), PALETTE_MENU_PATH,
        new MenuItemParams(_i18n.getString("paletteMenuText"), 100, KeyEvent.VK_P));
    _core.addWndMenuItem(this, CMapWnd.getStaticWndType(), EDIT_STYLES_MENU_PATH,
        new MenuItemParams(_i18n.getString("editStylesMenuText"), 200, KeyEvent.VK_E));
  }

  public void addEvtHandlers() throws Exception {
    _core.registerForWndMenuItemEvt(this, CMapWnd.getStaticWndType(), PALETTE_MENU_PATH, new MenuItemChosenEvt(), this, "handlePaletteMenuEvt", 8);
    _core.registerForWndMenuItemEvt(this, CMapWnd.getStaticWndType(), EDIT_STYLES_MENU_PATH, new MenuItemChosenEvt(), this, "handleEditStylesMenuEvt", 8);
    _core.registerForModuleEvt(this, new CMapModifyVectorOfEntitiesLocationEvt(), this, "handleModifyLocationsEvt", 8);
  }

  public void addDSInstances() throws Exception {
  }

  public void getFromCore() throws Exception {
  }

  public void initCompleted() {
    // The palette follows the map component the user last worked in.
    KeyboardFocusManager.getCurrentKeyboardFocusManager().addPropertyChangeListener("permanentFocusOwner",
        new PropertyChangeListener() {
          public void propertyChange(PropertyChangeEvent e) {
            if (e.getNewValue() instanceof CMapComponent) setCurrentCMapComponent((CMapComponent) e.getNewValue());
          }
        });
  }

  public String getName() {
    return "StyleSheetMod";
  }

  public String getVersion() {
    return "1.0";
  }

  public String getDescription() {
    return "Style palette and style sheets of concept maps";
  }

  public String getAuthorAddress() {
    return "stylesheets@mail.example";
  }

  public boolean okToTerminate() {
    return true;
  }

  public void preliminaryCleanup() throws Exception {
  }

  public void finalCleanup() {
  }

  /* The map component worked on */

  public CMapComponent getCurrentCMapComponent() {
    return _currentCMap;
  }

  /** Makes cmc the component the palette shows and changes, and follows its selection. */
  public void setCurrentCMapComponent(CMapComponent cmc) {
    if (cmc == _currentCMap) return;
    if (_currentCMap != null) _currentCMap.removePropertyChangeListener(_cmapListener);
    _currentCMap = cmc;
    if (cmc != null) {
      cmc.addPropertyChangeListener(_cmapListener);
      CoreWnd wnd = cmc.getContainingCoreWnd();
      if (wnd != null) _coreWnd = wnd;
    }
    updatePalette();
  }

  public FolderFetcher getFolderFetcher() {
    if (_folderFetcher == null) _folderFetcher = new FolderFetcher(_core, this);
    return _folderFetcher;
  }

  /** The image a resource holds (an ExtIcon), read from its server; null if it cannot be read. */
  public Icon getImage(ResourceInfo ri) {
    try (InputStream is = getFolderFetcher().getResourceReader(ri.getCachedServerId(), ri.getCachedProjectId(), ri.getResourceId()).getInputStream()) {
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      byte[] buf = new byte[8192];
      for (int n; (n = is.read(buf)) > 0; ) bos.write(buf, 0, n);
      return new ExtIcon(bos.toByteArray());
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  /* Menu items */

  public void handlePaletteMenuEvt(MenuItemChosenEvt evt) {
    setCurrentCMapComponent(((CMapWnd) evt.menuContainer).getCMapComponentInFocus());
    if (_palette == null) {
      _palette = new StylePalette(this);
      _palette.pack();
      Rectangle r = ((CMapWnd) evt.menuContainer).getBounds();
      _palette.setLocation(Math.max(0, r.x + r.width - _palette.getWidth()), r.y + 40);
    }
    _palette.setVisible(!_palette.isVisible());
    updatePalette();
  }

  public void handleEditStylesMenuEvt(MenuItemChosenEvt evt) {
    setCurrentCMapComponent(((CMapWnd) evt.menuContainer).getCMapComponentInFocus());
    editStyles();
  }

  /**
   * Opens the edit-styles dialog on the selected entities, or on the map when none is selected;
   * on Ok, writes each style changed there into their own style sheets.
   */
  public void editStyles() {
    CMapComponent cmc = _currentCMap;
    Vector v = new Vector(11);
    for (Enumeration e = cmc.getSelectedGraphicalEntitys(); e.hasMoreElements(); ) {
      Object ge = e.nextElement();
      if (getStyleType((GraphicalEntity) ge) != null) v.addElement(ge);
    }
    if (v.isEmpty()) v.addElement(cmc.getGraphicalConceptMapRef());
    CMapEditStylesDLG dlg = new CMapEditStylesDLG(_coreWnd, _i18n.getString("editStylesTitle"), true);
    dlg.setGraphicalEntities(v);
    Object[] before = (Object[]) dlg._values.clone();
    dlg.centerOnCoreWnd();
    dlg.setVisible(true);
    if (!dlg.bOk) return;
    StyleSheet defaults = cmc.getGraphicalConceptMapRef().getStyleSheet();
    for (int i = 0; i < dlg._keys.length; i++) {
      Object value = dlg._values[i];
      if (value == null ? before[i] == null : value.equals(before[i])) continue;
      // The dialog edits numbers as Integer and colours as Color; a style keeps its own type.
      Object dflt = defaults.get(dlg._keys[i]);
      if (value instanceof Number && dflt instanceof Float) value = Float.valueOf(((Number) value).floatValue());
      else if (value instanceof Number && dflt instanceof Boolean) value = Boolean.valueOf(((Number) value).intValue() != 0);
      else if (value instanceof Number && dflt instanceof ExtInsets) {
        int n = ((Number) value).intValue();
        value = new ExtInsets(n, n, n, n);
      } else if (value instanceof java.awt.Color && !(value instanceof ExtColor)) value = new ExtColor((java.awt.Color) value);
      for (int j = 0; j < v.size(); j++) {
        GraphicalEntity ge = (GraphicalEntity) v.elementAt(j);
        if (dlg._keys[i].startsWith(getStyleType(ge) + ".")) getOwnStyleSheet(ge, cmc).put(dlg._keys[i], value);
      }
    }
    redraw(cmc, v);
  }

  /* Changing styles */

  /** The style type (the prefix of its style keys) of an entity, null for one without styles here. */
  public static String getStyleType(GraphicalEntity ge) {
    if (ge instanceof GraphicalConcept) return GraphicalConcept.getEntityStyleType();
    if (ge instanceof GraphicalLinkingPhrase) return GraphicalLinkingPhrase.getEntityStyleType();
    if (ge instanceof GraphicalConnection) return GraphicalConnection.getEntityStyleType();
    if (ge instanceof GraphicalConceptMap) return GraphicalConceptMap.getEntityStyleType();
    return null;
  }

  /** The entity's own style sheet, made (taking the rest from the map's) if it has none. */
  protected static StyleSheet getOwnStyleSheet(GraphicalEntity ge, CMapComponent cmc) {
    StyleSheet ss = ge.getStyleSheet();
    if (ss == null) {
      ss = new StyleSheet();
      ss.setParent(cmc.getGraphicalConceptMapRef().getStyleSheet());
      ge.setStyleSheet(ss);
    }
    return ss;
  }

  public void setSelectedEntitiesAttribute(Object shortKey, Object value) {
    setSelectedEntitiesAttribute((String) shortKey, value, new ObjectId());
  }

  /**
   * Sets the style shortKey of every selected entity that has it to value (null removes the
   * entity's own value). A font style given as a mask, 0xff10, 0xff20 or 0xff40 for bold, italic
   * or underline, with the new state in the low bits, changes that one bit. While a node's text is
   * edited with some of it selected, the font styles and the text colour go to the selected text
   * only. The changes made under one execution id belong to one user action.
   */
  public void setSelectedEntitiesAttribute(final String shortKey, final Object value, final ObjectId execId) {
    if (!SwingUtilities.isEventDispatchThread()) {
      try {
        SwingUtilities.invokeAndWait(new Runnable() {
          public void run() {
            setSelectedEntitiesAttribute(shortKey, value, execId);
          }
        });
      } catch (Exception e) {
        _core.printStackTrace(e);
      }
      return;
    }
    CMapComponent cmc = _currentCMap;
    if (cmc == null) return;
    if (cmc.isInTextEditMode() && setSelectedTextAttribute(cmc.getTextEditHandler(), shortKey, value)) {
      cmc.redrawEntity(cmc.getTextEditHandler()._ge);
      postCMapChanged(this, cmc);
      return;
    }
    DrawingContext dc = cmc.getDrawingContext();
    StyleSheet defaults = cmc.getGraphicalConceptMapRef().getStyleSheet();
    Vector v = new Vector(11);
    for (Enumeration e = cmc.getSelectedGraphicalEntitys(); e.hasMoreElements(); ) {
      GraphicalEntity ge = (GraphicalEntity) e.nextElement();
      String type = getStyleType(ge);
      if (type == null) continue;
      String key = type + "." + shortKey;
      if (defaults.get(key) == null && !Arrays.asList(ge.getStyleSheetKeys()).contains(key)) continue;
      Object newValue = value;
      if (shortKey.equals("text.font.style") && value instanceof Integer && (((Integer) value).intValue() & 0xff00) == 0xff00) {
        int iMask = ((Integer) value).intValue(), iBit = (iMask >> 4) & 7;
        int iOld = ((Integer) dc.get(key, ge.getStyleSheet())).intValue();
        newValue = Integer.valueOf((iOld & ~iBit) | (iMask & iBit));
      }
      getOwnStyleSheet(ge, cmc).put(key, newValue);
      v.addElement(ge);
    }
    redraw(cmc, v);
  }

  /**
   * Gives the selected part of the edited text a font style, size, font or colour; false (nothing
   * done) when no text is selected or the style is not one of these.
   */
  protected boolean setSelectedTextAttribute(TextEditHandler teh, String shortKey, Object value) {
    int iStart = teh.getSelectionStart(), iEnd = teh.getSelectionEnd();
    if (iStart < 0 || iEnd < 0 || iStart == iEnd || value == null) return false;
    AttributedCharacterIterator.Attribute attrib;
    Object attribValue = value;
    if (shortKey.equals("text.font.name")) attrib = TextAttribute.FAMILY;
    else if (shortKey.equals("text.font.size")) {
      attrib = TextAttribute.SIZE;
      attribValue = Float.valueOf(((Integer) value).floatValue());
    } else if (shortKey.equals("text.color")) attrib = TextAttribute.FOREGROUND;
    else if (shortKey.equals("text.font.style") && (((Integer) value).intValue() & 0xff00) == 0xff00) {
      int iMask = ((Integer) value).intValue(), iBit = (iMask >> 4) & 7;
      boolean bOn = (iMask & iBit) != 0;
      if (iBit == Font.BOLD) {
        attrib = TextAttribute.WEIGHT;
        attribValue = bOn ? TextAttribute.WEIGHT_BOLD : TextAttribute.WEIGHT_REGULAR;
      } else if (iBit == Font.ITALIC) {
        attrib = TextAttribute.POSTURE;
        attribValue = bOn ? TextAttribute.POSTURE_OBLIQUE : TextAttribute.POSTURE_REGULAR;
      } else {
        attrib = TextAttribute.UNDERLINE;
        attribValue = bOn ? TextAttribute.UNDERLINE_ON : GraphicalNode.UNDERLINE_OFF;
      }
    } else return false;
    teh._ge.localStylesAddStyleInfo(attrib, attribValue, Math.min(iStart, iEnd), Math.max(iStart, iEnd));
    return true;
  }

  /** Sets a style of the map itself (shortKey without the map's style type). */
  public void setMapAttribute(String shortKey, Object value) {
    CMapComponent cmc = _currentCMap;
    if (cmc == null) return;
    GraphicalConceptMap gcm = cmc.getGraphicalConceptMapRef();
    gcm.getStyleSheet().put(GraphicalConceptMap.getEntityStyleType() + "." + shortKey, value);
    Vector v = new Vector(1);
    v.addElement(gcm);
    redraw(cmc, v);
  }

  /** Computes and repaints the changed entities, then tells the other modules and the palette. */
  protected void redraw(CMapComponent cmc, Vector vChanged) {
    for (int i = 0; i < vChanged.size(); i++) {
      GraphicalEntity ge = (GraphicalEntity) vChanged.elementAt(i);
      ge.setModified();
      if (ge instanceof GraphicalConceptMap) cmc.repaint();
      else cmc.redrawEntity(ge);
    }
    postCMapChanged(this, cmc);
    updatePalette();
  }

  /** Moves entities where the event says: the palette's align, space evenly and stretch. */
  public void handleModifyLocationsEvt(CMapModifyVectorOfEntitiesLocationEvt evt) {
    CMapComponent cmc = evt._cmapComp != null ? evt._cmapComp : _currentCMap;
    for (int i = 0; i < evt._vEntities.size() && i < evt._vExtPointValues.size(); i++) {
      ExtPoint p = (ExtPoint) evt._vExtPointValues.elementAt(i);
      if (!(evt._vEntities.elementAt(i) instanceof GraphicalNode)) continue;
      GraphicalNode gn = (GraphicalNode) evt._vEntities.elementAt(i);
      try {
        gn.setX(Math.max(0, p.x));
        gn.setY(Math.max(0, p.y));
      } catch (Exception e) {
        _core.printStackTrace(e);
      }
    }
    for (int i = 0; i < evt._vEntities.size(); i++) cmc.redrawEntity((GraphicalEntity) evt._vEntities.elementAt(i));
    postCMapChanged(this, cmc);
  }

  /** Tells the other modules that the map on cmc changed; originator null: the user on the map. */
  protected void postCMapChanged(Module originator, CMapComponent cmc) {
    CMapChangedEvt evt = new CMapChangedEvt(originator);
    evt._cmapComp = cmc;
    try {
      _core.postModuleEvt(evt);
    } catch (Exception e) {
      _core.printStackTrace(e);
    }
  }

  /* The palette */

  /** Shows the current map's styles and those its selection shares in the palette, if shown. */
  public void updatePalette() {
    if (_palette == null || !_palette.isVisible()) return;
    CMapComponent cmc = _currentCMap;
    if (cmc == null) {
      _palette.setPanelsEnabled(false);
      return;
    }
    DrawingContext dc = cmc.getDrawingContext();
    Vector vSel = new Vector(11);
    for (Enumeration e = cmc.getSelectedGraphicalEntitys(); e.hasMoreElements(); ) {
      GraphicalEntity ge = (GraphicalEntity) e.nextElement();
      if (getStyleType(ge) != null) vSel.addElement(ge);
    }
    Hashtable ht = new Hashtable();
    for (int k = 0; k < PALETTE_KEYS.length; k++) {
      Object common = null;
      for (int i = 0; i < vSel.size(); i++) {
        GraphicalEntity ge = (GraphicalEntity) vSel.elementAt(i);
        Object o = dc.get(getStyleType(ge) + "." + PALETTE_KEYS[k], ge.getStyleSheet());
        if (o == null) continue;
        if (common == null) common = o;
        else if (!common.equals(o)) common = new UndefinedStyle();
      }
      if (common != null) ht.put(PALETTE_KEYS[k], common);
    }
    _palette.setStyleSheet(ht);
    GraphicalConceptMap gcm = cmc.getGraphicalConceptMapRef();
    String prefix = GraphicalConceptMap.getEntityStyleType() + ".";
    _palette.setMapPanel(dc.get(prefix + "background.color", gcm.getStyleSheet()), dc.get(prefix + "background.bitmap", gcm.getStyleSheet()),
        (Integer) dc.get(prefix + "background.bitmap.draw_mode", gcm.getStyleSheet()), 0, 0, 0, 0);
    _palette.setPanelsEnabled(true);
    _palette._textPanel.setEnabled(!vSel.isEmpty());
    _palette._boxPanel.setEnabled(!vSel.isEmpty());
    _palette._linePanel.setEnabled(!vSel.isEmpty());
    String what = cmc.isInTextEditMode() ? _i18n.getString("editedText")
        : vSel.isEmpty() ? _i18n.getString("noSelection") : _i18n.getString("selected", new Object[] {Integer.valueOf(vSel.size())});
    _palette.getStyleSheetPanel().setSelection(what, ht);
  }
}
