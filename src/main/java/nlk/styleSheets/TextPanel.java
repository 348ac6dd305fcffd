/*
 * Builds and runs a Swing style panel for node text: font name and size, bold, italic and
 * underline toggles, a text color picker, a padding field, horizontal and vertical alignment
 * buttons, and a grid of popup buttons that insert math characters or MathML fragments into the
 * node being edited. Current attribute values are cached as the "style" client property on
 * representative controls. setAttributes writes that cache and the visible control state.
 * commitStyleChange reads the cache, works out the one changed attribute, sends it to the
 * StyleSheetMod, and then calls setAttributes again with the new values. commitStyleChange and
 * setEnabled always post their work to the event dispatch thread, and setAttributes reposts itself
 * when called from any other thread. Math insertions go through actionPerformed, which needs the
 * current map to be in text edit mode and may open the nested mtableDLG to ask for a table size.
 */
package nlk.styleSheets;

import core.base.CoreDialog;
import core.exception.ImageNotFoundXcp;
import core.util.CoreOptionPane;
import core.util.ImageLoader;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import nlk.base.ExtColor;
import nlk.base.ExtInsets;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalNode;
import nlk.util.ColorPickerButton;
import nlk.util.nodeTextHandlers.MathML.AbstractMLItem;
import nlk.util.nodeTextHandlers.MathML.MathMLUtils;
import nlk.util.nodeTextHandlers.TextEditHandler;

/**
 * <pre>
 * Justification:
 * -------------
 * The "TextPanel" class is a style-panel that supports the attributes
 * that apply to text on nodes.
 *
 * </pre>
 */
@SuppressWarnings("serial")
public class TextPanel
    extends StylePanel implements ActionListener
{
  /**
   * Builds every control, fills the font name list from the system, creates the math popup grid
   * and then lays everything out.
   */
  public TextPanel(StyleSheetMod styleMod)
  {
    super(styleMod);

    // Set up pick lists.
    _fontSizes = new Vector<String>();
    // The pick list holds only these sizes, but the combo is made editable below, so any text can
    // be typed; commitStyleChange accepts only positive integers.
    _fontSizes.addElement("9");
    _fontSizes.addElement("10");
    _fontSizes.addElement("12");
    _fontSizes.addElement("14");
    _fontSizes.addElement("16");
    _fontSizes.addElement("18");
    _fontSizes.addElement("24");
    _fontSizes.addElement("32");
    _fontSizes.addElement("48");

    _fontSizeCb = new JComboBox<String>(_fontSizes);
    _fontSizeCb.setEditable(true);
    // _itemListener and _actionListener come from the superclass: size changes arrive through the
    // item listener, while name and padding changes arrive through the action listener.
    _fontSizeCb.addItemListener(_itemListener);
    _fontSizeCb.setAlignmentX(Component.RIGHT_ALIGNMENT);
    _fontSizeCb.setToolTipText(_i18n.getString("FontSizeTip"));

    // Style buttons
    try
    {
      // All icon paths start with the localized "icons" prefix. Every button is created in this
      // one try block, so the first image that cannot be found ends the block and the buttons
      // after it are never assigned.
      String sIcons = _i18n.getString("icons");

      _alignLeftBtn =
          new JButton(ImageLoader.getImageAsImageIcon(this,
              sIcons + "AlignTxtLeft.gif"));

      fixUpButton(_alignLeftBtn, _i18n.getString("TextAlignLeftTip"));

      _alignCenterBtn =
          new JButton(ImageLoader.getImageAsImageIcon(this,
              sIcons + "AlignTxtCenter.gif"));

      fixUpButton(_alignCenterBtn, _i18n.getString("TextAlignCenterTip"));

      _alignRightBtn =
          new JButton(ImageLoader.getImageAsImageIcon(this,
              sIcons + "AlignTxtRight.gif"));

      fixUpButton(_alignRightBtn, _i18n.getString("TextAlignRightTip"));

      _alignTopBtn =
          new JButton(ImageLoader.getImageAsImageIcon(this,
              sIcons + "AlignTxtTop.gif"));

      fixUpButton(_alignTopBtn, _i18n.getString("TextAlignTopTip"));

      _alignVertCenterBtn =
          new JButton(ImageLoader.getImageAsImageIcon(this,
              sIcons + "AlignTxtVCenter.gif"));

      fixUpButton(_alignVertCenterBtn, _i18n.getString("TextAlignMiddleTip"));

      _alignBottomBtn =
          new JButton(ImageLoader.getImageAsImageIcon(this,
              sIcons + "AlignTxtBottom.gif"));

      fixUpButton(_alignBottomBtn, _i18n.getString("TextAlignBottomTip"));

      _boldBtn =
          new JButton(ImageLoader.getImageAsImageIcon(this, sIcons + "Bold.gif"));

      fixUpButton(_boldBtn, _i18n.getString("TextBoldTip"));

      _italicBtn =
          new JButton(ImageLoader.getImageAsImageIcon(this, sIcons + "Italic.gif"));

      fixUpButton(_italicBtn, _i18n.getString("TextItalicTip"));

      _underlineBtn =
          new JButton(ImageLoader.getImageAsImageIcon(this, sIcons + "Underline.gif"));

      fixUpButton(_underlineBtn, _i18n.getString("TextUnderlineTip"));

      // The color control is a ColorPickerButton rather than a plain JButton; commitStyleChange
      // later reads its _currentColor.
      _txtColorBtn =
          new ColorPickerButton(ImageLoader.getImageAsImageIcon(this,
              sIcons + "type_color1.gif"));

      fixUpButton(_txtColorBtn, _i18n.getString("TextColorTip"));
    }
    catch (ImageNotFoundXcp e)
    {
      e.printStackTrace();
    }

    // Determine what fonts are available on this system and load
    // them into a combo box.
    //
    String[] sTmpFonts = Toolkit.getDefaultToolkit().getFontList();

    // The toolkit font list is only a fallback: if asking the local graphics environment for
    // family names throws, the earlier list is kept.
    try
    {
      sTmpFonts =
          GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
    }
    catch (Exception e)
    {}

    // setAttributes selects this blank entry when there is no font name or the name is not
    // installed, and commitStyleChange ignores a selection of the blank.
    _fontNames = new String[sTmpFonts.length + 1]; // all fonts plus a blank entry.
    System.arraycopy(sTmpFonts, 0, _fontNames, 0, sTmpFonts.length);
    _fontNames[sTmpFonts.length] = " ";

    _fontNameCb = new JComboBox<String>(_fontNames);
    _fontNameCb.putClientProperty("iTouchedIt", "true");
    _fontNameCb.addActionListener(_actionListener);
    _fontNameCb.setEditable(false);
    _fontNameCb.setToolTipText(_i18n.getString("FontNameTip"));

    _paddingFld = new JTextField();
    _paddingFld.addActionListener(_actionListener);
    _paddingFld.setHorizontalAlignment(SwingConstants.RIGHT);
    _paddingFld.setToolTipText(_i18n.getString("TextPaddingTip"));

    JPanel p = new JPanel( new GridLayout(3,4,2,2));
    p.setOpaque(false);

    // MathButtons has twelve rows, which fill the 3 by 4 grid exactly. Each row supplies the icon
    // name prefix, the second argument for buildMathButton and the cell table. The buttons are
    // also kept in _vMathButtons so that setAttributes can enable or disable them together.
    for(int i=0;i<MathButtons.length;i++)
    {
      PopupButton mpb = buildMathButton((String) MathButtons[i][0],(String) MathButtons[i][1],(String[][]) MathButtons[i][2]);

      _vMathButtons.add(mpb);
      p.add(mpb);
    }

    _tpMathCharSet = new ToolPanel(_i18n.getString("MathCharacterSet"),p);

    // layoutPanel places the components built above, so it has to run after all of them exist.
    layoutPanel();
  }

  /**
   * Creates one math popup. The plain icon goes on the button, while the Popup icon and the cell
   * data go to an ImageGridButton whose actions are routed to this panel's actionPerformed. If
   * either image cannot be loaded, the stack trace is printed and null is returned.
   */
  public PopupButton buildMathButton(String sIconPrefix, String sTipPrefix, String[][] sData)
  {
    PopupButton pb = null;

    String  sIcons = _i18n.getString("icons");

    try
    {
      ImageIcon  ii = ImageLoader.getImageAsImageIcon(this, sIcons + "math/"+sIconPrefix+".gif");
      ImageIcon pii = ImageLoader.getImageAsImageIcon(this, sIcons + "math/"+sIconPrefix+"Popup.gif");

      ImageGridButton igb = new ImageGridButton(pii,sTipPrefix,sData);

      igb.addActionListener(this);

      pb = new PopupButton(ii,igb);
    }
    catch (ImageNotFoundXcp e)
    {
      e.printStackTrace();
    }
    return pb;
  }

  /**
   * Arranges the controls in one vertical box: the font name and size first, then the style
   * buttons beside the padding field, then the alignment buttons, then the math tool panel, with
   * expanding spacers between the rows. Sizes are fixed in pixels, and the combos and field use a
   * 10 point plain sans-serif font.
   */
  public void layoutPanel()
  {
    final Font sFont = new Font("SansSerif", Font.PLAIN, 10);

    Box mainBox = Box.createVerticalBox();
    Box row1 = Box.createHorizontalBox();
    Box row2 = Box.createHorizontalBox();
    Box sPane = Box.createVerticalBox();
    Box styleRow = Box.createHorizontalBox();
    Box bPane = Box.createVerticalBox();
    Box aPane = Box.createHorizontalBox();

    setLayout(new BorderLayout());
    add(mainBox);
    mainBox.add(row1);
    mainBox.add(createExpandingVerticalSpace());
    mainBox.add(row2);
    row2.add(sPane);
    row2.add(createStaticHorizontalSpace(1));
    row2.add(bPane);
    mainBox.add(createExpandingVerticalSpace());
    mainBox.add(aPane);
    mainBox.add(createExpandingVerticalSpace());
    mainBox.add(_tpMathCharSet);
    mainBox.add(createExpandingVerticalSpace());

    /*****************************************************************************
     *  Font Name and Font Size Text Fields + ComboBoxes on a TitledBorder       *
     *****************************************************************************/
    row1.setBorder(
        BorderFactory.createCompoundBorder(
            BorderFactory.createTitledBorder(new EtchedBorder(), _i18n
                .getString("textFontPanel"), TitledBorder.LEFT,
                TitledBorder.TOP, _dlgFont),
            BorderFactory.createEmptyBorder(0, 3, 3, 3)));

    // The name combo prefers 110 by 20 pixels and may widen up to 1000, but its height stays at
    // 20; the size combo below follows the same rule at 45 pixels wide.
    Dimension prefSize2 = new Dimension(110, 20);
    _fontNameCb.setFont(sFont);
    _fontNameCb.setMinimumSize(prefSize2);
    _fontNameCb.setPreferredSize(new Dimension(prefSize2));
    _fontNameCb.setMaximumSize(new Dimension(1000, prefSize2.height));

    Dimension prefSize3 = new Dimension(45, 20);
    _fontSizeCb.setFont(sFont);
    _fontSizeCb.setMinimumSize(prefSize3);
    _fontSizeCb.setPreferredSize(new Dimension(prefSize3));
    _fontSizeCb.setMaximumSize(new Dimension(1000, prefSize3.height));

    row1.add(_fontNameCb);
    row1.add(createStaticHorizontalSpace(5));
    row1.add(_fontSizeCb);

    /*****************************************************************************
     *  Style Buttons on a TitledBorder                                          *
     *****************************************************************************/
    sPane.setBorder(BorderFactory.createCompoundBorder(
        BorderFactory.createTitledBorder(new EtchedBorder(), _i18n
            .getString("textStylePanel"), TitledBorder.LEFT,
            TitledBorder.TOP, _dlgFont),
        BorderFactory.createEmptyBorder(0, 0, 3, 0)));

    sPane.add(createExpandingVerticalSpace());
    sPane.add(styleRow);
    sPane.add(createExpandingVerticalSpace());
    styleRow.add(createExpandingHorizontalSpace());
    styleRow.add(_boldBtn);
    styleRow.add(createExpandingHorizontalSpace());
    styleRow.add(_italicBtn);
    styleRow.add(createExpandingHorizontalSpace());
    styleRow.add(_underlineBtn);
    styleRow.add(createExpandingHorizontalSpace());

    JSeparator js = new JSeparator(javax.swing.SwingConstants.VERTICAL);
    // The vertical separator takes the color button's preferred height so that it spans the style
    // row.
    int iStyleHeight = _txtColorBtn.getPreferredSize().height;
    Dimension jsD = js.getPreferredSize();

    jsD.height = iStyleHeight;
    js.setPreferredSize(jsD);
    js.setMaximumSize(new Dimension(jsD));
    styleRow.add(js);
    styleRow.add(createExpandingHorizontalSpace());
    styleRow.add(_txtColorBtn);
    styleRow.add(createExpandingHorizontalSpace());

    /*****************************************************************************
     *  Padding Field                                                            *
     *****************************************************************************/
    bPane.setBorder(BorderFactory.createCompoundBorder(
        BorderFactory.createTitledBorder(new EtchedBorder(), _i18n
            .getString("textPadding"), TitledBorder.CENTER,
            TitledBorder.TOP, _dlgFont),
        BorderFactory.createEmptyBorder(0, 5, 0, 7)));

    // Minimum, preferred and maximum sizes are all 25 by 25 pixels, so the box layout cannot
    // stretch the padding field.
    Dimension prefSize = new Dimension(25, 25);
    _paddingFld.setFont(sFont);
    _paddingFld.setMinimumSize(prefSize);
    _paddingFld.setPreferredSize(new Dimension(prefSize));
    _paddingFld.setMaximumSize(new Dimension(prefSize));

    bPane.add(createExpandingVerticalSpace());
    bPane.add(_paddingFld);
    bPane.add(createExpandingVerticalSpace());

    /*****************************************************************************
     *  Alignment Buttons on a TitledBorder                                      *
     *****************************************************************************/
    aPane.setBorder(BorderFactory.createCompoundBorder(
        BorderFactory.createTitledBorder(new EtchedBorder(), _i18n
            .getString("textAlignment"), TitledBorder.LEFT,
            TitledBorder.TOP, _dlgFont),
        BorderFactory.createEmptyBorder(0, 0, 3, 0)));

    aPane.add(createExpandingHorizontalSpace());
    aPane.add(_alignLeftBtn);
    aPane.add(createStaticHorizontalSpace(2));
    aPane.add(_alignCenterBtn);
    aPane.add(createStaticHorizontalSpace(2));
    aPane.add(_alignRightBtn);
    aPane.add(createStaticHorizontalSpace(5));

    JSeparator js1 = new JSeparator(javax.swing.SwingConstants.VERTICAL);
    // This separator is made 4 pixels taller than an alignment button.
    int iHeight = _alignRightBtn.getPreferredSize().height + 4;
    Dimension jsD1 = js1.getPreferredSize();

    jsD1.height = iHeight;
    js1.setPreferredSize(jsD1);
    js1.setMaximumSize(new Dimension(jsD1));
    aPane.add(js1);
    aPane.add(createStaticHorizontalSpace(5));
    aPane.add(_alignTopBtn);
    aPane.add(createStaticHorizontalSpace(2));
    aPane.add(_alignVertCenterBtn);
    aPane.add(createStaticHorizontalSpace(2));
    aPane.add(_alignBottomBtn);
    aPane.add(createExpandingHorizontalSpace());
  }

  /**
   * Re-issues setAttributes on the Swing event thread.
   */
  public class
  setAttributesOnSwingThread
      implements Runnable
  {
    /**
     * A snapshot of the arguments, kept so that run can replay the call on the event thread.
     */
    protected Integer fontStyle;
    protected Integer fontSize;
    protected String fontName;
    protected Integer horzTxtAlignment;
    protected Integer verTxtAlignment;
    protected ExtColor txtColor;
    protected ExtInsets padding;

    /**
     * Constructing the object is enough: it posts itself with invokeLater, so callers create it
     * and drop the reference.
     */
    public
    setAttributesOnSwingThread(Integer fontStyle,Integer fontSize,String fontName,  // txtAttributes
                               Integer horzTxtAlignment,Integer verTxtAlignment,    // aligmentAttributes
                               ExtColor txtColor,                                   // colorAttributes
                               ExtInsets padding)                                   // paddingAttributes
    {
      this.fontStyle = fontStyle;
      this.fontSize = fontSize;
      this.fontName = fontName;
      this.horzTxtAlignment = horzTxtAlignment;
      this.verTxtAlignment = verTxtAlignment;
      this.txtColor = txtColor;
      this.padding = padding;

      SwingUtilities.invokeLater(this);
    }

    /**
     * Calls back into setAttributes, which now runs on the event dispatch thread and does the
     * work.
     */
    public void run()
    { setAttributes(fontStyle,fontSize,fontName,horzTxtAlignment,verTxtAlignment,txtColor,padding); }
  }

  /**
   * Shows a set of text attribute values in the controls and caches each value as the "style"
   * client property on one control. The font style goes on the bold button, horizontal alignment
   * on the left button, vertical alignment on the top button, and each other value on its own
   * control. A null argument means there is no value and shows a neutral state. Off the event
   * thread the call is reposted and returns at once, so the controls have not changed yet when it
   * returns.
   */
  public synchronized void setAttributes(Integer iFontStyle,Integer iFontSize,String sFontName,Integer iHorzTxtAlignment,Integer iVerTxtAlignment,ExtColor txtColor, ExtInsets padding)
  {
    if ( !SwingUtilities.isEventDispatchThread() )
    {
      new setAttributesOnSwingThread(iFontStyle,iFontSize,sFontName,iHorzTxtAlignment,iVerTxtAlignment,txtColor,padding);
      return;
    }

    // bIgnoreChanges stays true while the controls are set from code, and it is cleared only at
    // the end of the method.
    bIgnoreChanges       = true;

    // The misspelled name is mapped so that it can match the installed SansSerif entry.
    if(sFontName != null && sFontName.equals("SanSerif"))
      sFontName = "SansSerif";

    // Every toggle is cleared first, so a null style leaves all three off.
    _boldBtn.putClientProperty("style",iFontStyle);
    _boldBtn.setSelected(false);
    _italicBtn.setSelected(false);
    _underlineBtn.setSelected(false);

    if(iFontStyle != null)
    {
      // Each button tests one bit: Font.BOLD (1), Font.ITALIC (2) and 4 for underline. A style of
      // 5 therefore selects bold and underline but not italic.
      _boldBtn.setSelected(0 != (iFontStyle.intValue() & Font.BOLD));
      _italicBtn.setSelected(0 != (iFontStyle.intValue() & Font.ITALIC));
      _underlineBtn.setSelected(0 != (iFontStyle.intValue() & 4));
    }

    _fontSizeCb.putClientProperty("style",iFontSize);

    // A null size shows a blank, and the editable combo accepts text that is not in its list.
    if(iFontSize == null)
      _fontSizeCb.setSelectedItem(" ");
    else
      _fontSizeCb.setSelectedItem(iFontSize.toString());

    _fontNameCb.putClientProperty("style",sFontName);

    if(sFontName == null)
    {
      _fontNameCb.setSelectedItem(" ");
    }
    else
    {
      // The whole array is scanned without stopping early. When the name is not among the
      // installed fonts, the cached name is cleared as well, so a later commit compares against
      // null rather than the unknown name.
      boolean bFound = false;

      for(int i=0; i < _fontNames.length; i++)
      {
        if(sFontName.equals(_fontNames[i]))
        {
          _fontNameCb.setSelectedItem(sFontName);
          bFound = true;
        }
      }
      if(bFound == false)
      {
        _fontNameCb.putClientProperty("style",null);
        _fontNameCb.setSelectedItem(" ");
      }
    }

    _alignLeftBtn.putClientProperty("style",iHorzTxtAlignment);

    // With no value the center button is shown selected. Otherwise 2 selects left, 3 selects right
    // and 1 selects center, and any other value selects none of them.
    if(iHorzTxtAlignment == null)
    {
      _alignLeftBtn.setSelected(false);
      _alignRightBtn.setSelected(false);
      _alignCenterBtn.setSelected(true);
    }
    else
    {
      _alignLeftBtn.setSelected(iHorzTxtAlignment.intValue() == 2);
      _alignRightBtn.setSelected(iHorzTxtAlignment.intValue() == 3);
      _alignCenterBtn.setSelected(iHorzTxtAlignment.intValue() == 1);
    }

    _alignTopBtn.putClientProperty("style",iVerTxtAlignment);

    // The same scheme applies vertically: null shows the middle button selected, 4 selects top, 1
    // selects middle and 5 selects bottom.
    if(iVerTxtAlignment == null)
    {
      _alignTopBtn.setSelected(false);
      _alignVertCenterBtn.setSelected(true);
      _alignBottomBtn.setSelected(false);
    }
    else
    {
      _alignTopBtn.setSelected(iVerTxtAlignment.intValue() == 4);
      _alignVertCenterBtn.setSelected(iVerTxtAlignment.intValue() == 1);
      _alignBottomBtn.setSelected(iVerTxtAlignment.intValue() == 5);
    }

    _txtColorBtn.putClientProperty("style",txtColor);

    // With no color, the picker shows the panel's own background color while the cached value
    // stays null.
    if(txtColor == null)
      _txtColorBtn.setColor(new ExtColor(getBackground()));
    else
      _txtColorBtn.setColor(txtColor);

    _paddingFld.putClientProperty("style",padding);

    // Only the left inset is shown; commitStyleChange writes the same number to all four sides.
    if(padding == null)
      _paddingFld.setText("");
    else
      _paddingFld.setText(String.valueOf(padding.left));

    // updateToggleBtn runs only after every selected flag above has been set.
    updateToggleBtn(_alignTopBtn);
    updateToggleBtn(_alignVertCenterBtn);
    updateToggleBtn(_alignBottomBtn);
    updateToggleBtn(_alignLeftBtn);
    updateToggleBtn(_alignRightBtn);
    updateToggleBtn(_alignCenterBtn);
    updateToggleBtn(_boldBtn);
    updateToggleBtn(_italicBtn);
    updateToggleBtn(_underlineBtn);

    // The math buttons are enabled only while a current map exists and is in text edit mode, and
    // this is re-evaluated on every call.
    boolean bEnabled = false;

    if( (_styleMod._currentCMap != null) && (_styleMod._currentCMap.isInTextEditMode()) )
      bEnabled = true;

    for(Enumeration ee = _vMathButtons.elements();ee.hasMoreElements();)
    {
      PopupButton pb = (PopupButton ) ee.nextElement();
            pb.setEnabled(bEnabled);
    }

    bIgnoreChanges        = false;
  }

  /**
   * Always defers the commit through invokeLater, even when already on the event thread, so it
   * runs after the events already queued.
   */
  public void commitStyleChange(Object comp, int iEvent)
  {
    new commitStyleChangeOnSwingThread(comp,iEvent);
  }

  public class
  commitStyleChangeOnSwingThread
      implements Runnable
  {
    /**
     * The control that changed; run matches it against the panel's controls by identity.
     */
    protected Object obj;
    protected int selection;

    public
    commitStyleChangeOnSwingThread(Object obj,int selection)
    {
      this.obj = obj;
      this.selection = selection;

      SwingUtilities.invokeLater(this);
    }

    /**
     * Reads the cached values and works out the single attribute that the source control changed.
     * It sends that attribute to setSelectedEntitiesAttribute and then calls setAttributes with
     * the cached values plus the new one, so the controls and the cache agree. Each branch returns
     * without sending anything when the value is unchanged or invalid, and a disabled panel
     * ignores the change.
     */
    public void run()
    {
      if(!isEnabled())
          return;

      // These locals start as the cache that setAttributes wrote. One of them is overwritten below
      // and then passed back to setAttributes.
      Integer     fntStyle     = (Integer)_boldBtn.getClientProperty("style");
      Integer     fntSizeStyle = (Integer)_fontSizeCb.getClientProperty("style");
      String      fntNameStyle = (String)_fontNameCb.getClientProperty("style");
      Integer     horzTxtStyle = (Integer)_alignLeftBtn.getClientProperty("style");
      Integer     vrtTxtStyle  = (Integer)_alignTopBtn.getClientProperty("style");
      ExtColor    txtColor      = (ExtColor)_txtColorBtn.getClientProperty("style");
      ExtInsets   paddingStyle = (ExtInsets)_paddingFld.getClientProperty("style");

      String sAttributeName = null;
      Object newValue       = null;

      if( obj == _boldBtn )
      {
        sAttributeName = "text.font.style";

        Integer aFS;

        // The bit is flipped in the cached style, but only the bold bit is sent, combined with
        // 0xff10. With a cached style of 3, bold becomes 3 ^ 1 = 2 and the value sent is 0xff10 |
        // (2 & 1) = 0xff10. With no cached style, the style becomes 1 and 0xff11 is sent.
        if(fntStyle == null)
          aFS = new Integer(Font.BOLD);
        else
          aFS = new Integer(fntStyle.intValue() ^ Font.BOLD);

        fntStyle = aFS;
        newValue = new Integer(0xff10 | (fntStyle.intValue()&Font.BOLD));
      }
      else if( obj == _italicBtn )
      {
        sAttributeName = "text.font.style";

        Integer aFS;

        // Italic follows the same scheme with 0xff20: a cached style of 1 becomes 1 ^ 2 = 3, and
        // 0xff20 | 2 = 0xff22 is sent.
        if(fntStyle == null)
          aFS = new Integer(Font.ITALIC);
        else
          aFS = new Integer(fntStyle.intValue() ^ Font.ITALIC);

        fntStyle = aFS;
        newValue = new Integer(0xff20 | (fntStyle.intValue()&Font.ITALIC));
      }
      else if( obj == _underlineBtn )
      {
        sAttributeName = "text.font.style";

        Integer aFS;

        // Underline uses bit 4 and 0xff40: with a null style the style becomes 4, and 0xff44 is
        // sent.
        if(fntStyle == null)
          aFS = new Integer(4);
        else
          aFS = new Integer(fntStyle.intValue() ^ 4);

        fntStyle = aFS;
        newValue = new Integer(0xff40 | (fntStyle.intValue()&4));
      }
      else if( obj == _alignLeftBtn )
      {
        // Clicking the alignment that is already cached sends nothing. Otherwise left writes 2,
        // right writes 3 and center writes 1 to text.horizontal_alignment.
        if( (horzTxtStyle != null) && (horzTxtStyle.intValue() == 2) )
          return;

        sAttributeName = "text.horizontal_alignment";
        newValue = horzTxtStyle = new Integer(2);
      }
      else if( obj == _alignRightBtn )
      {
        if( (horzTxtStyle != null) && (horzTxtStyle.intValue() == 3) )
          return;

        sAttributeName = "text.horizontal_alignment";
        newValue = horzTxtStyle = new Integer(3);
      }
      else if( obj == _alignCenterBtn )
      {
        if( (horzTxtStyle != null) && (horzTxtStyle.intValue() == 1) )
          return;

        sAttributeName = "text.horizontal_alignment";
        newValue = horzTxtStyle = new Integer(1);
      }
      else if( obj == _alignTopBtn )
      {
        // The vertical buttons follow the same rule, writing 4 for top, 5 for bottom and 1 for
        // middle.
        if( (vrtTxtStyle != null) && (vrtTxtStyle.intValue() == 4) )
          return;

        sAttributeName = "text.vertical_alignment";
        newValue = vrtTxtStyle = new Integer(4);
      }
      else if( obj == _alignBottomBtn )
      {
        if( (vrtTxtStyle != null) && (vrtTxtStyle.intValue() == 5) )
          return;

        sAttributeName = "text.vertical_alignment";
        newValue = vrtTxtStyle = new Integer(5);
      }
      else if( obj == _alignVertCenterBtn )
      {
        if( (vrtTxtStyle != null) && (vrtTxtStyle.intValue() == 1) )
          return;

        sAttributeName = "text.vertical_alignment";
        newValue = vrtTxtStyle = new Integer(1);
      }
      else if ( obj == _fontSizeCb )
      {
        try
        {
          // A selection that is blank or not an integer throws here, and newValue stays null.
          newValue = new Integer((String)_fontSizeCb.getSelectedItem());
        }
        catch (Exception e)
        {}

        // Null or non-positive sizes are refused: the combo is put back to the cached size when
        // there is one, the toolkit beeps, and nothing is sent. For example, typing 0 or "abc"
        // with a cached size of 12 beeps and shows 12 again.
        if( (newValue == null) || (((Integer)newValue).intValue() <= 0 ) )
        {
          if (fntSizeStyle != null)
          {
            _fontSizeCb.putClientProperty("iTouchedIt","true");
            _fontSizeCb.setSelectedItem(fntSizeStyle.toString());
          }
          Toolkit.getDefaultToolkit().beep();
          return;
        }

        // A size equal to the cached one sends nothing.
        if( (fntSizeStyle != null) && (((Integer)newValue).intValue() == fntSizeStyle.intValue()) )
          return;

        sAttributeName = "text.font.size";
        newValue = fntSizeStyle = (Integer)newValue;
      }
      else if ( obj == _fontNameCb )
      {
        // Selecting the blank entry, or the name that is already cached, ends the commit without a
        // change.
        newValue = _fontNameCb.getSelectedItem();     // sFontName

        if( (newValue == null) || ((String)newValue).equals(" ") || ((String)newValue).equals(fntNameStyle) )
          return;

        sAttributeName = "text.font.name";
        newValue = fntNameStyle = (String)newValue;
      }
      else if ( obj == _paddingFld )
      {
        String paddingText = _paddingFld.getText();

        // An empty or whitespace-only field is left as it is and sends nothing.
        if( paddingText.trim().equals("") )
          return;

        // -999999 marks a failed parse, so typing that exact number is handled like text that is
        // not a number. parseInt does not trim, so " 5" also fails. On failure the field is reset
        // to the cached left inset, or emptied if there is none, and the toolkit beeps; for
        // example, "12px" with a cached 4 resets the field to 4.
        int padding = -999999;

        try
        {
          padding = Integer.parseInt(paddingText);
        }
        catch(NumberFormatException e)
        {}

        if(padding == -999999)
        {
          String sIns = "";

          if(paddingStyle != null)
            sIns = ""+paddingStyle.left;

          _paddingFld.setText(sIns);
          Toolkit.getDefaultToolkit().beep();
          return;
        }

        // Only the left inset is compared. A new value is written as equal insets on all four
        // sides, so entering 6 sends insets of 6, 6, 6, 6.
        if( (paddingStyle != null) && (paddingStyle.left == padding) )
          return;

        sAttributeName = "insets";
        newValue = paddingStyle = new ExtInsets(padding,padding,padding,padding);
      }
      else if( obj == _txtColorBtn )
      {
        // The reference test covers the case where both colors are null; otherwise equals decides.
        ExtColor nextColor = _txtColorBtn._currentColor;

        if( (nextColor == txtColor) || (nextColor.equals(txtColor)) )  // first equality if null..
          return;

        sAttributeName = "text.color";
        txtColor      = nextColor;
        newValue = nextColor;
      }

      // Reached only when no branch returned early. The setAttributes call afterwards refreshes
      // the controls and the cache from the updated locals; for example, after toggling bold from
      // a style of 3, the bold button caches 2.
      _styleMod.setSelectedEntitiesAttribute(sAttributeName,newValue);

      setAttributes(fntStyle,fntSizeStyle,fntNameStyle,horzTxtStyle,vrtTxtStyle,txtColor,paddingStyle);
    }
  }

  /**
   * Overrides the component's setEnabled so that all the work is deferred to the event thread; the
   * superclass state is changed by superSetEnabled inside run.
   */
  public void setEnabled(boolean bEnabled )
  { new setEnabledOnSwingThread(bEnabled); }
  public class
  setEnabledOnSwingThread
      implements Runnable
  {
    protected boolean bEnabled;
    public
    setEnabledOnSwingThread(boolean bEnabled)
    {
      this.bEnabled = bEnabled;

      SwingUtilities.invokeLater(this);
    }

    public void run()
    {
      // Disabling also makes the size combo and the padding field non-editable, and it passes each
      // button to setCompDisabled.
      if (!bEnabled)
      {
        _fontSizeCb.setEnabled(false);
        _fontNameCb.setEnabled(false);
        _paddingFld.setEnabled(false);
        _tpMathCharSet.setEnabled(false);

        _fontSizeCb.setEditable(false);
        _paddingFld.setEditable(false);
        setCompDisabled(_boldBtn);
        setCompDisabled(_italicBtn);
        setCompDisabled(_underlineBtn);
        setCompDisabled(_alignLeftBtn);
        setCompDisabled(_alignRightBtn);
        setCompDisabled(_alignCenterBtn);
        setCompDisabled(_alignTopBtn);
        setCompDisabled(_alignVertCenterBtn);
        setCompDisabled(_alignBottomBtn);

        setCompDisabled(_txtColorBtn);
      }
      // Make sure everything is enabled that should be enabled
      // if our parent is enabled.
      //
      if (bEnabled)
      {
        // Re-enabling turns every control on and then replays the cached values through
        // setAttributes, so the toggle states and the math button enablement are recomputed from
        // the cache. superSetEnabled runs after either branch.
        _fontSizeCb.setEnabled(true);
        _fontNameCb.setEnabled(true);
        _paddingFld.setEnabled(true);
        _tpMathCharSet.setEnabled(true);

        _fontSizeCb.setEditable(true);
        _paddingFld.setEditable(true);

        _boldBtn.setEnabled(true);
        _italicBtn.setEnabled(true);
        _underlineBtn.setEnabled(true);
        _alignLeftBtn.setEnabled(true);
        _alignRightBtn.setEnabled(true);
        _alignCenterBtn.setEnabled(true);
        _alignTopBtn.setEnabled(true);
        _alignVertCenterBtn.setEnabled(true);
        _alignBottomBtn.setEnabled(true);

        _txtColorBtn.setEnabled(true);

        Integer   fntStyle = (Integer)_boldBtn.getClientProperty("style");
        Integer   fntSize  = (Integer)_fontSizeCb.getClientProperty("style");
        String    fntName  = (String)_fontNameCb.getClientProperty("style");
        Integer   txtHAlgn = (Integer)_alignLeftBtn.getClientProperty("style");
        Integer   txtVAlgn = (Integer)_alignTopBtn.getClientProperty("style");
        ExtColor  txtColor = (ExtColor)_txtColorBtn.getClientProperty("style");
        ExtInsets padding  = (ExtInsets)_paddingFld.getClientProperty("style");

        setAttributes(fntStyle,fntSize,fntName,txtHAlgn,txtVAlgn,txtColor,padding);
      }
      superSetEnabled(bEnabled);
    }
  }

  /**
   * Inserts the text of a chosen math button entry into the node
   * currently being edited.
   */
  public void actionPerformed(ActionEvent e)
  {
    // The action command must split on ':' into exactly two tokens, a name and a value. Any other
    // count ends the call, so a value that contains ':' is never inserted.
    StringTokenizer st = new StringTokenizer(e.getActionCommand(),":");

    if( st.countTokens() != 2)
      return;

    String sName = st.nextToken();
    String sVal  = st.nextToken();

    // Values starting with '0' are skipped, such as the "0" cell of MathEquality. Entries such as
    // "(0) <sum/>" start with '(' and pass this check.
    if(sVal.charAt(0) == '0')
      return;

    // Nothing is inserted unless the current map is in text edit mode.
    if(!_styleMod._currentCMap.isInTextEditMode())
      return;

    String sText = sVal;

    // The last MathTable row holds keywords for the size dialog rather than markup.
    // "mtableDLG_rows" opens the dialog with 1 row and 10 columns, and "mtableDLG_cols" opens it
    // with 10 rows and 1 column. "mtableDLG_rows&cols" matches neither suffix, so it starts at 10
    // by 10. If _bOK is false the call ends; otherwise mtable turns the chosen size into markup.
    if(sVal.startsWith("mtableDLG_"))
    {
      int iRows = 10;
      int iCols = 10;

      if(sVal.endsWith("_rows"))
        iRows = 1;

      if(sVal.endsWith("_cols"))
        iCols = 1;

      mtableDLG mD = new mtableDLG(_styleMod,iRows,iCols);
      mD.centerOnCoreWnd();
      mD.setVisible(true);

      if(!mD._bOK)
        return;

      sText = mtable(mD._iRows,mD._iCols);
    }

    // Takes the first selected graphical entity, so at least one entity must be selected. Any
    // entity that is not a GraphicalNode leaves the method with no effect.
    GraphicalEntity pos      = (GraphicalEntity)_styleMod._currentCMap.getSelectedGraphicalEntitys().nextElement();

    if(pos instanceof GraphicalNode)
    {
      int iCursorOffset=0;

      // Strips a leading "(n) " prefix and keeps n as the number of positions to move the cursor
      // back after inserting. For "(1) <msqrt> ...", the first ')' is at index 2, so n is 1 and
      // the text from index 4 on is inserted. Text with no ')' makes substring throw, which is
      // caught, leaving the offset at 0 and the text whole.
      try
      {
        int i = sText.indexOf(")");
        iCursorOffset = Integer.parseInt(sText.substring(1,i));
        sText = sText.substring(i + 2);

      }
      catch(Exception ee)
      {}

      GraphicalNode gn = (GraphicalNode)pos;
      TextEditHandler teh       = _styleMod._currentCMap.getTextEditHandler();
      boolean         bTextIsML = MathMLUtils.isMathML(sText);
      boolean         bNodeIsML = gn.getDrawHandler() instanceof AbstractMLItem;
      // Any selected text is removed first. When something was removed, the node is redrawn and
      // insertion is forced on, whatever the handler's insert mode was.
      Object[]        oRemText  = teh.removeSelectedText();
      boolean         bInsert   = teh.getInsertMode();

      if(oRemText != null)
      {
        _styleMod._currentCMap.redrawEntity(gn);
        bInsert = true;
      }

      Object tfua = null;

      // Plain text goes in at the cursor using the handler's insert mode, and the cursor is moved
      // back by the offset only if addText returns non-null.
      if(!bTextIsML)
      {
        if(teh.addText(sText,bInsert) != null)
        {
          if(!sName.equals("NONE"))
          { }

          _styleMod._currentCMap.redrawEntity(gn);
          teh.setCursorPos(teh.getCursorPos() - iCursorOffset);
        }
      }
      else
      {
        // Before MathML can go into a node whose draw handler is not an AbstractMLItem, the node's
        // current label is rewritten as a MathML document holding that label as encoded mtext, so
        // the fragment can be added inside it.
        if(!bNodeIsML)
        {
          String sCurrentNodeLabel = gn.getNodeLabel();
          StringBuffer sb = new StringBuffer();
                       sb.append("<math xmlns=\"http://www.w3.org/1998/Math/MathML\">");
                       sb.append(" <mrow> <mtext> ");
                       sb.append( MathMLUtils.encodeSpecialCharacters(sCurrentNodeLabel) );
                       sb.append(" </mtext> </mrow> ");
                       sb.append("</math>");

          gn.getNodeRef().setLabel(sb.toString());
          _styleMod._currentCMap.redrawEntity(pos);
        }
        // #1 Add the new inserted text fragment.
        //
        tfua = teh.addText(sText,true);
        //
        if(tfua != null)
        {
          _styleMod._currentCMap.redrawEntity(gn);
          teh.setCursorPos(teh.getCursorPos() - iCursorOffset);
        }
        // #2 If we removed text above make a second text fragment with
        //    the old text.
        //
        if(oRemText != null)
        {
          // When an offset was used, the cursor is then moved one position forward after the old
          // text is re-added.
          tfua = teh.addText((String)oRemText[0],true);
          if(tfua != null)
          {
            _styleMod._currentCMap.redrawEntity(gn);

            if(iCursorOffset != 0)
              teh.setCursorPos(teh.getCursorPos() + 1);
          }
        }
      }
      _styleMod._currentCMap.getContainingCoreWnd().toFront();
      _styleMod._currentCMap.requestFocus();
    }
  }

//
// The math panel.
//

  public static String mfenced(String left,String right)
  {
    // Builds a one-slot fenced fragment; the "(1) " prefix makes actionPerformed move the cursor
    // back one position after inserting it.
    StringBuffer sb = new StringBuffer("(1) <mfenced open=\"");
                 sb.append(left);
                 sb.append("\" close=\"");
                 sb.append(right);
                 sb.append("\"> <mtext> </mtext> </mfenced>");
    return sb.toString();
  }

  public static String mfenced(String left,String divide,String right)
  {
    // The two-slot form: an outer fence with the given open and close holds an inner fence that
    // has no opening delimiter and uses divide as its closing one, followed by a second empty
    // mtext, and the prefix is 2.
    StringBuffer sb = new StringBuffer("(2) <mfenced open=\"");
                 sb.append(left);
                 sb.append("\" close=\"");
                 sb.append(right);
                 sb.append("\"> ");

                 sb.append("<mfenced open=\"\" close=\"");
                 sb.append(divide);
                 sb.append("\"> <mtext> </mtext> </mfenced>");

                 sb.append(" <mtext> </mtext> </mfenced>");
    return sb.toString();
  }

  public static String mtable(int iRows,int iCols)
  {
    // The prefix is the cell count, so the cursor moves back that many positions after insertion.
    // For mtable(2,2) the result is "(4) <mtable> " followed by two <mtr> rows of two empty <mtd>
    // cells each, and then "</mtable>".
    StringBuffer sb = new StringBuffer("("+(iRows * iCols)+") <mtable> ");

    for(int i=0;i<iRows;i++)
    {
      sb.append("<mtr> ");
      for(int j=0;j<iCols;j++)
      {
        sb.append("<mtd> <mtext> </mtext> </mtd> ");
      }
      sb.append("</mtr> ");
    }
    sb.append("</mtable>");
    return sb.toString();
  }

  // Instance variables
  protected JComboBox   _fontSizeCb;
  /**
   * The list that backs the font size combo.
   */
  protected Vector      _fontSizes;
  //
  protected JComboBox   _fontNameCb;
  /**
   * Installed font family names plus a trailing blank; setAttributes searches this array to decide
   * whether a name can be shown.
   */
  protected String[]    _fontNames;
  //
  protected JButton    _boldBtn;
  protected JButton    _italicBtn;
  protected JButton    _underlineBtn;
  protected ColorPickerButton _txtColorBtn;
  //
  protected JTextField _paddingFld;
  //
  protected JButton _alignLeftBtn;
  protected JButton _alignCenterBtn;
  protected JButton _alignRightBtn;
  protected JButton _alignTopBtn;
  protected JButton _alignVertCenterBtn;
  protected JButton _alignBottomBtn;

  /**
   * The tool panel that holds the 3 by 4 grid of math popup buttons.
   */
  protected ToolPanel _tpMathCharSet;
  /**
   * The same PopupButtons as in the grid, kept so that setAttributes can enable or disable them
   * all in one loop.
   */
  protected Vector  _vMathButtons = new Vector();
//
// Matrix data

  public static final String[][] MathEquality = {
                                                  {"\u2264","\u2265"},// <= >=
                                                  {"\u227A","\u227B"},// prec succ
                                                  {"\u22B2","\u22B3"},// lhd rhd
                                                  {"\u2260","\u2261"},// not equal, equiv
                                                  {"\u2248","\u2245"},// approx, cong
                                                  {"\u221D","0"}
                                      };
  public static final String[][] MathOperator = {
                                                  {"\u00b1","\u2213"},
                                                  {"\u00D7","\u00F7"},
                                                  {"\u2217","\u22C5"},
                                                  {"\u2218","\u2219"},
                                                  {"\u2297","\u2295"}
                                      };
  public static final String[][] MathArrow    = {
                                                  {"\u2190","\u2194","\u2192"},
                                                  {"\u2191","\u2195","\u2193"},
                                                  {"\u21D0","\u21D4","\u21D2"},
                                                  {"\u21D1","\u21D5","\u21D3"},
                                                  {"\u21A6","\u21B2","\u2329"}
                                      };
  public static final String[][] MathSymbol   = {
                                                  {"\u2202","\u2207","\u221e"},
                                                  {"\u2111","\u211c","\u2135"}, // Im Re Aleph
                                                  {"\u2220","\u22A5","\u221F"},
                                                  {"\u2113","\u2118","\u00B0"},
                                                  {"\u210F","\u222B","\u22C4"},
                                                  {"\u220F","\u2210","\u2211"} // Product Coprod Sum
                                      };
  public static final String[][] MathLogic    = {
                                                  {"\u2234","\u2235"},  // therefore because
                                                  {"\u220D","\u2203"},
                                                  {"\u2200","\u00AC"},
                                                  {"\u2227","\u2228"}   // and, or
                                      };
  public static final String[][] MathSet      = {
                                                  {"\u2208","\u2209"},
                                                  {"\u222A","\u2229"},
                                                  {"\u22C3","\u22C2"},
                                                  {"\u2282","\u2283"},
                                                  {"\u2286","\u2287"},
                                                  {"\u2284","\u2205"}
                                      };
  public static final String[][] MathGreekLower={
                                                  {"\u03B1","\u03B2","\u03C7","\u03B4"},
                                                  {"\u03B5","\u03D5","\u03C6","\u03B3"},
                                                  {"\u03B7","\u03B9","\u03BA","\u03BB"},
                                                  {"\u03BC","\u03BD","\u03BF","\u03C0"},
                                                  {"\u03D6","\u03B8","\u03D1","\u03C1"},
                                                  {"\u03C3","\u03C2","\u03C4","\u03C5"},
                                                  {"\u03C9","\u03BE","\u03C8","\u03B6"}
                                      };
  public static final String[][] MathGreekUpper={
                                                  {"\u0391","\u0392","\u03A7","\u0394"},
                                                  {"\u0395","\u03A6","\u0393","\u0397"},
                                                  {"\u0399","\u039A","\u039B","\u039C"},
                                                  {"\u039D","\u039F","\u03A0","\u0398"},
                                                  {"\u03A1","\u03A3","\u03A4","\u03A5"},
                                                  {"\u03A9","\u039E","\u03A8","\u0396"}
                                      };
  /**
   * These go into XML attribute values, so < and > are written as &lt; and &gt;.
   */
  public static final String[][] MathFenced    ={
                                                  {mfenced("(",")"),  mfenced("[","]"),   mfenced("{","}"),   mfenced("&lt;","&gt;")},
                                                  {mfenced("|","|"),  mfenced("\u2016","\u2016"), mfenced("\u230A","\u230B"), mfenced("\u2308","\u2309")},
                                                  {mfenced("[","["),  mfenced("]","]"),   mfenced("]","["),   mfenced("[",")")  },
                                                  {mfenced("|","&gt;"),mfenced("&lt;","|"),   mfenced("&lt;","|","&gt;"), mfenced("(","]")  },
                                                  {mfenced("(",""),mfenced("",")"),   mfenced("[",""),   mfenced("","]")  },
                                                  {mfenced("{",""),mfenced("","}"),   mfenced("&lt;",""),   mfenced("","&gt;")  },
                                                  {mfenced("|",""),mfenced("","|"),   mfenced("\u2016",""),   mfenced("","\u2016")  }
                                      };
  /**
   * Markup cells whose "(n) " prefix gives the cursor back-step that actionPerformed applies after
   * insertion.
   */
  public static final String[][] MathScripts   ={
                                                  {"(2) <mmultiscripts> <mtext> </mtext> <none> <mtext> </mtext> </mmultiscripts>",
                                                   "(2) <mmultiscripts> <mtext> </mtext> <mtext> </mtext> <none> </mmultiscripts>",
                                                   "(3) <mmultiscripts> <mtext> </mtext> <mtext> </mtext> <mtext> </mtext> </mmultiscripts>"},
                                                  {"(1) <mmultiscripts> <mtext> </mtext> <none> <none> <mprescripts/> <none> <mtext> </mtext> </mmultiscripts>",
                                                   "(1) <mmultiscripts> <mtext> </mtext> <none> <none> <mprescripts/> <mtext> </mtext> <none> </mmultiscripts>",
                                                   "(1) <mmultiscripts> <mtext> </mtext> <none> <none> <mprescripts/> <mtext> </mtext> <mtext> </mtext> </mmultiscripts>"},
                                                  {"(1) <munderover> <mtext> </mtext> <none> <mtext> </mtext> </munderover>",
                                                   "(2) <munderover> <mtext> </mtext> <mtext> </mtext> <none> </munderover>",
                                                   "(2) <munderover> <mtext> </mtext> <mtext> </mtext> <mtext> </mtext> </munderover>"}
                                      };
  /**
   * Cells prefixed "(0)" leave the cursor where the insertion ended.
   */
  public static final String[][] MathSumInt    ={
                                                  {"(2) <mfrac> <mtext> </mtext> <mtext> </mtext> </mfrac>",
                                                   "(1) <msqrt> <mtext> </mtext> </msqrt>",
                                                   "(1) <mroot> <mtext> </mtext> <mtext> </mtext> </mroot>"
                                                  },
                                                  {"(0) <sum/>", "(0) <munderover> <sum/> <mtext> </mtext> <mtext> </mtext> </munderover>", "(0) <mmultiscripts> <sum/> <mtext> </mtext> <mtext> </mtext> </mmultiscripts>"},
                                                  {"(0) <int/>", "(0) <munderover> <int/> <mtext> </mtext> <mtext> </mtext> </munderover>", "(0) <mmultiscripts> <int/> <mtext> </mtext> <mtext> </mtext> </mmultiscripts>"},
                                                  {"(0) <Int/>", "(0) <munderover> <Int/> <mtext> </mtext> <mtext> </mtext> </munderover>", "(0) <mmultiscripts> <Int/> <mtext> </mtext> <mtext> </mtext> </mmultiscripts>"},
                                                  {"(0) <tint/>", "(0) <munderover> <tint/> <mtext> </mtext> <mtext> </mtext> </munderover>", "(0) <mmultiscripts> <tint/> <mtext> </mtext> <mtext> </mtext> </mmultiscripts>"},
                                                  {"(0) <conint/>", "(0) <munderover> <conint/> <mtext> </mtext> <mtext> </mtext> </munderover>", "(0) <mmultiscripts> <conint/> <mtext> </mtext> <mtext> </mtext> </mmultiscripts>"},
                                                  {"(0) <Conint/>", "(0) <munderover> <Conint/> <mtext> </mtext> <mtext> </mtext> </munderover>", "(0) <mmultiscripts> <Conint/> <mtext> </mtext> <mtext> </mtext> </mmultiscripts>"},
                                                  {"(0) <Cconint/>", "(0) <munderover> <Cconint/> <mtext> </mtext> <mtext> </mtext> </munderover>", "(0) <mmultiscripts> <Cconint/> <mtext> </mtext> <mtext> </mtext> </mmultiscripts>"},
                                      };

  /**
   * The first three rows are built by mtable when the class loads; for example, mtable(3,3)
   * carries a "(9)" prefix. The last row holds keywords that actionPerformed turns into a size
   * dialog.
   */
  public static final String[][] MathTable    ={
                                                  {mtable(1,2),mtable(2,1),mtable(2,2)},
                                                  {mtable(1,3),mtable(3,1),mtable(3,3)},
                                                  {mtable(1,4),mtable(4,1),mtable(4,4)},
                                                  {"mtableDLG_rows","mtableDLG_cols","mtableDLG_rows&cols"}
                                      };

  /**
   * One row per math popup button: the icon name prefix, the value passed as sTipPrefix, and the
   * cell table. The constructor lays the rows out in order in a 3 by 4 grid.
   */
  public static final Object[][] MathButtons = {
                                                {"Equality","Serif",MathEquality},
                                                {"Operators","Lucida Sans",MathOperator},
                                                {"Arrows","Lucida Sans",MathArrow},
                                                {"Symbols","Serif",MathSymbol},
                                                {"Logic","Serif",MathLogic},
                                                {"Sets","Serif",MathSet},
                                                {"GreekLower","Serif",MathGreekLower},
                                                {"GreekUpper","Serif",MathGreekUpper},
                                                {"Fenced","NONE",MathFenced},
                                                {"Exponent","NONE",MathScripts},
                                                {"SumInt","Serif",MathSumInt},
                                                {"Table","NONE",MathTable}
                                                };

/**
 * A small dialog that asks for a table or vector size. It is an inner class, so it needs an
 * enclosing TextPanel, and actionPerformed in the outer class reads _bOK, _iRows and _iCols right
 * after setVisible(true) returns.
 */
public class mtableDLG extends CoreDialog implements ActionListener
{
  public mtableDLG(StyleSheetMod smod, int iRows, int iCols)
  {
    super(smod._coreWnd, "Matrix Size", true);
    _iRows = iRows;
    _iCols = iCols;

    // A dimension of 1 marks a vector; this changes the title here, and in layoutComps it hides
    // that dimension's field.
    if(_iRows == 1 || _iCols == 1)
      setTitle("Vector Size");

    layoutComps();
  }

  /**
   * Fills both fields with the starting sizes, shows only the fields for dimensions above 1, and
   * places Ok and Cancel below them.
   */
  public void layoutComps()
  {
    //
    // Text fields with default values
    //
    _jtfRows.setText(""+_iRows);
    _jtfCols.setText(""+_iCols);
    //
    // Command buttons
    //
    JButton jbuOK = new JButton("Ok");
            jbuOK.setActionCommand("OK");
            jbuOK.addActionListener(this);

    JButton jbuCan = new JButton("Cancel");
            jbuCan.setActionCommand("CANCEL");
            jbuCan.addActionListener(this);
    //
    // Labels for text fields above command buttons
    //
    JLabel jlRows = (_iCols == 1)?new JLabel("Length :"):new JLabel("# Rows :");
           jlRows.setHorizontalAlignment(JLabel.RIGHT);

    Dimension dR = jlRows.getPreferredSize();

    // A single row labels its column field "Length :", and a single column labels its row field
    // the same way.
    JLabel jlCols = (_iRows == 1)?new JLabel("Length :"):new JLabel("# Columns :");
           jlCols.setHorizontalAlignment(JLabel.RIGHT);

    Dimension dC = jlCols.getPreferredSize();

    // Both labels get the wider of the two preferred widths so that the fields line up; for
    // example, widths of 50 and 70 both become 70.
    if(dR.width > dC.width)
      dC.width = dR.width;
    else
      dR.width = dC.width;

    jlRows.setPreferredSize(new Dimension(dR));
    jlRows.setMinimumSize(new Dimension(dR));

    jlCols.setPreferredSize(new Dimension(dC));
    jlCols.setMinimumSize(new Dimension(dC));

    JPanel jpRows = new JPanel(new FlowLayout(FlowLayout.CENTER));
           jpRows.add(jlRows);
           jpRows.add(_jtfRows);

    JPanel jpCols = new JPanel(new FlowLayout(FlowLayout.CENTER));
           jpCols.add(jlCols);
           jpCols.add(_jtfCols);

    Box bMain = Box.createVerticalBox();

    bMain.add(Box.createVerticalGlue());

    // Only dimensions above 1 get a visible field. A hidden field still holds its starting "1" and
    // is parsed when Ok is pressed.
    if(_iRows > 1)
    {
      bMain.add(Box.createVerticalStrut(5));
      bMain.add(jpRows);
    }

    if(_iCols > 1)
    {
      bMain.add(Box.createVerticalStrut(5));
      bMain.add(jpCols);
    }

    bMain.add(Box.createVerticalStrut(5));
    bMain.add(Box.createVerticalGlue());

    JPanel jpFlow = new JPanel(new FlowLayout(FlowLayout.CENTER));
           jpFlow.add(jbuOK);
           jpFlow.add(jbuCan);

    JPanel jpCards = new JPanel(new BorderLayout());
           jpCards.setBorder( javax.swing.BorderFactory.createEmptyBorder(13,13,13,13) );
           jpCards.add(bMain);
           jpCards.add(jpFlow,BorderLayout.SOUTH);

    setContentPane(jpCards);
           pack();
  }

  /**
   * Ok parses and checks the rows, then the columns. The first bad value shows a message and
   * returns without closing, so the dialog stays up for correction. A failed columns check can
   * leave _iRows already updated, but _bOK stays false, so the caller ignores both values. Any
   * other command, such as Cancel, just disposes and leaves _bOK false.
   */
  public void actionPerformed(ActionEvent e)
  {
    if(e.getActionCommand().equals("OK"))
    {
      //
      // Rows
      //
      try
      {
        _iRows = Integer.parseInt(_jtfRows.getText());
      }
      catch(NumberFormatException xcp)
      {
        CoreOptionPane.showMessage(this,"Invalid Value","The value in the Rows field is not a number.",CoreOptionPane.INFORMATION_MESSAGE);
        return;
      }
      //
      // Check rows
      //
      if(_iRows <= 0)
      {
        CoreOptionPane.showMessage(this,"Invalid Value","The # of Rows must be 1 or more.",CoreOptionPane.INFORMATION_MESSAGE);
        return;
      }
      //
      // Columns
      //
      try
      {
        _iCols = Integer.parseInt(_jtfCols.getText());
      }
      catch(NumberFormatException xcp)
      {
        CoreOptionPane.showMessage(this,"Invalid Value","The value in the Columns field is not a number.",CoreOptionPane.INFORMATION_MESSAGE);
        return;
      }
      //
      // Check columns
      //
      if(_iCols <= 0)
      {
        CoreOptionPane.showMessage(this,"Invalid Value","The # of Columsn must be 1 or more.",CoreOptionPane.INFORMATION_MESSAGE);
        return;
      }
      _bOK = true;
    }
    dispose();
  }

  /**
   * Public so that the enclosing panel can read the results; the constructor replaces the default
   * sizes of 10.
   */
  public JTextField  _jtfRows = new JTextField(5);
  public JTextField  _jtfCols = new JTextField(5);
  public int         _iRows   = 10;
  public int         _iCols   = 10;
  public boolean     _bOK     = false;
}
} // End of Class.
