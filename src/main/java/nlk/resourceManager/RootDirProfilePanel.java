package nlk.resourceManager;

import core.base.CoreDialog;
import core.base.Module;
import core.event.ModuleEvt;
import core.util.CoreOptionPane;
import core.util.I18N;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import nlk.profile.ProfilePanel;
import nlk.util.CMapSettings;

/**
 * Asks for the root folder of My Cmaps, the user's own folders: a path, typed or chosen. A folder
 * that is missing is made; one that is no folder, or cannot be written, is refused with the invalid
 * text.
 */
public class RootDirProfilePanel extends JPanel {

  private final Module _module;
  private final CMapSettings _settings;
  private final String _invalidText;
  private final I18N _i18N = new I18N("nlk.resourceManager.encodings.RootDirProfilePanel");
  private final JTextField _rootDirFld = new JTextField(30);

  public RootDirProfilePanel(Module module, CMapSettings settings, String invalidText) {
    super(new BorderLayout(5, 5));
    _module = module;
    _settings = settings;
    _invalidText = invalidText;
    setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    JButton browseBtn = new JButton(_i18N.getString("browse"));
    browseBtn.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        JFileChooser fc = new JFileChooser(getRootDir());
        fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        fc.setDialogTitle(_i18N.getString("chooseTitle"));
        if (fc.showOpenDialog(RootDirProfilePanel.this) == JFileChooser.APPROVE_OPTION) {
          _rootDirFld.setText(fc.getSelectedFile().getPath());
        }
      }
    });
    add(new JLabel(_i18N.getString("explainText")), BorderLayout.NORTH);
    add(new JLabel(_i18N.getString("rootFolder")), BorderLayout.WEST);
    add(_rootDirFld, BorderLayout.CENTER);
    add(browseBtn, BorderLayout.EAST);
  }

  /** True when the path names a folder that can be written. */
  public static boolean isRootDirValid(String path) {
    return path != null && path.length() > 0 && new File(path).isDirectory() && new File(path).canWrite();
  }

  /** Shows the root folder the settings name, else My Cmaps in the user's home folder. */
  public void initializeValues(CoreDialog parentDlg) {
    String rootDir = (String) _settings.get(ResourceManagerMod.ROOT_FOLDER_KEY);
    if (rootDir == null) rootDir = new File(System.getProperty("user.home"), "My Cmaps").getPath();
    _rootDirFld.setText(rootDir);
  }

  public String getRootDir() {
    return _rootDirFld.getText().trim();
  }

  /**
   * Takes the root folder into the settings, and writes them when saveSettings is true; a path
   * that gives no folder that can be written is refused (VetoCloseException).
   */
  public ModuleEvt okSelected(CoreDialog parentDlg, boolean saveSettings) throws Exception {
    File rootDir = new File(getRootDir()).getAbsoluteFile();
    if (getRootDir().length() > 0) rootDir.mkdirs();
    if (getRootDir().length() == 0 || !isRootDirValid(rootDir.getPath())) {
      CoreOptionPane.showMessage(parentDlg, parentDlg.getTitle(), _invalidText,
                                 JOptionPane.ERROR_MESSAGE);
      throw new ProfilePanel.VetoCloseException();
    }
    _settings.put(ResourceManagerMod.ROOT_FOLDER_KEY, rootDir.getPath());
    if (saveSettings) _settings.save();
    return new ModuleEvt(_module);
  }
}
