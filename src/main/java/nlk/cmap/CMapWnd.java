package nlk.cmap;

import core.base.Core;
import core.base.CoreWnd;
import core.event.WndEvt;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.filechooser.FileNameExtensionFilter;

import nlk.base.ConceptMap;
import nlk.base.GraphicalConceptMap;
import nlk.base.ResourceInfo;
import nlk.event.cmap.CMapSaveMapPreEvt;
import nlk.util.CMapComponent;
import nlk.util.CMapComponentWndInterface;
import nlk.util.ComponentToImageFile;
import nlk.util.SimpleCMapComp;
import nlk.xml.CXLExporter;
import nlk.xml.CXLImporter;

/**
 * The window a concept map is shown and edited in: one CMapComponent in a scroll pane, and a File
 * menu to open a CXL file, save the map as CXL and export it as a PNG image. Modules add their
 * menus to the window type "CMapWnd".
 */
public class CMapWnd extends CoreWnd implements CMapComponentWndInterface {

  private final JScrollPane _scroll = new JScrollPane();
  private CMapComponent _cmc = null;
  private ConceptMap _cm = null;
  private File _file = null;

  public CMapWnd(Core core) {
    super(core);
    JMenu file = new JMenu("File");
    file.setName("File");
    file.setMnemonic(KeyEvent.VK_F);
    file.add(item("Open...", KeyEvent.VK_O, 0));
    file.add(item("Save As CXL...", KeyEvent.VK_S, 1));
    file.add(item("Export As Image...", KeyEvent.VK_E, 2));
    getJMenuBar().add(file);
    _scroll.setPreferredSize(new java.awt.Dimension(800, 560));
    getContentPane().add(_scroll);
    setConceptMap(new ConceptMap());
  }

  public static String getStaticWndType() {
    return "CMapWnd";
  }

  public String getContainerType() {
    return getStaticWndType();
  }

  public CMapComponent getCMapComponentInFocus() {
    return _cmc;
  }

  public JFrame getDialogParentFrame() {
    return this;
  }

  public ConceptMap getConceptMap() {
    return _cm;
  }

  /**
   * Shows the map, through its selected graphical representation (made if it has none), and
   * posts a WndEvt to the handlers of "CMapWnd" windows.
   */
  public void setConceptMap(ConceptMap cm) {
    setConceptMap(cm, null);
  }

  /** The CXL file the map shown was read from, or null. */
  public File getFile() {
    return _file;
  }

  /** Shows the map a CXL file holds. */
  public void openFile(File f) throws IOException {
    ConceptMap cm;
    try (InputStream is = new FileInputStream(f)) {
      cm = CXLImporter.getDecodedMap(is);
    }
    if (cm == null) throw new IOException(f + " holds no CXL map");
    setConceptMap(cm, f);
  }

  private void setConceptMap(ConceptMap cm, File f) {
    if (_cmc != null) _cmc.endTextEdit();
    if (cm.getSelectedGraphicalRepRef() == null) new GraphicalConceptMap(cm);
    _cm = cm;
    _file = f;
    _cmc = new CMapComponent((GraphicalConceptMap) cm.getSelectedGraphicalRepRef());
    _scroll.setViewportView(_cmc);
    ResourceInfo ri = cm.getResourceInfoRef();
    setTitle(ri != null && ri.getResourceName() != null ? ri.getResourceName() : f != null ? f.getName() : "Untitled");
    _core.postWndEvt(this, new WndEvt(this));
  }

  /**
   * Writes the map, as it now is, to a CXL file, after posting CMapSaveMapPreEvt: called off the
   * Swing thread, the modules that check a map before it is saved (the spell checker) run first.
   */
  public void saveFile(File f) throws Exception {
    prepareSave();
    CXLExporter.writeEncodedMap(_cm, f.getPath());
  }

  /**
   * Ends the text edit and posts CMapSaveMapPreEvt, before the map is saved; called off the Swing
   * thread.
   */
  public void prepareSave() throws Exception {
    _cmc.endTextEdit();
    CMapSaveMapPreEvt evt = new CMapSaveMapPreEvt();
    evt._cmapComp = _cmc;
    _core.postModuleEvt(evt);
  }

  /** Writes the map, with its header and footer, as a PNG image. */
  public void exportImage(File f) throws Exception {
    _cmc.endTextEdit();
    SimpleCMapComp.exportMapToImageFile(_cm, f.getPath(), ComponentToImageFile.PNG, 1.0, true);
  }

  private JMenuItem item(String label, int key, final int iAction) {
    JMenuItem mi = new JMenuItem(new AbstractAction(label) {
      public void actionPerformed(ActionEvent e) {
        chooseAndRun(iAction);
      }
    });
    mi.setAccelerator(KeyStroke.getKeyStroke(key, java.awt.Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
    return mi;
  }

  /** Asks for a file, then opens (0), saves (1) or exports (2). */
  private void chooseAndRun(int iAction) {
    JFileChooser fc = new JFileChooser();
    fc.setFileFilter(iAction == 2 ? new FileNameExtensionFilter("PNG image", "png")
        : new FileNameExtensionFilter("CXL concept map", "cxl"));
    if ((iAction == 0 ? fc.showOpenDialog(this) : fc.showSaveDialog(this)) != JFileChooser.APPROVE_OPTION) return;
    File f = fc.getSelectedFile();
    String ext = iAction == 2 ? ".png" : ".cxl";
    if (iAction != 0 && !f.getName().toLowerCase().endsWith(ext)) f = new File(f.getPath() + ext);
    if (iAction == 1) {
      final File file = f;
      new Thread("CMapWnd-Save") {
        public void run() {
          runAction(1, file);
        }
      }.start();
    } else runAction(iAction, f);
  }

  private void runAction(int iAction, File f) {
    try {
      if (iAction == 0) openFile(f);
      else if (iAction == 1) saveFile(f);
      else exportImage(f);
    } catch (Exception e) {
      _core.printStackTrace(e);
      JOptionPane.showMessageDialog(this, e.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
    }
  }

  private static final long serialVersionUID = 1L;
}
