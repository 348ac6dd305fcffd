/*
 * Asks a question in a message dialog with either two choice buttons or one OK button, plus a
 * checkbox that the caller reads afterwards. The constructor stores the message and type and
 * presets the result to NO_BUTTON_CLICKED. showDlg builds the components, centers and shows the
 * dialog, and returns whatever button code is recorded at that point. Callers take that result and
 * then call isCheckboxSelected.
 */
package nlk.soup.utils;

import core.base.CoreDialog;
import core.base.CoreWnd;
import core.util.I18N;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextArea;

/**
 *  Class defining option dialog for different options
 */
public class SoupOptionDialog extends CoreDialog {

    private I18N _i18n;

    private String _message;

    private JCheckBox _optionCheckbox;

    /**
     * Holds YES_NO_OPTION, CONTINUE_ABORT_OPTION or OK_OPTION; any other value gets the single OK
     * button, since only the first two build two buttons.
     */
    private int _type;

    /**
     * Starts as NO_BUTTON_CLICKED, so closing the dialog without pressing the first button reports
     * the negative result.
     */
    private int _selectedButton;

    public static final int YES_NO_OPTION = 0;
    public static final int CONTINUE_ABORT_OPTION = 1;
    public static final int OK_OPTION = 2;

    /**
     * Result codes returned by showDlg; they are a separate set from the type constants even
     * though the numbers overlap.
     */
    public static final int YES_BUTTON_CLICKED = 2;
    public static final int NO_BUTTON_CLICKED = 3;


    public static final int DIALOG_WIDTH = 360;
    public static final int DIALOG_HEIGHT = 130;


    public SoupOptionDialog( CoreWnd parentWindow, String title, String message,
                             int type, boolean isModal ) {
        super( parentWindow, title, isModal );

        _message = message;
        _type = type;

        // Preset so that the second button, the OK button and any close that records nothing all
        // report this value.
        _selectedButton = NO_BUTTON_CLICKED;

        _i18n = new I18N( "nlk.soup.utils.encodings.SoupOptionDialog" );

        setSize( DIALOG_WIDTH, DIALOG_HEIGHT );
    }


    public int showDlg() {
        initComponents();

        setResizable( true );

        centerOnCoreWnd();

        setVisible( true );

        return _selectedButton;
    }


    private void initComponents() {
        JPanel dialogPane = new JPanel( new GridBagLayout() );

        // Non-opaque, so the text area takes on the panel background and reads like a label rather
        // than an input field.
        JTextArea messageArea = new JTextArea( _message );
        messageArea.setFont( SoupUtils.LARGE_FONT );
        messageArea.setOpaque( false );
        messageArea.setLineWrap( true );
        messageArea.setWrapStyleWord( true );
        messageArea.setEditable( false );

        // Spans both grid columns, so the message sits above the checkbox in column 0 and the
        // buttons in column 1.
        dialogPane.add( messageArea, new GridBagConstraints(
            0, 0,
            2, 1,
            1.0, 1.0,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH,
            new Insets( 13, 13, 13, 13 ),
            0, 0
        ) );

        if ( _type == YES_NO_OPTION || _type == CONTINUE_ABORT_OPTION ) {
            // This button is labelled Yes or Continue and is the only one that records
            // YES_BUTTON_CLICKED.
            JButton negativeButton = new JButton();
            negativeButton.setFont( SoupUtils.LARGE_FONT );
            negativeButton.addActionListener( new ActionListener() {
                public void actionPerformed( ActionEvent event ) {
                    _selectedButton = YES_BUTTON_CLICKED;

                    // First option was selected - 'Yes' or 'Continue'
                    dispose();
                }
            } );

            // Labelled No or Abort; it only disposes, leaving the preset NO_BUTTON_CLICKED as the
            // result.
            JButton affirmativeButton = new JButton();
            affirmativeButton.setFont( SoupUtils.LARGE_FONT );
            affirmativeButton.addActionListener( new ActionListener() {
                public void actionPerformed( ActionEvent event ) {
                    dispose();
                }
            } );

            if ( _type == YES_NO_OPTION ) {
                negativeButton.setText( _i18n.getString("yesButton") );
                affirmativeButton.setText( _i18n.getString("noButton") );
            }
            else {
                negativeButton.setText( _i18n.getString("continueButton") );
                affirmativeButton.setText( _i18n.getString("abortButton") );
            }

            // A BorderLayout with an 11-pixel strut in the center keeps the two buttons apart by a
            // fixed gap.
            JPanel buttonsPanel = new JPanel( new BorderLayout() );
            buttonsPanel.add( negativeButton, BorderLayout.WEST );
            buttonsPanel.add( Box.createHorizontalStrut(11), BorderLayout.CENTER );
            buttonsPanel.add( affirmativeButton, BorderLayout.EAST );

            dialogPane.add( buttonsPanel, new GridBagConstraints(
                1, 1,
                1, 1,
                1.0, 0.0,
                GridBagConstraints.EAST, GridBagConstraints.NONE,
                new Insets( 0, 13, 13, 13 ),
                0, 0
            ) );
        }
        else {
            JButton okButton = new JButton( _i18n.getString("okButton") );
            okButton.setFont( SoupUtils.LARGE_FONT );
            okButton.addActionListener( new ActionListener() {
                public void actionPerformed( ActionEvent event ) {
                    _selectedButton = NO_BUTTON_CLICKED;
                    dispose();
                }
            } );

            dialogPane.add( okButton, new GridBagConstraints(
                1, 1,
                1, 1,
                1.0, 0.0,
                GridBagConstraints.EAST, GridBagConstraints.NONE,
                new Insets( 0, 13, 13, 13 ),
                0, 0
            ) );
        }

        // The checkbox is created only here, so isCheckboxSelected can only be called after
        // showDlg has built the components.
        _optionCheckbox = new JCheckBox(
            _i18n.getString("checkBoxMessage")
        );
        _optionCheckbox.setFont( SoupUtils.SMALL_FONT );

        // Shares the bottom row with the buttons, anchored south-west in column 0 with zero
        // weight, so column 1 takes the spare width.
        dialogPane.add( _optionCheckbox, new GridBagConstraints(
            0, 1,
            1, 1,
            0.0, 0.0,
            GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE,
            new Insets( 0, 13, 13, 13 ),
            0, 0
        ) );

        getContentPane().add( dialogPane );
    }


    /**
     * Read after the dialog closes, to learn whether the user ticked the checkbox.
     */
    public boolean isCheckboxSelected() {
        return _optionCheckbox.isSelected();
    }
}
