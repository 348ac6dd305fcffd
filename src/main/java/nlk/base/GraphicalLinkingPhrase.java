/*
 * Describes how a linking phrase is drawn, using style-sheet keys that all share one prefix.
 * addDefaultStyles seeds a StyleSheet with a typed default for most of these keys. At draw time
 * computeGraphicalData looks up each key through the DrawingContext against the node's own style
 * sheet, stores the values in a map under shorter names and returns whatever the GraphicalNode
 * superclass builds from that map. The domain LinkingPhrase is kept as the superclass's node
 * reference, and the typed accessors cast it in and out.
 */
package nlk.base;

import java.awt.Color;
import java.awt.Font;
import java.util.HashMap;
import java.util.Hashtable;

import javax.swing.Icon;

import nlk.exception.CircularReferenceXcp;
import nlk.exception.DuplicateElementXcp;

/**
 *
 * This class is the graphical representation of the LinkingPhrase class.
 *
 */
public class GraphicalLinkingPhrase extends GraphicalNode
    implements Cloneable
{
  /**
   * Passed unchanged to both superclass constructors, so a node built from a phrase and a node
   * built from an id give the superclass the same count.
   */
  private static final int TRANSIENT_VARIABLE_COUNT = 0;
 
  /**
   * Every key constant below begins with this string, and getEntityStyleType returns the same text
   * without the trailing dot.
   */
  public static final String LINKINGPHRASE_SS_PREFIX = "nlk.base.graphicallinkingphrase.";
  
  public static final String LINKINGPHRASE_BACKGROUND_COLOR = "nlk.base.graphicallinkingphrase.background.color";
  public static final String LINKINGPHRASE_BACKGROUND_BITMAP = "nlk.base.graphicallinkingphrase.background.bitmap";
  public static final String LINKINGPHRASE_BACKGROUND_BITMAP_DRAW_MODE = "nlk.base.graphicallinkingphrase.background.bitmap.draw_mode";  
  public static final String LINKINGPHRASE_BACKGROUND_BITMAP_HORIZONTAL_ALIGNMENT = "nlk.base.graphicallinkingphrase.background.bitmap.horizontal_alignment";
  public static final String LINKINGPHRASE_BACKGROUND_BITMAP_VERTICAL_ALIGNMENT = "nlk.base.graphicallinkingphrase.background.bitmap.vertical_alignment";
  /**
   * The three border keys are stored under ".line." names, and computeGraphicalData puts their
   * values under "line.color", "line.thickness" and "line.type" rather than under border names.
   */
  public static final String LINKINGPHRASE_BORDER_COLOR = "nlk.base.graphicallinkingphrase.line.color";
  public static final String LINKINGPHRASE_BORDER_THICKNESS = "nlk.base.graphicallinkingphrase.line.thickness";
  public static final String LINKINGPHRASE_BORDER_TYPE = "nlk.base.graphicallinkingphrase.line.type";
  
  public static final String LINKINGPHRASE_BORDER_SHAPE = "nlk.base.graphicallinkingphrase.border.shape";
  public static final String LINKINGPHRASE_BORDER_SHAPE_RRARC = "nlk.base.graphicallinkingphrase.border.shape.rrarc";
  
  public static final String LINKINGPHRASE_BORDER_HAS_SHADOW = "nlk.base.graphicallinkingphrase.border.has.shadow";
  public static final String LINKINGPHRASE_BORDER_SHADOW_COLOR = "nlk.base.graphicallinkingphrase.border.shadow.color";
  public static final String LINKINGPHRASE_WIDTH = "nlk.base.graphicallinkingphrase.width";
  public static final String LINKINGPHRASE_HEIGHT = "nlk.base.graphicallinkingphrase.height";
  public static final String LINKINGPHRASE_INSETS = "nlk.base.graphicallinkingphrase.insets"; 
  public static final String LINKINGPHRASE_TEXT_COLOR = "nlk.base.graphicallinkingphrase.text.color";
  public static final String LINKINGPHRASE_TEXT_FONT_NAME = "nlk.base.graphicallinkingphrase.text.font.name";
  public static final String LINKINGPHRASE_TEXT_FONT_SIZE = "nlk.base.graphicallinkingphrase.text.font.size";
  public static final String LINKINGPHRASE_TEXT_FONT_STYLE = "nlk.base.graphicallinkingphrase.text.font.style";
  /**
   * The leading and blank-line-height keys, like the background bitmap key, get no value from
   * addDefaultStyles, so a value exists only if some style sheet sets one.
   */
  public static final String LINKINGPHRASE_TEXT_FONT_LEADING = "nlk.base.graphicallinkingphrase.text.font.leading";
  public static final String LINKINGPHRASE_TEXT_BLANK_LINE_HEIGHT = "nlk.base.graphicallinkingphrase.text.blank.line.height";
  public static final String LINKINGPHRASE_TEXT_HORIZONTAL_ALIGNMENT = "nlk.base.graphicallinkingphrase.text.horizontal_alignment";
  public static final String LINKINGPHRASE_TEXT_VERTICAL_ALIGNMENT = "nlk.base.graphicallinkingphrase.text.vertical_alignment";
  public static final String LINKINGPHRASE_TEXT_DRAWING_MODE = "nlk.base.graphicallinkingphrase.text.drawing_mode";
  public static final String LINKINGPHRASE_TEXT_MAX_WIDTH = "nlk.base.graphicallinkingphrase.text.max.width";
  public static final String LINKINGPHRASE_ICON_LAYOUT = "nlk.base.graphicallinkingphrase.icon.layout";
  
  public static final String LINKINGPHRASE_RESOURCE_GROUP_LEFT_ALIGNMENT = "nlk.base.graphicallinkingphrase.resource_group.left.alignment";
  public static final String LINKINGPHRASE_RESOURCE_GROUP_RIGHT_ALIGNMENT = "nlk.base.graphicallinkingphrase.resource_group.right.alignment";
  public static final String LINKINGPHRASE_RESOURCE_GROUP_BOTTOM_ALIGNMENT = "nlk.base.graphicallinkingphrase.resource_group.bottom.alignment";

  
// CONSTRUCTORS
  public GraphicalLinkingPhrase(LinkingPhrase phrase) {
    // Hands the phrase to the superclass as its node reference, so getLinkingPhraseRef returns it
    // afterwards.
    super(phrase, TRANSIENT_VARIABLE_COUNT);
  }
  
  /**
   * No LinkingPhrase is given here, so the node reference stays whatever the superclass sets for
   * an id until setLinkingPhraseRef is called.
   */
  public GraphicalLinkingPhrase(ObjectId id) {
    super(id, TRANSIENT_VARIABLE_COUNT);
  }
  
  
// ADD DEFAULT STYLES METHOD
  
  public static void addDefaultStyles(StyleSheet styleSheet) {
    // Each default has a fixed type (ExtColor, Integer, Float, Boolean, String or ExtInsets), and
    // code that reads a value back must cast it to that same type.
    styleSheet.put(LINKINGPHRASE_BACKGROUND_COLOR, new ExtColor("1255"));
    styleSheet.put(LINKINGPHRASE_BACKGROUND_BITMAP_DRAW_MODE, new Integer(5));    
    styleSheet.put(LINKINGPHRASE_BACKGROUND_BITMAP_HORIZONTAL_ALIGNMENT, new Integer(1));    
    styleSheet.put(LINKINGPHRASE_BACKGROUND_BITMAP_VERTICAL_ALIGNMENT, new Integer(1));        
    // The border color is built as its own black ExtColor with the transparent flag set, and the
    // shadow and text colors below are separate black instances, so setting the flag changes the
    // border default only.
    ExtColor linePhraseColor = new ExtColor(Color.BLACK);
    linePhraseColor.setTransparent(true);
    styleSheet.put(LINKINGPHRASE_BORDER_COLOR, linePhraseColor);
    styleSheet.put(LINKINGPHRASE_BORDER_THICKNESS, new Integer(1));
    styleSheet.put(LINKINGPHRASE_BORDER_TYPE, new Integer(2));
    styleSheet.put(LINKINGPHRASE_BORDER_SHAPE, new Integer(1));
    // Stored as a Float, unlike the other numeric border settings, which are Integers.
    styleSheet.put(LINKINGPHRASE_BORDER_SHAPE_RRARC, new Float(15.0));    
    styleSheet.put(LINKINGPHRASE_BORDER_HAS_SHADOW, new Boolean(false));
    styleSheet.put(LINKINGPHRASE_BORDER_SHADOW_COLOR, new ExtColor(Color.BLACK));
    // Width and height both default to -1, and the text maximum width below also defaults to -1
    // but as a Float.
    styleSheet.put(LINKINGPHRASE_WIDTH, new Integer(-1));
    styleSheet.put(LINKINGPHRASE_HEIGHT, new Integer(-1));
    styleSheet.put(LINKINGPHRASE_INSETS, new ExtInsets(1,1,1,1));
    styleSheet.put(LINKINGPHRASE_TEXT_COLOR, new ExtColor(Color.BLACK));
    styleSheet.put(LINKINGPHRASE_TEXT_FONT_NAME, "Verdana");
    styleSheet.put(LINKINGPHRASE_TEXT_FONT_SIZE, new Integer(12));
    // The style value uses the AWT Font style constants, so PLAIN, BOLD, ITALIC or a sum of them
    // fit here.
    styleSheet.put(LINKINGPHRASE_TEXT_FONT_STYLE, new Integer(Font.PLAIN));
    styleSheet.put(LINKINGPHRASE_TEXT_HORIZONTAL_ALIGNMENT, new Integer(1));
    styleSheet.put(LINKINGPHRASE_TEXT_VERTICAL_ALIGNMENT, new Integer(1));
    styleSheet.put(LINKINGPHRASE_TEXT_DRAWING_MODE, new Integer(1));
    styleSheet.put(LINKINGPHRASE_TEXT_MAX_WIDTH, new Float(-1.0f));
    styleSheet.put(LINKINGPHRASE_ICON_LAYOUT, new Integer(0));          

    // The left and right resource-group alignments share one default value, and the bottom
    // alignment has another.
    styleSheet.put(LINKINGPHRASE_RESOURCE_GROUP_LEFT_ALIGNMENT, new Integer(6));    
    styleSheet.put(LINKINGPHRASE_RESOURCE_GROUP_RIGHT_ALIGNMENT, new Integer(6));    
    styleSheet.put(LINKINGPHRASE_RESOURCE_GROUP_BOTTOM_ALIGNMENT, new Integer(1));    
  }
  
  
// STYLE/CATEGORY METHODS
  
  public static String getEntityStyleType() {
    return "nlk.base.graphicallinkingphrase";
  }
  
  
// COPY/CLONE METHODS
  
  protected void addShadowGraphicalRepRef(GraphicalEntity ge)
      throws CircularReferenceXcp, DuplicateElementXcp {
    // The cast turns a wrong subtype into an IllegalArgumentException before the superclass sees
    // it, and a null argument passes the cast and goes on to the superclass. CircularReferenceXcp
    // and DuplicateElementXcp from the superclass are passed on to the caller.
    try {
      super.addShadowGraphicalRepRef(((GraphicalLinkingPhrase) ge));
    }
    catch (ClassCastException e) {
        throw new IllegalArgumentException("ge not a GraphicalLinkingPhrase");
    }
  }

  /**
   * Returns null when the node reference is null, and throws ClassCastException if the reference
   * was set to a node of another type through the superclass.
   */
  public LinkingPhrase getLinkingPhraseRef() {
    return (LinkingPhrase) this.getNodeRef();
  }

  /**
   * Takes only a LinkingPhrase, so any reference set through this method can always be cast back
   * by getLinkingPhraseRef.
   */
  public void setLinkingPhraseRef(LinkingPhrase phraseRef) {
    this.setNodeRef(phraseRef);
  }
  
  
// GRAPHICS METHODS
  
  public void prepareImagesForRendering(DrawingContext context) {
    // Looks up the background bitmap through the context and this node's style sheet, then casts
    // the result to Icon before the superclass uses it. The key has no default, so the value can
    // be null when no style sheet sets it, and null passes the cast.
    super.prepareImagesForRendering(context,
      (Icon) context.get(LINKINGPHRASE_BACKGROUND_BITMAP, getStyleSheet()));
  }
  
  public Hashtable computeGraphicalData(DrawingContext context) {
    // The style sheet is read once and then used for every lookup below, so all values come from
    // the same sheet.
    StyleSheet ss = getStyleSheet();    

    /* Primary graphics variables */ 
    HashMap graphicsData = new HashMap(29);

    // Each map key is the style key with the prefix removed. For example, the value of
    // LINKINGPHRASE_TEXT_COLOR is stored under "text.color". The map gets 28 entries in all.
    graphicsData.put("line.thickness", context.get(LINKINGPHRASE_BORDER_THICKNESS, ss));
    graphicsData.put("line.type", context.get(LINKINGPHRASE_BORDER_TYPE, ss));
    graphicsData.put("border.shape", context.get(LINKINGPHRASE_BORDER_SHAPE, ss));
    graphicsData.put("border.shape.rrarc", context.get(LINKINGPHRASE_BORDER_SHAPE_RRARC, ss));
    graphicsData.put("line.color", context.get(LINKINGPHRASE_BORDER_COLOR, ss));
    graphicsData.put("width", context.get(LINKINGPHRASE_WIDTH, ss));
    graphicsData.put("height", context.get(LINKINGPHRASE_HEIGHT, ss));			
    graphicsData.put("text.drawing_mode", context.get(LINKINGPHRASE_TEXT_DRAWING_MODE, ss));    
    graphicsData.put("background.color", context.get(LINKINGPHRASE_BACKGROUND_COLOR, ss));
    // This is the same bitmap lookup that prepareImagesForRendering makes, so both methods see the
    // same image for one context and style sheet.
    graphicsData.put("background.bitmap", context.get(LINKINGPHRASE_BACKGROUND_BITMAP, ss));
    graphicsData.put("background.bitmap.draw_mode", context.get(LINKINGPHRASE_BACKGROUND_BITMAP_DRAW_MODE, ss));
    graphicsData.put("background.bitmap.horizontal_alignment", context.get(LINKINGPHRASE_BACKGROUND_BITMAP_HORIZONTAL_ALIGNMENT, ss));
    graphicsData.put("background.bitmap.vertical_alignment", context.get(LINKINGPHRASE_BACKGROUND_BITMAP_VERTICAL_ALIGNMENT, ss));
    graphicsData.put("insets", context.get(LINKINGPHRASE_INSETS, ss));
    graphicsData.put("text.color", context.get(LINKINGPHRASE_TEXT_COLOR, ss));
    graphicsData.put("text.font.name", context.get(LINKINGPHRASE_TEXT_FONT_NAME, ss));
    graphicsData.put("text.font.size", context.get(LINKINGPHRASE_TEXT_FONT_SIZE, ss));
    graphicsData.put("text.font.style", context.get(LINKINGPHRASE_TEXT_FONT_STYLE, ss));
    // The leading and blank-line-height values can come back unset, because addDefaultStyles gives
    // neither a default.
    graphicsData.put("text.font.leading", context.get(LINKINGPHRASE_TEXT_FONT_LEADING, ss));		
    graphicsData.put("text.blank.line.height", context.get(LINKINGPHRASE_TEXT_BLANK_LINE_HEIGHT, ss));		
    graphicsData.put("text.horizontal_alignment", context.get(LINKINGPHRASE_TEXT_HORIZONTAL_ALIGNMENT, ss));
    graphicsData.put("text.vertical_alignment", context.get(LINKINGPHRASE_TEXT_VERTICAL_ALIGNMENT, ss));
    graphicsData.put("text.max.width", context.get(LINKINGPHRASE_TEXT_MAX_WIDTH,ss));

    graphicsData.put("border.has.shadow", context.get(LINKINGPHRASE_BORDER_HAS_SHADOW, ss));
    graphicsData.put("border.shadow.color", context.get(LINKINGPHRASE_BORDER_SHADOW_COLOR, ss));
    graphicsData.put("resource_group.left.alignment", context.get(LINKINGPHRASE_RESOURCE_GROUP_LEFT_ALIGNMENT, ss));
    graphicsData.put("resource_group.right.alignment", context.get(LINKINGPHRASE_RESOURCE_GROUP_RIGHT_ALIGNMENT, ss));
    graphicsData.put("resource_group.bottom.alignment", context.get(LINKINGPHRASE_RESOURCE_GROUP_BOTTOM_ALIGNMENT, ss));

    // The result is the Hashtable that the superclass builds from this map and the context,
    // returned without change.
    return super.computeGraphicalData(context, graphicsData);
  }
  
  /**
   * Returns the shared static array itself, so changing an element through the result changes it
   * for every instance of this class.
   */
  public String[] getStyleSheetKeys() { return _styleSheetKeys; }
  
  /**
   * Lists all 29 key constants declared above, including the three that have no default, but not
   * the prefix itself.
   */
  protected static String[] _styleSheetKeys = {
    LINKINGPHRASE_BACKGROUND_COLOR,
    LINKINGPHRASE_BACKGROUND_BITMAP,
    LINKINGPHRASE_BACKGROUND_BITMAP_DRAW_MODE,
    LINKINGPHRASE_BACKGROUND_BITMAP_HORIZONTAL_ALIGNMENT,
    LINKINGPHRASE_BACKGROUND_BITMAP_VERTICAL_ALIGNMENT,
    LINKINGPHRASE_BORDER_COLOR,
    LINKINGPHRASE_BORDER_THICKNESS,
    LINKINGPHRASE_BORDER_TYPE,
    LINKINGPHRASE_BORDER_SHAPE,
    LINKINGPHRASE_BORDER_SHAPE_RRARC,
    LINKINGPHRASE_BORDER_HAS_SHADOW,
    LINKINGPHRASE_BORDER_SHADOW_COLOR,
    LINKINGPHRASE_WIDTH,
    LINKINGPHRASE_HEIGHT,
    LINKINGPHRASE_INSETS,
    LINKINGPHRASE_TEXT_COLOR,
    LINKINGPHRASE_TEXT_FONT_NAME,
    LINKINGPHRASE_TEXT_FONT_SIZE,
    LINKINGPHRASE_TEXT_FONT_STYLE,
    LINKINGPHRASE_TEXT_FONT_LEADING,    
    LINKINGPHRASE_TEXT_BLANK_LINE_HEIGHT,
    LINKINGPHRASE_TEXT_HORIZONTAL_ALIGNMENT,
    LINKINGPHRASE_TEXT_VERTICAL_ALIGNMENT,
    LINKINGPHRASE_TEXT_DRAWING_MODE,
    LINKINGPHRASE_TEXT_MAX_WIDTH,
    LINKINGPHRASE_ICON_LAYOUT,
    LINKINGPHRASE_RESOURCE_GROUP_LEFT_ALIGNMENT, 
    LINKINGPHRASE_RESOURCE_GROUP_RIGHT_ALIGNMENT,
    LINKINGPHRASE_RESOURCE_GROUP_BOTTOM_ALIGNMENT
  };
  	// serialVersionUID
  private static final long serialVersionUID = 8767713159105087459L;
}
