/*
 * Shows a discussion thread's messages as a tree in a DTWnd and keeps it current. The constructor
 * builds the tree, reads the messages and starts the timer. getNewMessages fetches on the calling
 * thread and rebuilds the tree on the Swing thread, keeping the selection. Selecting a message
 * marks it in the shared ReadMessagesList, shows it in the window and enables Reply, and the
 * renderer reads the same list to choose bold. destroy must be called when the panel goes away, to
 * stop the timer and save the settings.
 */
package nlk.dtclient.gui.panels;

import core.base.Core;
import core.base.Module;
import core.util.CoreOptionPane;
import core.util.I18N;
import core.util.ProgressReporter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;
import java.util.Hashtable;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import nlk.base.ResourceInfo;
import nlk.dtclient.HumanReadableErrorMessage;
import nlk.dtclient.ReadMessagesList;
import nlk.dtclient.UserIdPassword;
import nlk.dtclient.gui.windows.ComposeMessageWnd;
import nlk.dtclient.gui.windows.DTWnd;
import nlk.dtservice.DiscussionThread;
import nlk.dtservice.data.message.DTMessage;
import nlk.dtservice.data.message.Filter;
import nlk.exception.dt.DTXcp;
import nlk.util.CMapSettings;

/**
 * The messages of a discussion thread as a tree, each answer below the message it answers, those
 * not read yet in bold. Choosing one shows it in the window's message panel and enables Reply.
 * The thread is read again on request, and every update time when that is not 0.
 */
public class DTPanel extends JPanel {

  /**
   * One bundle shared by all panels, loaded by the first one built.
   */
  private static I18N _i18N = null;

  private final String _title;
  private final DiscussionThread _dt;
  private final ResourceInfo _info;
  private final DTWnd _dtWnd;
  private final ReadMessagesList _readMessages;
  private final DefaultMutableTreeNode _root;
  private final DefaultTreeModel _model;
  private final JTree _tree;
  private Timer _timer = null;

  public DTPanel(String title, DiscussionThread dt, ResourceInfo info, DTWnd dtWnd, ProgressReporter progress,
                 long updateTime, ReadMessagesList readMessages, Module module) {
    super(new BorderLayout());
    if (_i18N == null) _i18N = new I18N("nlk.dtclient.encodings.DTClientWnd");
    _title = title;
    _dt = dt;
    _info = info;
    _dtWnd = dtWnd;
    _readMessages = readMessages;
    _root = new DefaultMutableTreeNode(info.getResourceName());
    _model = new DefaultTreeModel(_root);
    _tree = new JTree(_model);
    _tree.setCellRenderer(new MessageRenderer());
    _tree.addTreeSelectionListener(new TreeSelectionListener() {
      public void valueChanged(TreeSelectionEvent e) {
        DTMessage msg = getSelectedMessage();
        if (msg != null) {
          // Marking the message read before the repaint turns its row plain at once; a selection
          // with no message, such as the root, clears the view.
          _readMessages.setRead(msg.getHeader().getMsgId());
          _dtWnd.setMessage(msg);
          _tree.repaint();
        }
        else {
          _dtWnd.setMessage("");
        }
        _dtWnd.setEnabledReply(msg != null);
      }
    });
    add(new JScrollPane(_tree), BorderLayout.CENTER);
    // Reply starts disabled, and only a message selection enables it.
    _dtWnd.setEnabledReply(false);
    if (progress != null) {
      progress.updateUpperMessage(_i18N.getString("progressReadingDT", new String[] {info.getResourceName()}));
    }
    // The first read shows its errors; nothing is selected yet, so no message is selected
    // afterwards.
    getNewMessages(null, true);
    changeUpdateTime(updateTime);
  }

  public String getWindowTitle() {
    return _title;
  }

  public DiscussionThread getDT() {
    return _dt;
  }

  public ResourceInfo getResourceInfo() {
    return _info;
  }

  /**
   * Reads the thread again and shows its messages; then selects the message msgId, or, when that
   * is null, the one selected before. A failure is told to the user when showErrors is true.
   */
  public void getNewMessages(Object msgId, boolean showErrors) {
    final DTMessage[] messages;
    try {
      messages = _dt.getMessages(new Filter(null, 0L));
    }
    catch (DTXcp xcp) {
      if (showErrors) {
        CoreOptionPane.showMessage(_dtWnd, _i18N.getString("updateErrorTitle"),
                                   _i18N.getString("updateErrorText", new String[] {_info.getResourceName(),
                                     HumanReadableErrorMessage.getHumanReadableMessage(xcp)}),
                                   JOptionPane.WARNING_MESSAGE);
      }
      // On failure the tree keeps the messages it showed before.
      return;
    }
    DTMessage selected = getSelectedMessage();
    // A given msgId wins; otherwise the current selection's id is kept so a refresh does not lose
    // the user's place. If that message is gone, nothing ends up selected.
    final Object select = msgId != null ? msgId : selected == null ? null : selected.getHeader().getMsgId();
    Runnable show = new Runnable() {
      public void run() {
        show(messages, select);
      }
    };
    // show changes Swing components, so it runs directly on the Swing thread and is otherwise
    // waited for, which means the tree is rebuilt when this returns.
    try {
      if (SwingUtilities.isEventDispatchThread()) show.run();
      else SwingUtilities.invokeAndWait(show);
    }
    catch (Exception xcp) {
      xcp.printStackTrace();
    }
  }

  /** Opens a compose window for a new message. */
  public void composeNewMessage() throws Exception {
    compose(null);
  }

  /** Opens a compose window for an answer to the message selected. */
  public void composeReplyMessage() throws Exception {
    // With no message selected, nothing opens.
    if (getSelectedMessage() != null) compose(getSelectedMessage());
  }

  /** Reads the thread again every updateTime milliseconds, or, for 0, only on request. */
  public void changeUpdateTime(long updateTime) {
    // The old timer is always stopped first, so each call replaces the timer rather than adding
    // one; a time of 0 or less leaves no timer.
    if (_timer != null) _timer.stop();
    _timer = null;
    if (updateTime <= 0) return;
    // Timer takes an int delay, so larger values are capped at Integer.MAX_VALUE; for example,
    // 300000 stays 300000.
    _timer = new Timer((int) Math.min(updateTime, Integer.MAX_VALUE), new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Each tick reads on a new thread so the Swing thread never waits for the server; errors
        // from these reads are not shown.
        new Thread("DT update " + _info.getResourceName()) {
          public void run() {
            getNewMessages(null, false);
          }
        }.start();
      }
    });
    _timer.start();
  }

  /** Stops the updates and keeps the messages read in the settings. */
  public void destroy() {
    // Saving the settings also stores the read-message list that DTClientMod keeps in them.
    changeUpdateTime(0L);
    try {
      ((CMapSettings) _dtWnd.getCoreRef().getAppSettings()).save();
    }
    catch (IOException xcp) {
      xcp.printStackTrace();
    }
  }

  private DTMessage getSelectedMessage() {
    TreePath path = _tree.getSelectionPath();
    // The root's user object is the thread name, not a DTMessage, so selecting the root gives
    // null.
    Object selected = path == null ? null : ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
    return selected instanceof DTMessage ? (DTMessage) selected : null;
  }

  /** The compose window, anonymous when the user has given no account yet. */
  private void compose(DTMessage replyTo) throws Exception {
    Core core = _dtWnd.getCoreRef();
    Object account = core.getAppSettings().get(UserIdPassword.SETTINGS_KEY);
    // The window is anonymous when no UserIdPassword is stored or its user id is blank.
    boolean anonymous = !(account instanceof UserIdPassword) || ((UserIdPassword) account).getUserId().trim().length() == 0;
    ComposeMessageWnd wnd = (ComposeMessageWnd) core.createWnd(ComposeMessageWnd.getStaticWndType());
    wnd.initialize(_dtWnd, this, replyTo, _dt.getProperties(), anonymous, replyTo == null);
    wnd.showWnd();
  }

  /** Shows the messages, each below the one it answers, and selects the message select. */
  private void show(DTMessage[] messages, Object select) {
    // The tree is rebuilt from scratch on each read.
    _root.removeAllChildren();
    Hashtable nodes = new Hashtable();
    TreePath selectPath = null;
    for (int i = 0; i < messages.length; i++) {
      DefaultMutableTreeNode node = new DefaultMutableTreeNode(messages[i]);
      String parentId = messages[i].getHeader().getParentId();
      // A message goes under its parent only when the parent came earlier in the array; otherwise
      // it goes at the root. For example, [A, B answering A, C answering D] puts B under A and C
      // at the root.
      DefaultMutableTreeNode parent = parentId == null ? null : (DefaultMutableTreeNode) nodes.get(parentId);
      (parent != null ? parent : _root).add(node);
      nodes.put(messages[i].getHeader().getMsgId(), node);
    }
    _model.reload();
    // getRowCount grows as rows expand, so this loop opens every level.
    for (int i = 0; i < _tree.getRowCount(); i++) _tree.expandRow(i);
    DefaultMutableTreeNode selected = select == null ? null : (DefaultMutableTreeNode) nodes.get(select);
    if (selected != null) selectPath = new TreePath(selected.getPath());
    // A null path clears the selection, which tells the window to clear when something was
    // selected.
    _tree.setSelectionPath(selectPath);
  }

  /** A message's subject, sender and time; bold while it is not read. */
  private class MessageRenderer extends DefaultTreeCellRenderer {

    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
                                                  boolean leaf, int row, boolean hasFocus) {
      super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
      Object o = ((DefaultMutableTreeNode) value).getUserObject();
      if (o instanceof DTMessage) {
        DTMessage msg = (DTMessage) o;
        // messageLine is filled with the subject, the sender's name and a short date and time.
        setText(_i18N.getString("messageLine", new String[] {msg.getHeader().getSubject(),
          msg.getHeader().getUser().getName(),
          DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(new Date(msg.getHeader().getTime()))}));
        boolean read = _readMessages.isRead(msg.getHeader().getMsgId());
        // The font is set on every call because one renderer draws every row.
        setFont(tree.getFont().deriveFont(read ? Font.PLAIN : Font.BOLD));
      }
      else {
        setFont(tree.getFont());
      }
      return this;
    }

    private static final long serialVersionUID = 1L;
  }

  private static final long serialVersionUID = 1L;
}
