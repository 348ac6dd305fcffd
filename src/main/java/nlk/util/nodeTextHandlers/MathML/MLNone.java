package nlk.util.nodeTextHandlers.MathML;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.util.StringTokenizer;
import java.util.Vector;

import nlk.util.nodeTextHandlers.DrawHandler;

/**
 *  Represents empty fields in a ML tree.
 *
 */
public class MLNone extends AbstractMLNItemContainer
{
	public String	getMLTag() {return "none";}

	/**
	 * parses an MLNone tag. It's pretty simple.
	 */
	public AbstractMLItem	parse(String sMLTag,
								  StringTokenizer	st,
								  AbstractMLItem	xmlItemSelf)
	{
		// Parse reads nothing from the tokenizer, so the empty item consumes no further tokens.
		MLNone newNone = new MLNone();
		newNone.initialize(null, xmlItemSelf);
		return newNone;
	}

	public String	getText() {return "<none/>";}

	public void	draw(Graphics2D g2d) {}


	public boolean initialize(Object	objParam,
								  DrawHandler uiParentOfThis)
	{
		// This will simply make me practically invisible
		setSize(0);
		// objParam is ignored; the item keeps whatever parent it is given, including null.
		_parent = uiParentOfThis;
		// Nothing in me
		_vMLItems = new Vector(0);
		_iIndices = new int[0];
		_ptLocations = new Point2D.Double[0];
		// No length
		_iLength = 0;
		// Invisible
		_bounds.width = _bounds.height = 0;

		return true;
	}

	public void layoutItems(Vector vLocalStyles) {}

	public int		getSelectionType(int iSelStart, int iSelEnd)
	{
		// Returns 2 when the selection spans this item's position in either direction, otherwise
		// 0, never 1. Position 5 with selection 5..6 or 6..5 gives 2.
		int iPosition = (_parent == null ? 0 : _parent.getIndexOfChild(this));
		return ((iSelStart > iSelEnd ?
				 (iSelEnd <= iPosition && iSelStart > iPosition ? 2 : 0) :
				 (iSelEnd > iPosition && iSelStart <= iPosition ? 2 : 0)));
	}

	/**
	 * Let's pretend we don't control such things...
	 */
	public void setOverrideBlankLineHeight(double dHeight) {}
	public void setOverrideLeading(double dLeading) {}
}
