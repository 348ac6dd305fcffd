package nlk.folderBrowser;

import core.base.CoreDialog;
import core.base.CoreWnd;
import core.util.CoreOptionPane;
import core.util.CoreProgressDialog;
import core.util.I18N;
import core.util.SysUtils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

import nlk.base.ExtDate;
import nlk.base.ExtHashtable;
import nlk.base.ResourceInfo;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.util.FolderFetcher;
import nlk.util.ServerList;
import nlk.util.resourceChoosers.FolderEntry;
import nlk.util.resourceChoosers.ResourceChooser;
import nlk.util.resourceChoosers.ViewEntry;

/**
 * Dialog for selecting publish targets.
 *
 */
public class PublishDlg extends CoreDialog {


    /**
     * @param title the location of the object to be published in folder browser format
     * @param publishInfos the entries to display in the publish target table
     * @param ff a FolderFetcher instance for getting the resource info for anything selected in an add dialog
     * @param parent the parent CoreWnd
     */
    public PublishDlg(String title, Vector publishInfos, FolderFetcher ff, CoreWnd parent) {
        super(parent);
        _parent = parent;
        // _i18N is static. It is created by the first dialog and shared by all later instances and
        // by the inner classes.
        if (_i18N == null)
        _i18N = new I18N("nlk.folderBrowser.encodings.PublishDlg");
        _ff = ff;
        setTitle(_i18N.getString("title", new String[]{title}));

        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();

        this.getContentPane().setLayout(gbl);

        //init our components

        //a table with a location column and a last published column
        _tableModel = new PublishTableModel(publishInfos);
        _table = new JTable(_tableModel);
        // The lookups by "A" and "B" rely on AbstractTableModel's default column names, since the
        // model does not override getColumnName. A TableColumn with no identifier answers to its
        // header value. So once a header is relabelled, that column can no longer be found by its
        // letter; look columns up before relabelling them.
        TableColumn tc = _table.getColumn("A");
        tc.setHeaderValue(_i18N.getString("location"));
        tc.setCellRenderer(new PublishLocationRenderer());
        tc = _table.getColumn("B");
        tc.setHeaderValue(_i18N.getString("lastPublished"));

        _table.setColumnSelectionAllowed(false);
        _table.setRowHeight(20);

        JScrollPane scroller = new JScrollPane(_table);
        Dimension size = scroller.getPreferredSize();
        // Five rows of 20 pixels give a 100-pixel viewport height; the width keeps the scroller's
        // preferred width.
        size.height = _table.getRowHeight()*5;
        scroller.setPreferredSize(size);
        // Matches the viewport background to the table so the area below the last row does not
        // stand out.
        scroller.getViewport().setBackground(_table.getBackground());

        JLabel infoTxt = new JLabel(_i18N.getString("publishInfoTxt"));
        JLabel tableLabel = new JLabel(_i18N.getString("tableLabel"));
        JButton addBtn = new JButton(_i18N.getString("add"));
        _removeBtn = new JButton(_i18N.getString("remove"));
        _removeBtn.setEnabled(false);
        _publishBtn = new JButton(_i18N.getString("publish"));
        _publishBtn.setEnabled(false);
        JButton closeBtn = new JButton(_i18N.getString("close"));
        _table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
           public void valueChanged(ListSelectionEvent e) {
                // Intermediate events during a drag are ignored; only the final selection updates
                // the buttons.
                if (e.getValueIsAdjusting())
                    return;
                ListSelectionModel sm = (ListSelectionModel) e.getSource();
                // Publish and Remove are usable only while at least one row is selected.
                _publishBtn.setEnabled(!sm.isSelectionEmpty());
                _removeBtn.setEnabled(!sm.isSelectionEmpty());
           }
       });

        //put the buttons in a panel
        JPanel buttons = new JPanel(gbl);
        // The same GridBagLayout and constraints object serve both the button panel and the
        // content pane. gbc keeps the values set here until they are reassigned below.
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.insets = new Insets(0, 0, 0, 5);
        gbl.setConstraints(_publishBtn, gbc);
        buttons.add(_publishBtn);
        gbc.gridx = 1;
        gbc.insets = new Insets(0, 5, 0, 0);
        gbl.setConstraints(closeBtn, gbc);
        buttons.add(closeBtn);


        //add the event listeners to the components

        _publishBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // The result is set before hiding, because hiding is what lets setVisible return
                // in showDlg.
                _selection = PUBLISH_SELECTED;
                PublishDlg.this.setVisible(false);
            }
        });

        _removeBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // Only the first option, "yes", goes on to remove; "no" is also the default.
                if (CoreOptionPane.showMessage(PublishDlg.this, _i18N.getString("confirmRemoveTitle"),
                                          _i18N.getString("confirmRemoveTxt"),
                                          new String[]{_i18N.getString("yes"), _i18N.getString("no")},
                                          _i18N.getString("no")) != 0)
                    return;
                // The selected entries are collected once, before any removal. Each removal fires
                // a data change that clears the table selection and shifts row indices, so reading
                // the selection inside the loop would go wrong.
                Iterator i = getSelectedPublishInfos().iterator();
                while(i.hasNext()) {
                    // Vector.remove drops the first element equal to pi.
                    _tableModel.removePublishInfo((PublishInfo)i.next());
                }
            }
        });

        closeBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                _selection = CLOSE_SELECTED;
                PublishDlg.this.setVisible(false);
            }
        });

        addBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                final DestinationFolderDlg dlg = new DestinationFolderDlg(_ff, _parent);
                dlg.setModal(true);
                SysUtils.centerDialog(dlg);
                // showDlg blocks because the dialog is modal. Anything other than OK, including
                // closing the window, adds nothing.
                if (dlg.showDlg() != DestinationFolderDlg.OK_SELECTED)
                    return;

                //fetch the folder info in a separate thread

                Thread t = new Thread() {
                    public void run() {
                        CoreProgressDialog progress = new CoreProgressDialog(_i18N.getString("getFolderInfoTitle"),
                                                                          _i18N.getString("getFolderInfoText"),
                                                                          "", 1, _parent, true);
                        progress.showDialog(0, true, 1);
                        ResourceInfo ri = dlg.getSelection(true, progress).getResourceInfo();
                        Vector parentList = _ff.getFolderPathNoXcp(ri.getCachedServerId(),
                                                               ri.getCachedProjectId(),
                                                               ri.getResourceId(), true);

                        String path = "";

                        // Walks parentList from the last index down to 0. Every element but the
                        // one at index 0 is followed by a separator, and the first one appended
                        // gets a second separator. For example, ["c","b","a"] gives "a//b/c" with
                        // '/' as separator. A single element gives just that element, and an empty
                        // list leaves path as "".
                        for(int i=parentList.size()-1;i>=0;i--) {
                            path += (String) parentList.elementAt(i);
                            if (i-1<0)
                                continue;
                            path += File.separator;
                            if (i == parentList.size()-1)
                                path += File.separator;
                        }

                        // A last-published time of 0 marks the entry as never published; the table
                        // shows it with the "dateNever" text.
                        final PublishInfo pi = new PublishInfo(ri.getCachedServerId(),
                                                         ri.getResourceId(), path,
                                                         new ExtDate(0L), new ExtHashtable());
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                _tableModel.addPublishInfo(pi);
                                // The new entry is always the last row because addPublishInfo appends.
                                // Selecting it after the data change, which clears the selection, enables
                                // Publish and Remove through the selection listener.
                                int row = _tableModel.getRowCount()-1;
                                _table.addRowSelectionInterval(row, row);
                                _table.scrollRectToVisible(_table.getCellRect(row, 0, true));
                            }
                        });
                        progress.dispose();
                    }
                };
                t.start();


            }
        });


        //add the add/remove buttons

        JPanel addRemPanel = new JPanel(new GridBagLayout());
        GridBagConstraints tgbc = new GridBagConstraints();
        tgbc.anchor = GridBagConstraints.WEST;
        addRemPanel.add(addBtn, tgbc);
        tgbc.gridx = 1;
        tgbc.insets = new Insets(0, 5, 0, 0);
        addRemPanel.add(_removeBtn, tgbc);


        //add the components to the content pane

        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.insets = new Insets(13, 13, 5, 13);
        this.getContentPane().add(infoTxt, gbc);
        gbc.gridy = 1;
        gbc.insets = new Insets(5, 13, 5, 5);
        gbl.setConstraints(tableLabel, gbc);
        this.getContentPane().add(tableLabel);
        gbc.gridy = 2;
        gbc.weightx = 1;
        gbc.weighty = 1;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = new Insets(5, 13, 5, 5);
        gbl.setConstraints(scroller, gbc);
        this.getContentPane().add(scroller);
        gbc.gridy = 3;
        gbc.weightx = 0;
        gbc.weighty = 0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.SOUTHWEST;
        gbc.insets = new Insets(5, 13, 13, 5);
        // addRemPanel and the button panel share the cell at gridx 0, gridy 3. They are anchored
        // to opposite corners, so Add/Remove sit bottom left and Publish/Close bottom right.
        this.getContentPane().add(addRemPanel, gbc);
        gbc.insets = new Insets(5, 5, 13, 13);
        gbc.anchor = GridBagConstraints.SOUTHEAST;
        gbl.setConstraints(buttons, gbc);
        this.getContentPane().add(buttons);


        setSize(this.getContentPane().getPreferredSize());
        pack();

        // A lone entry is preselected so Publish is enabled immediately.
        if (_tableModel.getRowCount() == 1)
            _table.setRowSelectionInterval(0, 0);

    }


    /**
     * Call this to show the dialog.
     * @return CLOSE_SELECTED or PUBLISH_SELECTED (from the buttons)
     */
    public int showDlg() {
        this.setVisible(true);
        // When the dialog is hidden without either button being pressed, this returns the value
        // left from before, initially CLOSE_SELECTED.
        return _selection;
    }


    /**
     * Call this to find out the selection in the table (files to publish)
     * @return a list of PublishInfo objects
     */
    public Vector getSelectedPublishInfos() {
        Vector selection = new Vector(_table.getSelectedRowCount());
        int[] rows = _table.getSelectedRows();
        // getSelectedRows returns indices in ascending order, so the result follows table order.
        for(int i=0;i<rows.length;i++)
            selection.addElement(_tableModel.getPublishInfoForRow(rows[i]));
        return selection;
    }



    public Vector getPublishInfos() {
        // Returns the model's live vector, not a copy. Changes made through it bypass the table's
        // change events.
        return _tableModel.getPublishInfos();
    }



   ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    private class PublishTableModel extends AbstractTableModel {
        /////////////////
        // CONSTRUCTOR //
        /////////////////

        public PublishTableModel(Vector v) {
            // Copies the caller's vector so that adding and removing rows does not change it. A
            // null argument throws.
            _publishInfos = new Vector(v);
        }


        ////////////////////////////////////////////////
        // METHODS IMPLEMENTED FROM TABLEMODEL METHOD //
        ////////////////////////////////////////////////

        public int getRowCount() {
            return _publishInfos.size();
        }//getRowCount

        public int getColumnCount() {
            return 2;
        }//getColumnCount



        public Object getValueAt(int row, int column) {
            PublishInfo pi = (PublishInfo) _publishInfos.elementAt(row);

            switch(column) {
                case 0 :   //return destination path
                    // Column 0 returns the whole PublishInfo because PublishLocationRenderer needs
                    // both the server id and the path.
                    return pi;

                case 1 :   //return last published date
                    ExtDate d = pi._lastPublished;
                    // Time 0 is the "never published" marker that new entries are created with in
                    // the add handler.
                    if (d.getTime() == 0)
                        return _i18N.getString("dateNever");
                    else
                        return d.toLocaleString();

                default : return null;
            }
        }//getValueAt



        /**
         * This method removes entries from the table.
         */
        public void removePublishInfo(PublishInfo pi) {
            _publishInfos.remove(pi);
            // fireTableDataChanged repaints every row and clears the table selection.
            fireTableDataChanged();
        }//removePublishInfo


        public PublishInfo getPublishInfoForRow(int row) {
            return (PublishInfo) _publishInfos.elementAt(row);
        }


        public void addPublishInfo(PublishInfo pi) {
            _publishInfos.addElement(pi);
            fireTableDataChanged();
        }


        public Vector getPublishInfos() {
            return _publishInfos;
        }


        ///////////////////////////
        // DEFINE CLASS MEMBERS  //
        ///////////////////////////

            //stores a vector of PublishInfo objects.
            private Vector _publishInfos;
    }//PublishTableModel



    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////


    private class DestinationFolderDlg extends CoreDialog {



        ///////////////////////////
        // CLASS CONSTANTS       //
        ///////////////////////////

            public final static int OK_SELECTED = 1;
            /**
             * CANCEL_SELECTED equals the default value of _select. Closing the window without
             * pressing a button therefore reads as cancel.
             */
            public final static int CANCEL_SELECTED = 0;



        ///////////////////////////
        // DEFINE CLASS MEMBERS  //
        ///////////////////////////


            //stores an instance of this class
            private DestinationFolderDlg _thisDlg = this;

            //stores our resource chooser instance
            private ResourceChooser _rc;

            private int _select;

            private JButton _okBtn;
            private JButton _parentDir;

            //the navigator showing our position in the current view
            private JComboBox _hierarchyNavigator;

            //the viewer of the current view
            private JList _hierarchyViewer;


            public DestinationFolderDlg(FolderFetcher ff, CoreWnd parent) {
                super(parent);

                _thisDlg.setTitle(_i18N.getString("selectFolder"));

                GridBagLayout gbl = new GridBagLayout();
                GridBagConstraints gbc = new GridBagConstraints();

                _thisDlg.getContentPane().setLayout(gbl);

                _okBtn = new JButton(_i18N.getString("ok"));
                _okBtn.setEnabled(false);
                JButton cancelBtn = new JButton(_i18N.getString("cancel"));

                //put the buttons in a panel
                JPanel buttons = new JPanel(gbl);
                gbc.anchor = GridBagConstraints.NORTHWEST;
                gbc.insets = new Insets(0, 0, 0, 5);
                gbl.setConstraints(_okBtn, gbc);
                buttons.add(_okBtn);
                gbc.gridx = 1;
                gbc.insets = new Insets(0, 5, 0, 0);
                gbl.setConstraints(cancelBtn, gbc);
                buttons.add(cancelBtn);


                //add the event listeners to the buttons

                _okBtn.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent ae) {
                        // The result is set before hiding, since showDlg reads _select as soon as
                        // setVisible returns.
                        _select = DestinationFolderDlg.OK_SELECTED;
                        _thisDlg.setVisible(false);
                    }
                });

                cancelBtn.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent ae) {
                        _select = DestinationFolderDlg.CANCEL_SELECTED;
                        _thisDlg.setVisible(false);
                    }
                });


                //initialize the resource chooser, navigator and viewer

                _rc = new ResourceChooser(ff, this);
                _hierarchyViewer = _rc.getViewerComponent();

                //do not allow multiselection
                _hierarchyViewer.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
                _hierarchyNavigator = _rc.getNavigatorComponent();
                _hierarchyNavigator.setPreferredSize(new Dimension(200, 23));
                _hierarchyNavigator.setMinimumSize(new Dimension(200, 20));
                JScrollPane hierarchyViewerScroller = new JScrollPane(_hierarchyViewer);
                hierarchyViewerScroller.setSize(_hierarchyViewer.getPreferredScrollableViewportSize());
                Dimension scrollerSize = hierarchyViewerScroller.getSize();

                //add a selection listener to the viewer
                _hierarchyViewer.addListSelectionListener(new ListSelectionListener() {
                    public void valueChanged(ListSelectionEvent e) {
                        if (e.getValueIsAdjusting())
                            return;

                        // OK is enabled only while getSelection finds an entry, either a viewer
                        // selection or a ViewEntry at the end of the navigator.
                        _okBtn.setEnabled(getSelection(false, null) != null);

                    }
                });


                //add a model listener to the navigator
                _hierarchyNavigator.getModel().addListDataListener(new ListDataListener() {
                    // Moving between levels changes the navigator model and can leave the viewer
                    // with no selection. So OK is re-evaluated on every model change, not only on
                    // viewer selection.
                    public void contentsChanged(ListDataEvent e) {_okBtn.setEnabled(getSelection(false, null) != null);}
                    public void intervalAdded(ListDataEvent e) {_okBtn.setEnabled(getSelection(false, null) != null);}
                    public void intervalRemoved(ListDataEvent e) {_okBtn.setEnabled(getSelection(false, null) != null);}
                });



                //add the rc stuff to the dialog

                gbc.gridx = 0;
                gbc.fill = GridBagConstraints.HORIZONTAL;
                gbc.weightx = 1;
                gbc.insets = new Insets(13, 13, 0, 13);
                gbl.setConstraints(_hierarchyNavigator, gbc);
                _thisDlg.getContentPane().add(_hierarchyNavigator);
                gbc.gridy = 1;
                gbc.insets = new Insets(5, 13, 5, 13);
                gbc.weightx = 1;
                gbc.weighty = 1;
                // The viewer spans both columns, under the navigator and the parent-folder button.
                gbc.gridwidth = 2;
                gbc.fill = GridBagConstraints.BOTH;
                gbl.setConstraints(hierarchyViewerScroller, gbc);
                _thisDlg.getContentPane().add(hierarchyViewerScroller);

                _parentDir = _rc.getParentDirBtn();
                gbc.gridy = 0;
                gbc.gridx = 1;
                gbc.weightx = 0;
                gbc.weighty = 0;
                gbc.gridwidth = 1;
                gbc.fill = GridBagConstraints.NONE;
                gbc.insets = new Insets(13, 5, 0, 13);
                // The parent-folder button sits in column 1, to the right of the navigator on row
                // 0.
                _thisDlg.getContentPane().add(_parentDir, gbc);


                //add the buttons to the dialog
                gbc.gridy = 2;
                gbc.gridx = 0;
                // The OK/Cancel panel spans both columns and is pushed to the bottom right corner.
                gbc.gridwidth = 2;
                gbc.anchor = GridBagConstraints.SOUTHEAST;
                gbc.weightx = 0;
                gbc.weighty = 0;
                gbc.fill = GridBagConstraints.NONE;
                gbc.insets = new Insets(5, 5, 13, 13);
                gbl.setConstraints(buttons, gbc);
                _thisDlg.getContentPane().add(buttons);


                _thisDlg.setSize(_thisDlg.getContentPane().getPreferredSize());
                _thisDlg.pack();
            }

            /**
             * Call this to show the dialog.
             * @return CANCEL_SELECTED or OK_SELECTED (from the buttons)
             */
            public int showDlg() {
                // Every showing starts at the places view, whatever level the previous chooser was
                // left at.
                _rc.showPlacesView();
                _thisDlg.setVisible(true);
                return _select;
            }


            /**
             * This method gives you the selection in the viewer, if there is one, else
             * it gives you the last entry in the navigator. The last navigator selection is good
             * if there is no selection in the viewer, but a user changes view levels by clicking in
             * the navigator, leaving no selection in the viewer. It's like clicking "I want things IN this folder", and the
             * folder was the one they just click on in the navigator. Or, there is no navigator (ie they stay
             * at places view), and they select nothing.
             * @return a ViewEntry if something is selected, else null.
             **/
            public ViewEntry getSelection(boolean doSlowOperations, CoreProgressDialog progress) {
                // With nothing selected in the viewer, this falls back to the last navigator
                // entry, which is the level the user is looking at. Only a ViewEntry is accepted;
                // a plain FolderEntry or null leaves the result null.
                ViewEntry ve = (ViewEntry) _hierarchyViewer.getSelectedValue();
                if (ve == null) {
                    int last = _hierarchyNavigator.getItemCount()-1;
                    FolderEntry fe = (FolderEntry) _hierarchyNavigator.getItemAt(last);
                    if (fe instanceof ViewEntry)
                        ve = (ViewEntry) fe;
                }
                // The slow resource lookup runs only when asked for. The enable checks pass false
                // and null so they stay cheap.
                if (doSlowOperations && ve != null)
                    _rc.getResourceInfo(ve, progress);
                return ve;
            }
    }



    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //custom renderer for the table. it adds the server status icon to the label and shows the path.
    public static class PublishLocationRenderer extends DefaultTableCellRenderer {

        public PublishLocationRenderer() {
            super();
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            // The superclass sets colours, focus border and a default text. Icon and text are then
            // replaced for PublishInfo values only.
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            if (value instanceof PublishInfo) {
                PublishInfo pi = (PublishInfo) value;
                // A server that is missing from the server list is shown with the "down" icon.
                String status = "down";
                ServerInfo si = ServerList.getServerList().getServerInfo(pi._serverId);
                if (si != null)
                    status = si.getStatus();
                setIcon(FolderBrowserMod.getPlaceIconForStatus(status));

                setText(pi._path);

            }
            return this;
        }
    }//PublishLocationRenderer



    //stores an instance of the i18n class
    private static I18N _i18N = null;


    //places view icon name
    private static String _placesViewIconName = "places_button.gif";

    //places view rollover icon name
    private static String _placesViewRolloverIconName = "places_rollover.gif";

    //places view pressed icon name
    private static String _placesViewPressedIconName = "places_pressed.gif";

    //myview icon name
    private static String _myViewIconName = "myview.gif";

    //myview rollover icon name
    private static String _myViewRolloverIconName = "myview_rollover.gif";

    //myview pressed icon name
    private static String _myViewPressedIconName= "myview_pressed.gif";

    //parentDir icon name
    private static String _parentDirIconName = "parent.gif";

    //parentDir rollover icon name
    private static String _parentDirRolloverIconName = "parent_rollover.gif";

    //parentDir pressed icon name
    private static String _parentDirPressedIconName= "parent_pressed.gif";


    //stores the table model
    private PublishTableModel _tableModel;

    //stores a pointer to the table
    private JTable _table;


   ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
   // MODAL RESULT NAMES
   ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////


   /**
    * This value is returned if it is modal and the user selected close
    */
   public static final int CLOSE_SELECTED = 0;


   /**
    * This value is returned if it is modal and the user selected publish
    */
   public static final int PUBLISH_SELECTED= 1;



   //this stores which button was pressed
   private int _selection = CLOSE_SELECTED;

   private JButton _publishBtn, _removeBtn;

   private FolderFetcher _ff;

   private CoreWnd _parent;
}
