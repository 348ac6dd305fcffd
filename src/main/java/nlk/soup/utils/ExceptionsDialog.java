/*
 * Shows a list of messages as one read-only, word-wrapped, scrollable text area with a single
 * button that disposes the dialog. The constructor stores the messages and fixes the title and
 * size. The components are only built when showDlg runs, which then centers and shows the dialog.
 */
package nlk.soup.utils;

import core.base.CoreDialog;
import core.base.CoreWnd;
import core.util.I18N;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 *  Dialog for displaying a list of exception messages
 */
public class ExceptionsDialog extends CoreDialog {

    private I18N _i18n;

    /**
     * Each element is appended by its string form; an empty vector yields an empty text area.
     */
    private Vector _messages;
    
    private static final int DEFAULT_DIALOG_WIDTH = 300;
    
    private static final int DEFAULT_DIALOG_HEIGHT = 300;
    

    public ExceptionsDialog( CoreWnd parentWindow, Vector messages ) {
        super( parentWindow, true );

        _messages = messages;

        _i18n = new I18N( "nlk.soup.utils.encodings.ExceptionsDialog" );

        setTitle( _i18n.getString("dialogTitle") );

        setSize( DEFAULT_DIALOG_WIDTH, DEFAULT_DIALOG_HEIGHT );
    }


    /**
     * Builds the components before centering and showing, so the content is in place when the
     * dialog becomes visible.
     */
    public void showDlg() {
        initComponents();

        setResizable( false );

        centerOnCoreWnd();

        setVisible( true );
    }


    private void initComponents() {
        JPanel dialogPane = new JPanel( new GridBagLayout() );

        StringBuffer msgsStrBuff = new StringBuffer();
        // Messages are separated by two line separators, leaving a blank line between each pair
        // and none after the last; three messages produce two gaps.
        for ( int i = 0; i < _messages.size(); i++ ) {
            msgsStrBuff.append( _messages.elementAt(i) );

            if ( i < _messages.size() - 1 ) {
                msgsStrBuff.append( System.getProperty("line.separator") +
                                    System.getProperty("line.separator") );
            }
        }

        JTextArea messageArea = new JTextArea( msgsStrBuff.toString() );
        messageArea.setFont( SoupUtils.LARGE_FONT );
        messageArea.setLineWrap( true );
        messageArea.setWrapStyleWord( true );
        messageArea.setEditable( false );

        // Weights of 1.0 with fill BOTH let the scroll pane take all spare space, so long text
        // scrolls inside the fixed 300 by 300 dialog instead of growing it.
        dialogPane.add( new JScrollPane(messageArea), new GridBagConstraints(
            0, 0,
            1, 1,
            1.0, 1.0,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH,
            new Insets( 13, 13, 13, 13 ),
            0, 0
        ) );

        JButton okButton = new JButton( _i18n.getString("okButton") );
        okButton.setFont( SoupUtils.LARGE_FONT );
        okButton.addActionListener( new ActionListener() {
            public void actionPerformed( ActionEvent event ) {
                ExceptionsDialog.this.dispose();
            }
        } );

        // Zero vertical weight and no fill keep the button at its natural size, centered below the
        // text.
        dialogPane.add( okButton, new GridBagConstraints(
            0, 1,
            1, 1,
            1.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.NONE,
            new Insets( 0, 13, 13, 13 ),
            0, 0
        ) );

        getContentPane().add( dialogPane );
    }
}
