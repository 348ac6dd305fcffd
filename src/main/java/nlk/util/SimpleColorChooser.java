package nlk.util;

import core.util.I18N;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import nlk.base.ExtColor;

/**
 * A Simple swatch color chooser for a drop down menu, or anywhere a
 * small color chooser is desired.
 * <P>
 * <PRE>
 *  Stand Alone Usage:
 *		SimpleColorChooser scc = new SimpleColorChooser( Color.red );
 *		JPopupMenu _myPopup = scc.showInPopup( pComponent, pCoords.x, pCoords.y );
 *		scc.addActionListener( this );
 * </PRE>
 */

public class SimpleColorChooser extends AbstractButton implements ActionListener {

    /** Vector of default colors */
    static protected Vector _vDefaultColors = null;
    protected JPopupMenu _myPopup = null;
    /** Vector of user added colors */
    static protected Vector _myExtraColors = new Vector(16);
    /** One of these will be sent as part of an ActionEvent */
    public static final String DEFAULT_COLOR_CHOSEN = "DEFAULT_COLOR_CHOSEN";
    public static final String NO_FILL_CHOSEN = "NO_FILL_CHOSEN";
    public static final String NEW_COLOR_CHOSEN = "NEW_COLOR_CHOSEN";

    /** Constructor */
    public SimpleColorChooser() {
        this(null, null);
    }
    /**
     * Constructor
     * @param pColor Color - initially selected color.
     */
    public SimpleColorChooser(Color pColor) {
        this(pColor, null);
    }
    /**
     * Constructor
     * @param pColor Color - initially selected color.
     * @param pAddColors List - colors shown in the added colors section; if null, the shared user added colors are used.
     */
    public SimpleColorChooser(Color pColor, Vector pAddColors) {
        i18NTextStrings();

        _SelectedColor = pColor;

        // if pColor is no longer being passed in as a color, it might
        // actually be a transparent color. We don't have tranparent colors,
        // instead we set to _SelectedColor to null.
        if (_SelectedColor != null && _SelectedColor instanceof ExtColor) {
            if (((ExtColor) _SelectedColor).isTransparent() == true) {
                _SelectedColor = null;
            }
        }

        boolean bAddColor = false; // true if no colors were passed in, so a custom selected color goes to the shared added colors
        Vector colors = pAddColors;
        // With no list supplied, the static list is used. It is shared by every chooser and keeps
        // its contents between instances.
        if (pAddColors == null) {
            colors = _myExtraColors;
            bAddColor = true;
        }
        setupDefaultColors();

        boolean bMatch = false;
        this.setLayout(new BorderLayout());
        this.setBorder(new EmptyBorder(2, 2, 2, 2));
        Box vSwatches = new Box(BoxLayout.Y_AXIS);
        Box vSwatch1 = new Box(BoxLayout.Y_AXIS);
        vSwatches.add(vSwatch1);
        Box vSwatch2 = new Box(BoxLayout.Y_AXIS);
        vSwatches.add(vSwatch2);
        Box hSub;
        int j, iRowIndex;
        // One group spans both the default and added sections, so at most one swatch in the
        // chooser shows as selected.
        ButtonGroup bg = new ButtonGroup();

        Box added = null;
        // place colors that were added to the swatch
        if (colors != null && colors.size() > 0) {
            added = new Box(BoxLayout.Y_AXIS);
            vSwatch2.add(added);

            JPanel titlePanel = new JPanel(new BorderLayout());
            titlePanel.setBorder(new EmptyBorder(2, 2, 2, 2));
            titlePanel.add(new JSeparator());

            added.add(titlePanel);

            titlePanel = new JPanel(new BorderLayout());
            titlePanel.add(new JLabel(sADDED_COLORS, JLabel.CENTER));
            added.add(titlePanel);

            // Each row takes up to 8 entries, j from iRowIndex*8 to iRowIndex*8+7. Row 1 covers
            // indices 8..15. Non-Color entries leave a gap.
            for (iRowIndex = 0; iRowIndex <= colors.size() / 8; iRowIndex++) {
                hSub = new Box(BoxLayout.X_AXIS);
                for (j = iRowIndex * 8; j < (iRowIndex + 1) * 8; j++) {
                    if (colors != null && colors.size() > j) {
                        if (colors.elementAt(j) instanceof Color) {
                            // add a swatch
                            if (addColor(hSub, (Color) colors.elementAt(j), bg) == true) {
                                bMatch = true;
                            }
                        }
                    }
                }
                // The trailing panel takes up leftover width, which keeps the fixed-size swatches
                // packed to the left.
                hSub.add(new JPanel());
                added.add(hSub);
            }
        }

        // add the 'no fill' option for menus and such that can use it
        JPanel br2 = new JPanel(new BorderLayout());
        br2.setBorder(new EmptyBorder(2, 5, 2, 5));
        JButton nofill = new JButton(sNO_FILL);
        nofill.setActionCommand("NoFill");
        nofill.addActionListener(this);
        // turn off the rollovers (borders) for the no fill button
        nofill.setBorder(BorderFactory.createLineBorder(Color.gray));
        nofill.setContentAreaFilled(false);
        br2.add(nofill);
        vSwatch1.add(br2);

        // place default swatch colors
        for (iRowIndex = 0; iRowIndex <= _vDefaultColors.size() / 8; iRowIndex++) {
            hSub = new Box(BoxLayout.X_AXIS);
            for (j = iRowIndex * 8; j < (iRowIndex + 1) * 8; j++) {
                if (_vDefaultColors != null && _vDefaultColors.size() > j) {
                    if (_vDefaultColors.elementAt(j) instanceof Color) {
                        // add a swatch
                        if (addColor(hSub, (Color) _vDefaultColors.elementAt(j), bg) == true) {
                            bMatch = true;
                        }
                    }
                }
            }
            hSub.add(new JPanel());
            vSwatch1.add(hSub);
        } // end of for

        // if _SelectedColor is != null and not given a default color slot,
        // then this is a custom color and it should go in the added column
        if (bMatch == false && _SelectedColor != null && bAddColor == true) {
            // add to the shared added colors, keeping at most 16
            if (_myExtraColors.size() >= 16) {
                _myExtraColors.removeElementAt(_myExtraColors.size() - 1);
            }
            _myExtraColors.insertElementAt(_SelectedColor, 0);

            // The section built above was laid out before the new color was inserted. It is
            // rebuilt so the new color shows first and, through addColor, is marked selected.
            if (added != null) {
                vSwatch2.remove(added);
            }

            // the place added colors go
            added = new Box(BoxLayout.Y_AXIS);
            vSwatch2.add(added);

            JPanel titlePanel = new JPanel(new BorderLayout());
            titlePanel.setBorder(new EmptyBorder(2, 2, 2, 2));
            titlePanel.add(new JSeparator());

            added.add(titlePanel);

            titlePanel = new JPanel(new BorderLayout());
            titlePanel.add(new JLabel(sADDED_COLORS, JLabel.CENTER));
            added.add(titlePanel);

            // colors is _myExtraColors here, since bAddColor is true, so it already contains the
            // inserted color.
            for (iRowIndex = 0; iRowIndex <= colors.size() / 8; iRowIndex++) {
                hSub = new Box(BoxLayout.X_AXIS);
                for (j = iRowIndex * 8; j < (iRowIndex + 1) * 8; j++) {
                    if (colors != null && colors.size() > j) {
                        if (colors.elementAt(j) instanceof Color) {
                            // add a swatch
                            addColor(hSub, (Color) colors.elementAt(j), bg);
                        }
                    }
                }
                hSub.add(new JPanel());
                added.add(hSub);
            }
        }

        JPanel br3 = new JPanel(new BorderLayout());
        br3.setBorder(new EmptyBorder(2, 2, 2, 2));
        br3.add(new JSeparator());
        vSwatch2.add(br3);

        br3 = new JPanel(new BorderLayout());
        br3.setBorder(new EmptyBorder(2, 0, 2, 0));
        JButton morecolors = new JButton(sMORE_COLORS);
        morecolors.setActionCommand("MoreColors");
        morecolors.addActionListener(this);
        morecolors.setBorder(null);
        morecolors.setContentAreaFilled(false);
        br3.add(morecolors);
        vSwatch2.add(br3);

        this.add(vSwatches);
    }



    /** @return true if pColor is listed within our default list.
     * <p>
     * @param pColor Color - Comparisons are made using Color.getRGB(). <BR>
     * @return True if pColor matches a default color.
     */
    public boolean isDefaultColor(Color pColor) {
        return (containsColor(pColor, _vDefaultColors));
    }
    /**
     * Returns false for a null color or vector. Elements that are not Colors are skipped, and a
     * match needs an equal getRGB, alpha included.
     */
    public boolean containsColor(Color pColor, Vector pVector) {
        if (pColor == null || pVector == null) {
            return false;
        }
        Enumeration enm = pVector.elements();
        Object obj = null;
        while (enm.hasMoreElements()) {
            obj = enm.nextElement();
            if (obj instanceof Color) {
                if (((Color) obj).getRGB() == pColor.getRGB()) {
                    return true;
                }
            }
        }
        return false;
    }

    public Color getSelectedColor() {
        return _SelectedColor;
    }

    /**
     * Display a popup menu with our menu
     * <p>
     * @param pComponent Component - Component we want the menu centered around.
     * @param x int - x coord of popup menu
     * @param y int - y coord of popup menu
     */
    public JPopupMenu showInPopup(Component pComponent, int x, int y) {
        Point point = new Point(x, y);
        SwingUtilities.convertPointToScreen(point, pComponent);

        // Six pixels are added to the chooser's minimum size before the screen-edge test.
        Dimension dim = getMinimumSize();
        dim.width += 6;
        dim.height += 6;
        Dimension dScreen = pComponent.getToolkit().getScreenSize();

        // The bounds test uses screen coordinates, but the shift is applied to x and y relative to
        // pComponent. The popup then opens to the left of or above the point instead of past the
        // screen edge.
        if (point != null && dim != null && dScreen != null) { // adjust for size of our menu so that it doesn't display offscreen
            if ((point.x + dim.width) > dScreen.width) {
                x = x - dim.width;
            }
            if ((point.y + dim.height) > dScreen.height) {
                y = y - dim.height;
            }
        }

        _myPopup = new JPopupMenu();



        _myPopup.add(this);
        _myPopup.show(pComponent, x, y);

        return _myPopup;
    }
    public void actionPerformed(ActionEvent pEvt) {
        ActionEvent newevt = null;
        // Any swatch click, from the default grid or the added section, is reported as
        // DEFAULT_COLOR_CHOSEN, and the swatch's color becomes the selection.
        if (pEvt.getSource() instanceof Swatch) {
            newevt = new ActionEvent(this, ActionEvent.ACTION_PERFORMED,
                                     DEFAULT_COLOR_CHOSEN);
            _SelectedColor = ((Swatch) pEvt.getSource()).getColor();

        } else if (pEvt.getActionCommand().equalsIgnoreCase("NoFill")) {
            newevt = new ActionEvent(this, ActionEvent.ACTION_PERFORMED,
                                     NO_FILL_CHOSEN);
            _SelectedColor = null;
        } else if (pEvt.getActionCommand().equalsIgnoreCase("MoreColors")) {
            ActionListener okListener = new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            _bOkayPressed = true;
                        }
                    };
            // The dialog is modal, so setVisible below blocks until it closes. The chooser is
            // static and shared, so it opens on whatever color was last picked in any instance.
            JDialog colorChooserDlg = JColorChooser.createDialog(this,
                                      sCOLOR_CHOOSER_DLG_TITLE, true /* modal */,
                                      _jColorChooser, okListener, null /* no cancel listener */);


            // Reset before showing, because only the OK listener sets it. Cancel or closing the
            // window leaves it false.
            _bOkayPressed = false;
            colorChooserDlg.setVisible(true);

            if (!_bOkayPressed) {
                // On cancel no event is fired and the popup stays open.
                return;
            }

            Color color = _jColorChooser.getColor();
            // Known means its RGB, alpha included, matches a default or a shared added color.
            // Those are reported as DEFAULT_COLOR_CHOSEN and the list is left unchanged.
            if (isDefaultColor(color) == true || containsColor(color, _myExtraColors) == true) {
                // no need to add, since it's already a known color
                newevt = new ActionEvent(this, ActionEvent.ACTION_PERFORMED,
                                         DEFAULT_COLOR_CHOSEN);
            } else {
                // tell caller that its a custom color
                newevt = new ActionEvent(this, ActionEvent.ACTION_PERFORMED,
                                         NEW_COLOR_CHOSEN);
                // keep at most 16 added colors
                if (_myExtraColors.size() >= 16) {
                    // The list is newest first, so the last element is the oldest. Dropping it
                    // before inserting keeps the size at 16 or below.
                    _myExtraColors.removeElementAt(_myExtraColors.size() - 1);
                }
                _myExtraColors.insertElementAt(color, 0);
            }

            _SelectedColor = color;
        } else {
            // Commands other than the three handled here are ignored and no event is fired.
            return;
        }

        // The popup is hidden and released before listeners are told, so a listener that opens a
        // new popup is not undone by this.
        if (_myPopup != null) {
            _myPopup.setVisible(false);
            _myPopup = null;
        }
        this.fireActionPerformed(newevt);
    }
    protected static JColorChooser _jColorChooser = new JColorChooser();
    protected boolean _bOkayPressed = false;
    protected Color _SelectedColor = null;

    // get all the i18n strings from jar
    protected static String sNO_FILL = "No Fill";
    protected static String sADDED_COLORS = "Added Colors";
    protected static String sMORE_COLORS = "More Colors...";
    protected static String sCOLOR_CHOOSER_DLG_TITLE = "Choose a Color";
    protected static boolean bi18NDone = false;

    // add a swatch to the box and handle making it selected
    // if it matches _SelectedColor.
    protected boolean addColor(Box pBox, Color pColor, ButtonGroup pButtonGroup) {
        Swatch sw = new Swatch(pColor);
        sw.addActionListener(this);
        pButtonGroup.add(sw);
        pBox.add(sw);

        // see if we should make this one selected, based on the caller specified _SelectedColor
        if (_SelectedColor != null && sw.getColor() != null && sw.getColor().getRGB() == _SelectedColor.getRGB()) {
            sw.setSelected(true);
            return true;
        }

        return false;
    }

    /** If we havn't already done this, grab strings from jar */
    protected static void i18NTextStrings() {
        // Strings are loaded once per class, not per instance.
        if (bi18NDone == true) {
            return;
        }
        try { // get strings from jar
            I18N i18n = new I18N("nlk.util.encodings.SimpleColorChooser");
            sNO_FILL = i18n.getString("No_Fill_Btn_Text");
            sADDED_COLORS = i18n.getString("Added_Colors_Label");
            sMORE_COLORS = i18n.getString("More_Colors_Btn_Text");
            sCOLOR_CHOOSER_DLG_TITLE = i18n.getString("Color_Chooser_DLG_Title");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        bi18NDone = true;
    }

    protected static void setupDefaultColors() {
        // Built once and shared. Both this and the i18n step run unsynchronized, so the first call
        // is expected on a single thread.
        if (_vDefaultColors != null) {
            return;
        }

        // place defaults in our vector
        _vDefaultColors = new Vector(40);
        _vDefaultColors.add(new Color(0, 0, 0));
        _vDefaultColors.add(new Color(150, 50, 0));
        _vDefaultColors.add(new Color(50, 50, 0));
        _vDefaultColors.add(new Color(0, 50, 0));
        _vDefaultColors.add(new Color(0, 50, 100));
        _vDefaultColors.add(new Color(0, 0, 128));
        _vDefaultColors.add(new Color(50, 50, 150));
        _vDefaultColors.add(new Color(50, 50, 50));

        _vDefaultColors.add(new Color(128, 0, 0));
        _vDefaultColors.add(new Color(255, 100, 0));
        _vDefaultColors.add(new Color(128, 128, 0));
        _vDefaultColors.add(new Color(0, 128, 0));
        _vDefaultColors.add(new Color(0, 128, 128));
        _vDefaultColors.add(new Color(0, 0, 255));
        _vDefaultColors.add(new Color(100, 100, 150));
        _vDefaultColors.add(new Color(128, 128, 128));

        _vDefaultColors.add(new Color(255, 0, 0));
        _vDefaultColors.add(new Color(255, 150, 0));
        _vDefaultColors.add(new Color(150, 200, 0));
        _vDefaultColors.add(new Color(50, 150, 100));
        _vDefaultColors.add(new Color(50, 200, 200));
        _vDefaultColors.add(new Color(50, 100, 255));
        _vDefaultColors.add(new Color(128, 0, 128));
        _vDefaultColors.add(new Color(150, 150, 150));

        _vDefaultColors.add(new Color(255, 0, 255));
        _vDefaultColors.add(new Color(255, 200, 0));
        _vDefaultColors.add(new Color(255, 255, 0));
        _vDefaultColors.add(new Color(0, 255, 0));
        _vDefaultColors.add(new Color(0, 255, 255));
        _vDefaultColors.add(new Color(0, 200, 255));
        _vDefaultColors.add(new Color(150, 50, 100));
        _vDefaultColors.add(new Color(200, 200, 200));

        _vDefaultColors.add(new Color(255, 150, 200));
        _vDefaultColors.add(new Color(255, 200, 150));
        _vDefaultColors.add(new Color(255, 255, 150));
        _vDefaultColors.add(new Color(200, 255, 200));
        _vDefaultColors.add(new Color(237, 244, 246));
        _vDefaultColors.add(new Color(150, 200, 255));
        _vDefaultColors.add(new Color(200, 150, 255));
        _vDefaultColors.add(new Color(255, 255, 255));
    }


    // single color swatch button
    public class Swatch extends JToggleButton {
        public Swatch(Color pColor) {
            _color = pColor;
            // Min, preferred and max are all 20x20, so BoxLayout never stretches a swatch.
            _this.setMinimumSize(new Dimension(20, 20));
            _this.setPreferredSize(new Dimension(20, 20));
            _this.setMaximumSize(new Dimension(20, 20));

            // A null color paints as a crossed box and cannot be clicked.
            if (pColor == null) {
                _this.setEnabled(false);
            }
            _this.addMouseListener(new MouseAdapter() {
                        public void mouseEntered(MouseEvent e) {
                            bDrawRollover = true;
                            // Entering with a mouse button held draws the pressed look right away.
                            if (e.getModifiers() != 0) {
                                bDrawPressed = true;
                            }
                            _this.repaint();
                        }
                        public void mouseExited(MouseEvent e) {
                            bDrawPressed = false;
                            bDrawRollover = false;
                            _this.repaint();
                        }
                        public void mousePressed(MouseEvent e) {
                            bDrawPressed = true;
                            _this.repaint();
                        }
                        public void mouseReleased(MouseEvent e) {
                            bDrawPressed = false;
                        }
                    });
        }
        public void setColor(Color pColor) {
            if (pColor == null) {
                _this.setEnabled(false);
            } else {
                _this.setEnabled(true);
            }


            _color = pColor;
        }
        public Color getColor() {
            return _color;
        }

        public void paintComponent(Graphics g) {
            Dimension d = _this.getSize();

            // Clears to the parent's background, so the swatch must already be in a container when
            // painted.
            Color c = _this.getParent().getBackground();
            g.setColor(c);
            g.fillRect(0, 0, d.width, d.height);

            if (_this.isEnabled() == true) {
                // Pressed look: gray top-left edge, white bottom-right edge, light gray interior.
                // Rollover swaps the gray and white.
                if (_this.isSelected() == true || bDrawPressed == true) {
                    g.setColor(Color.gray);
                    g.fillRect(1, 1, d.width - 2, d.height - 2);
                    g.setColor(Color.white);
                    g.fillRect(2, 2, d.width - 3, d.height - 3);
                    g.setColor(Color.lightGray);
                    g.fillRect(2, 2, d.width - 4, d.height - 4);
                } else if (bDrawRollover == true) {
                    g.setColor(Color.white);
                    g.fillRect(1, 1, d.width - 2, d.height - 2);
                    g.setColor(Color.gray);
                    g.fillRect(2, 2, d.width - 3, d.height - 3);
                    g.setColor(Color.lightGray);
                    g.fillRect(2, 2, d.width - 4, d.height - 4);
                }
            }

            if (_color != null) {
                g.setColor(_color);
                // For a 20-pixel swatch this fills 4..15, a 12x12 block. The outline below spans
                // the same pixels, since drawRect(4,4,11,11) covers 4..15.
                g.fillRect(4, 4, d.width - 8, d.height - 8);
            } else {
                g.setColor(Color.black);
                g.drawLine(4, 4, d.width - 5, d.height - 5);
                g.drawLine(4, d.height - 5, d.width - 5, 4);
            }

            g.setColor(Color.black);
            g.drawRect(4, 4, d.width - 9, d.height - 9);
        }
        /**
         * paint goes straight to paintComponent, so the standard border and child painting are
         * skipped.
         */
        public void paint(Graphics g) {
            paintComponent(g);
        }
        protected Color _color = null;
        protected boolean bDrawRollover = false;
        protected boolean bDrawPressed = false;
        protected Swatch _this = this;
    } // end of class Swatch
}
// end of class SimpleColorChooser
// -------------------------------------
