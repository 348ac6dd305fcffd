/*
 * Binds a Concept to its on-screen form, styled through a fixed set of style-sheet keys that all
 * start with CONCEPT_SS_PREFIX. addDefaultStyles seeds a StyleSheet with starting values for most
 * of these keys. At draw time, computeGraphicalData looks up each key through the DrawingContext
 * against this node's style sheet, copies the results into a map under prefix-free names, and
 * hands the map to GraphicalNode. prepareImagesForRendering does the same lookup for the
 * background bitmap alone. getStyleSheetKeys exposes the full key list shared by all instances.
 */
package nlk.base;

import java.awt.Color;
import java.util.HashMap;
import java.util.Hashtable;

import javax.swing.Icon;

import nlk.exception.CircularReferenceXcp;
import nlk.exception.DuplicateElementXcp;

/**
 * Holds no per-instance fields of its own; all state lives in GraphicalNode, and shadows added
 * through this class must themselves be GraphicalConcept instances.
 */
public class GraphicalConcept extends GraphicalNode implements Cloneable {
	// Used in serialization
	private static final long serialVersionUID = -3651328103514658382L;
	/**
	 * Passed unchanged to GraphicalNode by both constructors.
	 */
	private static final int TRANSIENT_VARIABLE_COUNT = 0;

	// the unique style sheet prefix for this GraphicalConcept
	public static final String CONCEPT_SS_PREFIX = "nlk.base.graphicalconcept.";

	// background color
	public static final String CONCEPT_BACKGROUND_COLOR = CONCEPT_SS_PREFIX
			+ "background.color";

	// background bitmap
	public static final String CONCEPT_BACKGROUND_BITMAP = CONCEPT_SS_PREFIX
			+ "background.bitmap";

	// background bitmap drawing mode
	public static final String CONCEPT_BACKGROUND_BITMAP_DRAW_MODE = CONCEPT_SS_PREFIX
			+ "background.bitmap.draw_mode";

	// background bitmap horizontal alignment
	public static final String CONCEPT_BACKGROUND_BITMAP_HORIZONTAL_ALIGNMENT = CONCEPT_SS_PREFIX
			+ "background.bitmap.horizontal_alignment";

	// background bitmap vertical alignment
	public static final String CONCEPT_BACKGROUND_BITMAP_VERTICAL_ALIGNMENT = CONCEPT_SS_PREFIX
			+ "background.bitmap.vertical_alignment";

	// border color
	public static final String CONCEPT_BORDER_COLOR = CONCEPT_SS_PREFIX
			+ "line.color";

	// border thickness
	public static final String CONCEPT_BORDER_THICKNESS = CONCEPT_SS_PREFIX
			+ "line.thickness";

	// border line type
	public static final String CONCEPT_BORDER_TYPE = CONCEPT_SS_PREFIX
			+ "line.type";

	// border shape
	public static final String CONCEPT_BORDER_SHAPE = CONCEPT_SS_PREFIX
			+ "border.shape";
	/**
	 * Read next to CONCEPT_BORDER_SHAPE; its default is stored as a Float (15), not an Integer.
	 */
	public static final String CONCEPT_BORDER_SHAPE_RRARC = CONCEPT_SS_PREFIX
			+ "border.shape.rrarc";

	// border has shadow
	public static final String CONCEPT_BORDER_HAS_SHADOW = CONCEPT_SS_PREFIX
			+ "border.has.shadow";

	// shadow color
	public static final String CONCEPT_BORDER_SHADOW_COLOR = CONCEPT_SS_PREFIX
			+ "border.shadow.color";

	// width
	public static final String CONCEPT_WIDTH = CONCEPT_SS_PREFIX + "width";

	// height
	public static final String CONCEPT_HEIGHT = CONCEPT_SS_PREFIX + "height";

	// insets
	public static final String CONCEPT_INSETS = CONCEPT_SS_PREFIX + "insets";

	// text color
	public static final String CONCEPT_TEXT_COLOR = CONCEPT_SS_PREFIX
			+ "text.color";

	// text font name
	public static final String CONCEPT_TEXT_FONT_NAME = CONCEPT_SS_PREFIX
			+ "text.font.name";

	// text font size
	public static final String CONCEPT_TEXT_FONT_SIZE = CONCEPT_SS_PREFIX
			+ "text.font.size";

	// text font style
	public static final String CONCEPT_TEXT_FONT_STYLE = CONCEPT_SS_PREFIX
			+ "text.font.style";

	// text font leading
	public static final String CONCEPT_TEXT_FONT_LEADING = CONCEPT_SS_PREFIX
			+ "text.font.leading";

	// text blank line height
	public static final String CONCEPT_TEXT_BLANK_LINE_HEIGHT = CONCEPT_SS_PREFIX
			+ "text.blank.line.height";

	// text horizontal alignment
	public static final String CONCEPT_TEXT_HORIZONTAL_ALIGNMENT = CONCEPT_SS_PREFIX
			+ "text.horizontal_alignment";

	// text vertical alignment
	public static final String CONCEPT_TEXT_VERTICAL_ALIGNMENT = CONCEPT_SS_PREFIX
			+ "text.vertical_alignment";

	// text drawing mode
	public static final String CONCEPT_TEXT_DRAWING_MODE = CONCEPT_SS_PREFIX
			+ "text.drawing_mode";

	// text max width
	public static final String CONCEPT_TEXT_MAX_WIDTH = CONCEPT_SS_PREFIX
			+ "text.max.width";

	// icons layout mode
	public static final String CONCEPT_ICON_LAYOUT = CONCEPT_SS_PREFIX
			+ "icon.layout";

	// resource groups left margin alignment
	public static final String CONCEPT_RESOURCE_GROUP_LEFT_ALIGNMENT = CONCEPT_SS_PREFIX
			+ "resource_group.left.alignment";

	// resource groups right margin alignment
	public static final String CONCEPT_RESOURCE_GROUP_RIGHT_ALIGNMENT = CONCEPT_SS_PREFIX
			+ "resource_group.right.alignment";

	// resource groups bottom margin alignment
	public static final String CONCEPT_RESOURCE_GROUP_BOTTOM_ALIGNMENT = CONCEPT_SS_PREFIX
			+ "resource_group.bottom.alignment";

	/**
	 * Ties the new node to the given concept through GraphicalNode's node reference.
	 */
	public GraphicalConcept(Concept conceptRef) {
		super(conceptRef, TRANSIENT_VARIABLE_COUNT);
	}

	/**
	 * Builds the node from an ObjectId only; a concept can be attached afterwards with
	 * setConceptRef.
	 */
	public GraphicalConcept(ObjectId oid) {
		super(oid, TRANSIENT_VARIABLE_COUNT);
	}

	/**
	 * Narrows the accepted argument type. A null ge passes the cast and reaches the superclass
	 * unchanged, while the checked exceptions raised by the superclass still propagate as
	 * declared.
	 */
	@Override
	protected void addShadowGraphicalRepRef(GraphicalEntity ge)
			throws CircularReferenceXcp, DuplicateElementXcp {
		try {

			// only GraphicalConcept shadows are accepted
			super.addShadowGraphicalRepRef((GraphicalConcept) ge);

		} catch (ClassCastException cce) {
			// Turns the cast failure into an unchecked exception, so callers see a bad argument
			// rather than a ClassCastException.
			throw new IllegalArgumentException("ge not a GraphicalConcept");
		}
	}

	/**
	 * Casts the stored node reference; if it holds anything other than a Concept, this throws
	 * ClassCastException.
	 */
	public Concept getConceptRef() {
		return (Concept) getNodeRef();
	}

	/**
	 * Typed setter, so this class can only store a Concept through it.
	 */
	public void setConceptRef(Concept conceptRef) {
		setNodeRef(conceptRef);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see nlk.base.GraphicalEntity#prepareImagesForRendering(nlk.base.
	 * DrawingContext)
	 */
	@Override
	public void prepareImagesForRendering(DrawingContext dc) {
		// The value read from the context must be an Icon, or the cast below fails.
		Icon bkgIcon = null;

		// Same key and style sheet that computeGraphicalData uses for "background.bitmap".
		// addDefaultStyles puts no default for this key.
		bkgIcon = (Icon) dc.get(CONCEPT_BACKGROUND_BITMAP, getStyleSheet());

		// Calls the two-argument overload so the superclass works from the icon resolved for this
		// concept.
		super.prepareImagesForRendering(dc, bkgIcon);
	}

	@Override
	@SuppressWarnings("rawtypes")
	public Hashtable computeGraphicalData(DrawingContext dc) {
		// Holds 28 entries, one for each key in _styleSheetKeys except CONCEPT_ICON_LAYOUT, which
		// is not copied here.
		HashMap graphicalData = new HashMap(32);
		// Fetched once and reused for every lookup below, so all values come from one style sheet.
		StyleSheet ss = getStyleSheet();

		// GraphicalEntity properties
		graphicalData.put("line.thickness",
				dc.get(GraphicalConcept.CONCEPT_BORDER_THICKNESS, ss));
		graphicalData.put("line.type",
				dc.get(GraphicalConcept.CONCEPT_BORDER_TYPE, ss));
		graphicalData.put("border.shape",
				dc.get(GraphicalConcept.CONCEPT_BORDER_SHAPE, ss));
		graphicalData.put("border.shape.rrarc",
				dc.get(GraphicalConcept.CONCEPT_BORDER_SHAPE_RRARC, ss));
		graphicalData.put("line.color",
				dc.get(GraphicalConcept.CONCEPT_BORDER_COLOR, ss));
		graphicalData
				.put("width", dc.get(GraphicalConcept.CONCEPT_WIDTH, ss));
		graphicalData
				.put("height", dc.get(GraphicalConcept.CONCEPT_HEIGHT, ss));
		// Text drawing mode is grouped with the size and background entries rather than with the
		// text entries that follow.
		graphicalData.put("text.drawing_mode",
				dc.get(GraphicalConcept.CONCEPT_TEXT_DRAWING_MODE, ss));
		graphicalData.put("background.color",
				dc.get(GraphicalConcept.CONCEPT_BACKGROUND_COLOR, ss));
		graphicalData
				.put("background.bitmap",
						dc.get(GraphicalConcept.CONCEPT_BACKGROUND_BITMAP, ss));
		graphicalData
				.put("background.bitmap.draw_mode",
						dc.get(GraphicalConcept.CONCEPT_BACKGROUND_BITMAP_DRAW_MODE,
								ss));
		graphicalData
				.put("background.bitmap.horizontal_alignment",
						dc.get(GraphicalConcept.CONCEPT_BACKGROUND_BITMAP_HORIZONTAL_ALIGNMENT,
								ss));
		graphicalData
				.put("background.bitmap.vertical_alignment",
						dc.get(GraphicalConcept.CONCEPT_BACKGROUND_BITMAP_VERTICAL_ALIGNMENT,
								ss));
		// From here on the order follows the text, shadow and resource group keys; the order in a
		// HashMap has no effect on lookups.
		graphicalData.put("insets",
				dc.get(GraphicalConcept.CONCEPT_INSETS, ss));
		graphicalData.put("text.color",
				dc.get(GraphicalConcept.CONCEPT_TEXT_COLOR, ss));
		graphicalData.put("text.font.name",
				dc.get(GraphicalConcept.CONCEPT_TEXT_FONT_NAME, ss));
		graphicalData.put("text.font.size",
				dc.get(GraphicalConcept.CONCEPT_TEXT_FONT_SIZE, ss));
		graphicalData.put("text.font.style",
				dc.get(GraphicalConcept.CONCEPT_TEXT_FONT_STYLE, ss));
		graphicalData.put("text.font.leading",
				dc.get(GraphicalConcept.CONCEPT_TEXT_FONT_LEADING, ss));
		graphicalData
				.put("text.blank.line.height",
						dc.get(GraphicalConcept.CONCEPT_TEXT_BLANK_LINE_HEIGHT,
								ss));
		graphicalData.put("text.horizontal_alignment",
				dc.get(GraphicalConcept.CONCEPT_TEXT_HORIZONTAL_ALIGNMENT, ss));
		graphicalData.put("text.vertical_alignment",
				dc.get(GraphicalConcept.CONCEPT_TEXT_VERTICAL_ALIGNMENT, ss));
		graphicalData.put("text.max.width",
				dc.get(GraphicalConcept.CONCEPT_TEXT_MAX_WIDTH, ss));
		graphicalData.put("border.has.shadow",
				dc.get(GraphicalConcept.CONCEPT_BORDER_HAS_SHADOW, ss));
		graphicalData.put("border.shadow.color",
				dc.get(GraphicalConcept.CONCEPT_BORDER_SHADOW_COLOR, ss));
		graphicalData.put("resource_group.left.alignment",
				dc.get(GraphicalConcept.CONCEPT_RESOURCE_GROUP_LEFT_ALIGNMENT, ss));
		graphicalData.put("resource_group.right.alignment",
				dc.get(GraphicalConcept.CONCEPT_RESOURCE_GROUP_RIGHT_ALIGNMENT, ss));
		graphicalData.put("resource_group.bottom.alignment",
				dc.get(GraphicalConcept.CONCEPT_RESOURCE_GROUP_BOTTOM_ALIGNMENT, ss));

		// GraphicalConcept properties, NOTE: there is no gc-specific one for
		// now

		return super.computeGraphicalData(dc, graphicalData);
	}

	/**
	 * Add GraphicalConcept defaults to the given <code>StyleSheet</code>
	 * 
	 * @param ss
	 *            the <code>StyleSheet</code> where to set the defaults
	 */
	public static void addDefaultStyles(StyleSheet ss) {

		// Three keys in _styleSheetKeys get no default here: CONCEPT_BACKGROUND_BITMAP,
		// CONCEPT_TEXT_FONT_LEADING and CONCEPT_TEXT_BLANK_LINE_HEIGHT. Every other key is set
		// once.
		ss.put(CONCEPT_BACKGROUND_COLOR, new ExtColor(237, 244, 246));

		// Integer codes from here on are stored as given; what each number selects is decided by
		// the code that reads the key.
		ss.put(CONCEPT_BACKGROUND_BITMAP_DRAW_MODE,
				new Integer(5));
		ss.put(CONCEPT_BACKGROUND_BITMAP_HORIZONTAL_ALIGNMENT, new Integer(
				1));
		ss.put(CONCEPT_BACKGROUND_BITMAP_VERTICAL_ALIGNMENT, new Integer(
				1));

		// Border, shadow and text colors all start as black, wrapped in ExtColor.
		ss.put(CONCEPT_BORDER_COLOR, new ExtColor(Color.black));

		ss.put(CONCEPT_BORDER_THICKNESS, new Integer(1));

		ss.put(CONCEPT_BORDER_TYPE,
				new Integer(2));

		ss.put(CONCEPT_BORDER_SHAPE,
				new Integer(2));

		// Stored as a Float, unlike the Integer border values around it; readers must unwrap it as
		// a Float.
		ss.put(CONCEPT_BORDER_SHAPE_RRARC, new Float(15F));

		// Shadows start off, so CONCEPT_BORDER_SHADOW_COLOR has no visible effect until this is
		// set to true.
		ss.put(CONCEPT_BORDER_HAS_SHADOW, new Boolean(false));

		ss.put(CONCEPT_BORDER_SHADOW_COLOR, new ExtColor(Color.black));

		// Width and height both start at -1 as Integer, a value outside any real pixel size.
		ss.put(CONCEPT_WIDTH, new Integer(-1));

		ss.put(CONCEPT_HEIGHT, new Integer(-1));

		// Equal insets of 4 on every side.
		ss.put(CONCEPT_INSETS, new ExtInsets(4, 4, 4, 4));

		ss.put(CONCEPT_TEXT_COLOR, new ExtColor(Color.black));

		// Font name is a plain String; size 12 and style 0 follow as Integers.
		ss.put(CONCEPT_TEXT_FONT_NAME, "Verdana");

		ss.put(CONCEPT_TEXT_FONT_SIZE, new Integer(12));

		ss.put(CONCEPT_TEXT_FONT_STYLE, new Integer(0));

		ss.put(CONCEPT_TEXT_HORIZONTAL_ALIGNMENT, new Integer(
				1));

		ss.put(CONCEPT_TEXT_VERTICAL_ALIGNMENT, new Integer(
				1));

		ss.put(CONCEPT_TEXT_DRAWING_MODE,
				new Integer(1));

		// Stored as a Float -1, while width and height use Integer -1; the two types must not be
		// mixed up when reading.
		ss.put(CONCEPT_TEXT_MAX_WIDTH, new Float(-1));

		// GraphicalResourceGroup properties
		ss.put(CONCEPT_ICON_LAYOUT, new Integer(
				0));
		// Left and right resource group alignments share the code 6, and bottom uses 1.
		ss.put(CONCEPT_RESOURCE_GROUP_LEFT_ALIGNMENT, new Integer(
				6));
		ss.put(CONCEPT_RESOURCE_GROUP_RIGHT_ALIGNMENT, new Integer(
				6));
		ss.put(CONCEPT_RESOURCE_GROUP_BOTTOM_ALIGNMENT, new Integer(
				1));
	}

	/**
	 * Returns CONCEPT_SS_PREFIX without its trailing dot.
	 */
	public static String getEntityStyleType() {
		return "nlk.base.graphicalconcept";
	}

	/***
	 * Return all the style sheet keys for this {@link StyleObject}.
	 ***/
	@Override
	public String[] getStyleSheetKeys() {
		// Returns the shared static array itself rather than a copy, so callers must treat it as
		// read-only.
		return _styleSheetKeys;
	}

	// all of the style sheet keys for the StyleObject
	protected static String[] _styleSheetKeys = {
			// GraphicalEntity properties
			CONCEPT_BACKGROUND_COLOR, CONCEPT_BACKGROUND_BITMAP,
			CONCEPT_BACKGROUND_BITMAP_DRAW_MODE,
			CONCEPT_BACKGROUND_BITMAP_HORIZONTAL_ALIGNMENT,
			CONCEPT_BACKGROUND_BITMAP_VERTICAL_ALIGNMENT,
			// border
			CONCEPT_BORDER_COLOR, CONCEPT_BORDER_THICKNESS,
			CONCEPT_BORDER_TYPE, CONCEPT_BORDER_SHAPE,
			CONCEPT_BORDER_SHAPE_RRARC, CONCEPT_BORDER_HAS_SHADOW,
			CONCEPT_BORDER_SHADOW_COLOR, CONCEPT_WIDTH, CONCEPT_HEIGHT,
			CONCEPT_INSETS, CONCEPT_TEXT_COLOR, CONCEPT_TEXT_FONT_NAME,
			CONCEPT_TEXT_FONT_SIZE, CONCEPT_TEXT_FONT_STYLE,
			CONCEPT_TEXT_FONT_LEADING, CONCEPT_TEXT_BLANK_LINE_HEIGHT,
			CONCEPT_TEXT_HORIZONTAL_ALIGNMENT,
			CONCEPT_TEXT_VERTICAL_ALIGNMENT, CONCEPT_TEXT_DRAWING_MODE,
			CONCEPT_TEXT_MAX_WIDTH, CONCEPT_ICON_LAYOUT,
			CONCEPT_RESOURCE_GROUP_LEFT_ALIGNMENT,
			CONCEPT_RESOURCE_GROUP_RIGHT_ALIGNMENT,
			CONCEPT_RESOURCE_GROUP_BOTTOM_ALIGNMENT };
}
