package nlk.dtclient.gui.components;

import core.base.Core;
import core.base.CoreWnd;
import core.base.Module;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import nlk.base.MIMEType;
import nlk.base.ResourceGroup;
import nlk.base.ResourceLink;
import nlk.base.ResourceReference;
import nlk.util.FolderFetcher;
import nlk.util.IconMapper;

/**
 * The resources attached to a message, as a menu bar: a menu for each resource group (a MIME type,
 * shown by its icon, or a group name), an item for each resource, which opens it. The panel that
 * holds the bar is laid out again when the attachments change.
 */
public class AttachmentsMenuBar extends JMenuBar {

  private final Core _core;
  private final Module _module;
  private final JPanel _panel;
  /** MIMEType or group name to its ResourceGroup. */
  private final Hashtable _attachments = new Hashtable();
  /** MIMEType or group name to its menu. */
  private final Hashtable _menus = new Hashtable();

  public AttachmentsMenuBar(Core core, Module module, JPanel panel) {
    _core = core;
    _module = module;
    _panel = panel;
  }

  /** MIMEType or group name to the ResourceGroup of the resources attached. */
  public Hashtable getAttachments() {
    return _attachments;
  }

  /** Takes all attachments away. */
  public void removeAll() {
    super.removeAll();
    _attachments.clear();
    _menus.clear();
    changed();
  }

  /** Attaches the resource of the link, in the group of the key (a MIMEType or a group name). */
  public void addResourceLink(Object key, ResourceLink link) {
    ResourceGroup group = (ResourceGroup) _attachments.get(key);
    if (group == null) {
      group = new ResourceGroup();
      _attachments.put(key, group);
      JMenu menu = key instanceof MIMEType ? new JMenu() : new JMenu(key.toString());
      if (key instanceof MIMEType) {
        menu.setIcon(IconMapper.getAssociatedIcon(key));
        menu.setToolTipText(key.toString());
      }
      _menus.put(key, menu);
      add(menu);
    }
    try {
      group.addResourceLinkRef(link);
    }
    catch (Exception xcp) {
      return;   // attached already
    }
    JMenuItem item = new JMenuItem(link.getResourceName() != null ? link.getResourceName() : link.getCachedResourceName(),
                                   IconMapper.getAssociatedIcon(link.getCachedResourceMIMEType()));
    final ResourceLink opened = link;
    item.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        open(opened);
      }
    });
    ((JMenu) _menus.get(key)).add(item);
    changed();
  }

  /** Opens the resource in the window of its kind, away from the Swing thread. */
  private void open(final ResourceLink link) {
    Window window = SwingUtilities.getWindowAncestor(this);
    final CoreWnd parent = window instanceof CoreWnd ? (CoreWnd) window : null;
    new Thread("Open " + link.getCachedResourceName()) {
      public void run() {
        ResourceReference ref = link.getResourceReferenceRef();
        FolderFetcher.openResource(link.getCachedResourceName(), ref.getServerId(), ref.getProjectId(),
                                   ref.getResourceId(), parent, true, _core, _module);
      }
    }.start();
  }

  private void changed() {
    _panel.revalidate();
    _panel.repaint();
  }

  private static final long serialVersionUID = 1L;
}
