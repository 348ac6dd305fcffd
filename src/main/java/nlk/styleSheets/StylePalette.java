/*
 * Builds a floating style palette: four tabs edit text, box, line and map styles, with a feedback
 * panel under the tabs and a style sheet panel below, all tied to one StyleSheetMod. Edits flow
 * out through commitChange to the module, while incoming styles flow in through setStyleSheet,
 * whose Runnable unpacks a Hashtable into each tab panel on the Swing event thread. The selected
 * tab index and the I18N bundle are static, so every palette instance shares them.
 */
package nlk.styleSheets;

import core.base.CorePalette;
import core.util.I18N;

import java.awt.Dimension;
import java.awt.Font;
import java.util.Hashtable;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import nlk.base.ExtColor;
import nlk.base.ExtInsets;

public class StylePalette extends CorePalette
  {
  private StyleSheetMod _styleMod;

  protected TextPanel _textPanel;
  protected BoxPanel _boxPanel;
  protected LinePanel _linePanel;
  protected MapPanel _mapPanel;

  private JPanel _panel1, _panel2, _panelAll;
  protected JTabbedPane _jtp;
  /**
   * Static so a newly built palette reopens on the tab last chosen in any earlier one; valid
   * values are 0 to 3.
   */
  private static int selectedIndex = 0;
  /**
   * Copied from StyleSheetMod._i18n in the constructor, so that field must be set before a palette
   * is created.
   */
  private static I18N _i18n;
  private SSPanel _ssPanel;
  protected SSFeedBack _feedBack;

  /**
   * Toggles the tab strip and the four tab panels; the style sheet and feedback panels keep their
   * state.
   */
  public void setPanelsEnabled(boolean state)
    {
    _jtp.setEnabled(state);
    _textPanel.setEnabled(state);
    _boxPanel.setEnabled(state);
    _linePanel.setEnabled(state);
    _mapPanel.setEnabled(state);
    }

  public StylePalette(StyleSheetMod mod)
    {
    super();
    _i18n = StyleSheetMod._i18n;
    _styleMod = mod;

    _panel1 = new JPanel();
    _panel2 = new JPanel();
    _panelAll = new JPanel();

    _panel1.setLayout(new javax.swing.BoxLayout(_panel1, BoxLayout.Y_AXIS));
    _panel2.setLayout(new javax.swing.BoxLayout(_panel2, BoxLayout.Y_AXIS));
    _panelAll.setLayout(new javax.swing.BoxLayout(_panelAll, BoxLayout.Y_AXIS));

    // Built before SSFeedBack because the feedback panel needs it, then given the feedback through
    // setFeedBack, linking the two both ways.
    _ssPanel = new SSPanel(_styleMod);

    _feedBack = new SSFeedBack(mod, _ssPanel);
    _ssPanel.setFeedBack(_feedBack);

    _jtp = new JTabbedPane(JTabbedPane.BOTTOM);
    _jtp.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 10));

    _textPanel = new TextPanel(mod);
    _boxPanel = new BoxPanel(mod);
    _linePanel = new LinePanel(mod);
    _mapPanel = new MapPanel(mod);

    Border empty = new EmptyBorder(0, 0, 0, 0);

    String iconsDir = _i18n.getString("icons");

    _jtp.addTab(_i18n.getString("fontTab"), null, _textPanel, _i18n.getString("fontTip"));
    _jtp.addTab(_i18n.getString("objectTab"), null, _boxPanel, _i18n.getString("objectTip"));
    _jtp.addTab(_i18n.getString("strokeTab"), null, _linePanel, _i18n.getString("strokeTip"));
    _jtp.addTab(_i18n.getString("mapTab"), null, _mapPanel, _i18n.getString("mapTip"));
    _jtp.addChangeListener(new ChangeListener()
                             {
                             public void stateChanged(ChangeEvent evt)
                               { selectedIndex = _jtp.getSelectedIndex(); }
                             });
    // Runs after all four tabs exist so the stored index is in range.
    _jtp.setSelectedIndex(selectedIndex);

    setTitle(_i18n.getString("windowName"));

    _panel1.add(_jtp);
    // Stacks the tabs, an 8-pixel vertical gap and the feedback panel; _panelAll then places this
    // group above the style sheet panel.
    _panel1.add(Box.createRigidArea(new java.awt.Dimension(0, 8)));
    _panel1.add(_feedBack);

    _panelAll.add(_panel1);
    _panelAll.add(_ssPanel);

    getContentPane().add(_panelAll);
    }

  /**
   * Invoques _styleMod.setSelectedEntitiesAttribute.
   *
   * @param attribute the attribute to change.
   * @param object the Object representing the new value of the attribute.
   */
  public void commitChange(Object attribute, Object object)
    {
    _styleMod.setSelectedEntitiesAttribute(attribute, object);
    }

  /**
   * shows the given styles in the style dialog; the work is done later on the awt thread
   * by a setStyleSheetOnSwingThread.
   *
   * @param stylesHash a Hashtable containing the style values
   */
  public void setStyleSheet(Hashtable stylesHash)
    {
    new setStyleSheetOnSwingThread(stylesHash);
    }

  /**
   *  given a Hashtable it calls the members setAttribute method to show the styles in the style dialog
   */
  public class setStyleSheetOnSwingThread implements Runnable
    {
    protected Hashtable guiStyleSheet;

    public setStyleSheetOnSwingThread(Hashtable myStyleSheet)
      {
      // Only the reference is stored, so entries changed after scheduling but before run are what
      // the panels see.
      guiStyleSheet = myStyleSheet;
      // Scheduling from the constructor means creating an instance is enough to queue the update,
      // and each instance runs once.
      SwingUtilities.invokeLater(this);
      }

    public void run()
      {
      Object fontStyleObj;
      Object fontSizeObj;
      Object fontNameObj;
      Object horizAlignObj;
      Object vertAlignObj;
      Object textColorObj;
      Object locationObj;

      // Each lookup turns the UndefinedStyle marker, and likewise a missing key, into null before
      // the panels get it; the casts below expect Integer, String, ExtColor and ExtInsets and
      // throw ClassCastException for any other type.
      fontStyleObj = guiStyleSheet.get("text.font.style");
      if( fontStyleObj instanceof StyleSheetMod.UndefinedStyle == true )
        fontStyleObj = null;

      fontSizeObj = guiStyleSheet.get("text.font.size");
      if( fontSizeObj instanceof StyleSheetMod.UndefinedStyle == true )
        fontSizeObj = null;

      fontNameObj = guiStyleSheet.get("text.font.name");
      if( fontNameObj instanceof StyleSheetMod.UndefinedStyle == true )
        fontNameObj = null;

      horizAlignObj = guiStyleSheet.get("text.horizontal_alignment");
      if( horizAlignObj instanceof StyleSheetMod.UndefinedStyle == true )
        horizAlignObj = null;

      vertAlignObj = guiStyleSheet.get("text.vertical_alignment");
      if( vertAlignObj instanceof StyleSheetMod.UndefinedStyle == true )
        vertAlignObj = null;

      textColorObj = guiStyleSheet.get("text.color");
      if( textColorObj instanceof StyleSheetMod.UndefinedStyle == true )
        textColorObj = null;

      locationObj = guiStyleSheet.get("insets");
      if( locationObj instanceof StyleSheetMod.UndefinedStyle == true )
        locationObj = null;

      _textPanel.setAttributes((Integer)fontStyleObj, (Integer)fontSizeObj, (String)fontNameObj, (Integer)horizAlignObj, (Integer)vertAlignObj,
        (ExtColor)textColorObj, (ExtInsets)locationObj);

      Object backgroundObj = guiStyleSheet.get("background.color");
      if( backgroundObj instanceof StyleSheetMod.UndefinedStyle == true )
        backgroundObj = null;

      Object bitmapObj = guiStyleSheet.get("background.bitmap");
      if( bitmapObj instanceof StyleSheetMod.UndefinedStyle == true )
        bitmapObj = null;

      Object bitmapDrawModeObj = guiStyleSheet.get("background.bitmap.draw_mode");
      if( bitmapDrawModeObj instanceof StyleSheetMod.UndefinedStyle == true )
        bitmapDrawModeObj = null;

      Object hasShadowObj = guiStyleSheet.get("border.has.shadow");
      // A missing shadow flag counts as false, so without the key no shadow color is passed on.
      if( hasShadowObj == null )
        hasShadowObj = new Boolean(false);
      Object shadowColorObj = guiStyleSheet.get("border.shadow.color");
      /* by default no shadow */
      if( hasShadowObj instanceof StyleSheetMod.UndefinedStyle == true )
        {
        hasShadowObj = null;
        shadowColorObj = null;
        }
      else if( shadowColorObj instanceof StyleSheetMod.UndefinedStyle == true )
        shadowColorObj = null;
      else if( ((Boolean)hasShadowObj).booleanValue() == false )
        shadowColorObj = null;

      Object borderShapeObj = guiStyleSheet.get("border.shape");
      if( borderShapeObj instanceof StyleSheetMod.UndefinedStyle == true )
        borderShapeObj = null;

      Object maxTextWidth = guiStyleSheet.get("text.max.width");
      if( maxTextWidth instanceof StyleSheetMod.UndefinedStyle == true )
        maxTextWidth = null;

      // The text width must be a Float, while the other numeric values here are Integers.
      _boxPanel.setAttributes((ExtColor)backgroundObj, (Icon)bitmapObj, (Integer)bitmapDrawModeObj,
                              (ExtColor)shadowColorObj, (Integer)borderShapeObj, (Float)maxTextWidth);

      Object strokeColorObj = guiStyleSheet.get("line.color");
      if( strokeColorObj instanceof StyleSheetMod.UndefinedStyle == true )
        strokeColorObj = null;

      Object lineStyleObj = guiStyleSheet.get("line.style");
      if( lineStyleObj instanceof StyleSheetMod.UndefinedStyle == true )
        lineStyleObj = null;

      Object lineTypeObj = guiStyleSheet.get("line.type");
      if( lineTypeObj instanceof StyleSheetMod.UndefinedStyle == true )
        lineTypeObj = null;

      Object lineWidthObj = guiStyleSheet.get("line.thickness");
      if( lineWidthObj instanceof StyleSheetMod.UndefinedStyle == true )
        lineWidthObj = null;

      Object directionObj = guiStyleSheet.get("direction");
      if( directionObj instanceof StyleSheetMod.UndefinedStyle == true )
        directionObj = null;

      _linePanel.setAttributes((ExtColor)strokeColorObj, (Integer)lineStyleObj, (Integer)lineTypeObj, (Integer)lineWidthObj, (Integer)directionObj);
      if( guiStyleSheet.get("background.color") instanceof StyleSheetMod.UndefinedStyle == true )
        backgroundObj = null;
      if( guiStyleSheet.get("background.bitmap") instanceof StyleSheetMod.UndefinedStyle == true )
        bitmapObj = null;
      } //end of run method

    } // end of setStyleSheetOnSwingThread

  /**
   * sets the attributes of the MapPanel contained in the TabbedPanel
   *
   * @param backgroundColor the ExtColor to be set as backgroundColor
   * @param image the Icon representing the map background
   * @param drawMode background's draw mode
   */
  public void setMapPanel(Object backgroundColor, Object image, Integer drawMode, int left, int top, int right, int bottom)
    {
    // The untyped color and image are cast here, so callers must pass an ExtColor and an Icon or
    // null; the four ints go through unchanged.
    _mapPanel.setAttributes((ExtColor)backgroundColor, (Icon)image, drawMode, left, top, right, bottom);
    }

  // accessors to panels
  protected SSPanel getStyleSheetPanel()
    {
    // Gives package and subclass code access to the panels built in the constructor.
    return this._ssPanel;
    }

  protected SSFeedBack getFeedBackPanel()
    {
    return this._feedBack;
    }
  }; //end of class StylePalette
