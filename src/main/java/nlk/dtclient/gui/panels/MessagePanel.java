/*
 * Displays one message in a read-only, word-wrapped text area below a header line and a bar of
 * attachments. setMessage(DTMessage) fills the header from the message's subject, sender name and
 * posting time. It then passes the text to show, which also empties the attachment bar, and adds
 * the message's attachment links. setMessage(String) shows plain text with a blank header and no
 * attachments.
 */
package nlk.dtclient.gui.panels;

import core.base.Core;
import core.base.Module;
import core.util.I18N;

import java.awt.BorderLayout;
import java.text.DateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import nlk.base.ResourceGroup;
import nlk.base.ResourceLink;
import nlk.dtclient.gui.components.AttachmentsMenuBar;
import nlk.dtservice.data.message.DTMessage;
import nlk.dtservice.data.message.MessageHeader;

/** Shows the message chosen in a thread: who wrote it and when, its text and its attachments. */
public class MessagePanel extends JPanel {

  private static I18N _i18N = null;

  /**
   * A single space rather than an empty string keeps the label one line high when there is no
   * header.
   */
  private final JLabel _header = new JLabel(" ");
  private final JTextArea _text = new JTextArea();
  private final AttachmentsMenuBar _attachments;

  public MessagePanel(Core core, Module module) {
    super(new BorderLayout(0, 5));
    if (_i18N == null) _i18N = new I18N("nlk.dtclient.encodings.DTClientWnd");
    _text.setEditable(false);
    _text.setLineWrap(true);
    _text.setWrapStyleWord(true);
    JPanel top = new JPanel(new BorderLayout());
    _attachments = new AttachmentsMenuBar(core, module, top);
    top.add(_header, BorderLayout.NORTH);
    top.add(_attachments, BorderLayout.SOUTH);
    add(top, BorderLayout.NORTH);
    add(new JScrollPane(_text), BorderLayout.CENTER);
  }

  public void setMessage(DTMessage msg) {
    MessageHeader header = msg.getHeader();
    _header.setText(_i18N.getString("messageHeader", new Object[] {header.getSubject(), header.getUser().getName(),
                                                                   DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT)
                                                                     .format(new Date(header.getTime()))}));
    // show empties the attachment bar, so it must run before the links are added below, or it
    // would wipe them.
    show(msg.getMessage());
    Hashtable attachments = (Hashtable) msg.getAttachments();
    // When there are no attachments (null), the loop is skipped. Otherwise each key's
    // ResourceGroup adds all of its links to the bar under that key, and the map must be a
    // Hashtable for the cast to hold.
    for (Enumeration keys = attachments == null ? null : attachments.keys(); keys != null && keys.hasMoreElements();) {
      Object key = keys.nextElement();
      for (Enumeration links = ((ResourceGroup) attachments.get(key)).getResourceLinkRefs(); links.hasMoreElements();) {
        _attachments.addResourceLink(key, (ResourceLink) links.nextElement());
      }
    }
  }

  public void setMessage(String msg) {
    _header.setText(" ");
    show(msg);
  }

  private void show(String text) {
    _attachments.removeAll();
    _text.setText(text);
    // Moves the caret to the start, so a long text is shown from its top rather than where the
    // previous one was scrolled.
    _text.setCaretPosition(0);
  }

  private static final long serialVersionUID = 1L;
}
