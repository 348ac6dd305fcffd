package nlk.util.nodeTextHandlers.MathML;

import core.util.graphics.CoreGraphicsUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.font.TextAttribute;
import java.awt.geom.GeneralPath;
import java.util.StringTokenizer;
import java.util.Vector;

import nlk.base.LocalStyleInfo;

/**
 *  Represents an n-th root in a ML tree.
 *
 */
public class MLRoot extends AbstractMLNItemContainer
{
	public MLRoot()	{	setSize(2);	}

	public String	getMLTag() {return "mroot";}

	/**
	 * A root is just any two items. The second is raised in
	 * a script mode, and a root sign drawn before the first.
	 */
	public AbstractMLItem	parse(String sMLTag,
								  StringTokenizer	st,
								  AbstractMLItem	xmlItemSelf)
	{
		MLRoot newRoot = new MLRoot();

		Vector vItems = MathMLUtils.parseMLItemList("/mroot>", st, newRoot);
		// Anything but exactly two parsed children fails the whole parse.
		if (vItems.size() != 2) return null;

		// Arrange the items in the correct order
		Object dummy = vItems.elementAt(1);
		vItems.removeElementAt(1);
		vItems.insertElementAt(dummy, 0);

		// the powers are drawn raised
		((AbstractMLItem)dummy).setDrawAsScript(true);

		// Let them all find their parents
		if (!newRoot.initialize(vItems, xmlItemSelf)) return null;
		
		return newRoot;
	}


	// The special root sign
	public	GeneralPath	_rootSymbol = new GeneralPath();
	// To draw the symbol with
	protected	Color		_color = Color.black;
	protected	float		_thickness = 1;

	// Spacing constants
	protected	static	final	float	SPACING = 3;	// between base and power
	protected	static	final	float	ROOT_SPACE_1 = SPACING;	// between power and root sign
	protected	static	final	float	ROOT_SPACE_2 = 2;	// root inside space
	protected	static	final	float	ROOT_SPACE_3 = 2;	// root outside space

	/**
	 * Takes the two subitems and ranges them side by side.
	 * The power is drawn before the base and raised above it.
	 * Also calculates the proportions of the root symbol and creates it.
	 *
	 * @param	vLocalStyles	The local styles at that item.
	 */
	public void layoutItem(Vector vLocalStyles)
	{
		int iPosition = (_parent == null ? 0 : _parent.getIndexOfChild(this));
		AbstractMLItem mChild1 = (AbstractMLItem)_vMLItems.elementAt(0);
		AbstractMLItem mChild2 = (AbstractMLItem)_vMLItems.elementAt(1);

		// Find the local fonts and colors
		if (vLocalStyles != null && !vLocalStyles.isEmpty())
		{
			// i know my limitations
			int iStart = iPosition + _iIndices[0] + mChild1.getNumCursorPositions();
			int iEnd = iPosition + _iIndices[1] - 1;
			if (mChild1 instanceof MLText || mChild1 instanceof MLRow || mChild1 instanceof MLNone) iStart--;
			if (mChild2 instanceof MLText || mChild2 instanceof MLRow) iEnd++;	// inside spaces not ok

			// get all styles and save the ones in range
			LocalStyleInfo lsiTmp = (LocalStyleInfo)vLocalStyles.elementAt(0);
			Object [] oStyles = vLocalStyles.toArray();
			for (int iStyle = 0;  iStyle < oStyles.length;  iStyle++)
			{
				lsiTmp = (LocalStyleInfo)oStyles[iStyle];
				if (lsiTmp._attrib == null || lsiTmp._value == null) continue;
				// Relevant styles
				if (lsiTmp._attrib != TextAttribute.SIZE &&
					lsiTmp._attrib != TextAttribute.FOREGROUND) continue;
				// In range?
				if ((lsiTmp._startIndex <= iStart || lsiTmp._startIndex == -99) &&
					(lsiTmp._endIndex >= iEnd || lsiTmp._endIndex == -99))
				{
					// Each matching style overwrites the last, so the latest match in the vector
					// wins.
					if (lsiTmp._attrib == TextAttribute.FOREGROUND) _color = (Color)lsiTmp._value;
					else
					{
						// Stroke width scales with font size and never drops below 1. Size 36
						// gives 1.5, and size 12 gives 0.5, raised to 1.
						_thickness = ((Float)lsiTmp._value).floatValue() / 24f;
						if (_thickness < 1) _thickness = 1;
					}
				}
			}
		}

		// Recursive call (won't do much)
		super.layoutItem(vLocalStyles);


		// Calculate layout
		_bounds.width = (mChild1.getBounds2D().width + SPACING > ROOT_SPACE_2 + ROOT_SPACE_3 ?
						 mChild1.getBounds2D().width + SPACING : ROOT_SPACE_2 + ROOT_SPACE_3) +
						ROOT_SPACE_1 + mChild2.getBounds2D().width + SPACING;
		// SPACING above the base leaves room for the sign's ceiling. The raise gap is taken from
		// this height before it can grow. Base height 10 gives 13 and a gap of 5.2; a power of
		// height 6 needs 6 + 5.2 + 3 = 14.2, so the height becomes 14.2.
		_bounds.height = SPACING + mChild2.getBounds2D().height;
		float dScriptGap = (float)_bounds.height / 2.5f;	// how much the first is raised beyond the line
		// Add the upper space to the height
		if (mChild1.getBounds2D().height + dScriptGap + ROOT_SPACE_1 > _bounds.height)
			_bounds.height = mChild1.getBounds2D().height + dScriptGap + ROOT_SPACE_1;

		// Base at the right end, raised power before it
		_ptLocations[1].x = _bounds.width - mChild2.getBounds2D().width;
		_ptLocations[1].y = _bounds.height - mChild2.getBounds2D().height;
		_ptLocations[0].x = _ptLocations[1].x - ROOT_SPACE_1 - SPACING - SPACING - mChild1.getBounds2D().width;
		_ptLocations[0].y = _bounds.height - dScriptGap - ROOT_SPACE_1 - mChild1.getBounds2D().height;

		// Create the root symbol
		_rootSymbol.reset();
		_rootSymbol.moveTo((float)(_ptLocations[1].x - ROOT_SPACE_1 - SPACING - ROOT_SPACE_3 - ROOT_SPACE_2),
						   (float)_bounds.height - dScriptGap);		// corner
		_rootSymbol.lineTo((float)(_ptLocations[1].x - ROOT_SPACE_1 - SPACING - ROOT_SPACE_3), (float)_bounds.height - dScriptGap);
		_rootSymbol.lineTo((float)_ptLocations[1].x - ROOT_SPACE_1 - SPACING, (float)_bounds.height);	// bottom
		_rootSymbol.lineTo((float)(_ptLocations[1].x - ROOT_SPACE_1), (float)_ptLocations[1].y - SPACING);	// up
		_rootSymbol.lineTo((float)_bounds.width, (float)_ptLocations[1].y - SPACING);	// ceiling

		// Baseline follows the base, not the raised power.
		_baseline = _ptLocations[1].y + mChild2.getBaseline();
		_decent = _bounds.height - _baseline;
	}

	/**
	 * Draw the two sub items. Then draw the sign.
	 */
	public void	draw(Graphics2D g2d)
	{
		// The caller's stroke is restored after each change, so drawing leaves g2d's stroke as it
		// found it.
		Stroke strkOriginal = g2d.getStroke();	// get the default stroke

		// Highlight if needed
		int iPosition = (_parent == null ? 0 : _parent.getIndexOfChild(this));
		AbstractMLItem mChild1 = (AbstractMLItem)_vMLItems.elementAt(0);
		AbstractMLItem mChild2 = (AbstractMLItem)_vMLItems.elementAt(1);
		int iStart = iPosition + _iIndices[0] + mChild1.getNumCursorPositions();
		int iEnd = iPosition + _iIndices[1] - 1;
		if (mChild1 instanceof MLText || mChild1 instanceof MLRow || mChild1 instanceof MLNone) iStart--;
		if (mChild2 instanceof MLText || mChild2 instanceof MLRow) iEnd++;	// inside spaces not ok

		// selection color if needed
		if (_iSelStart != -1 && _iSelStart <= iStart && _iSelEnd >= iEnd)
		{
			g2d.setStroke(new BasicStroke(_thickness * 4));
			g2d.setColor(CoreGraphicsUtils.SELECTION_COLOR);
			g2d.draw(_rootSymbol);
		}
		g2d.setStroke(strkOriginal);

		// draw the sub items
		super.draw(g2d);
		// draw the symbol
		g2d.setColor(_color);
		g2d.setStroke(new BasicStroke(_thickness));
		g2d.draw(_rootSymbol);
		g2d.setStroke(strkOriginal);
	}

	/**
	 * Base first and the root, but in a reversed order of the usuall text,
	 * since I reordered them at parsing.
	 */
	public String	getText()
	{
		StringBuffer sbFull = new StringBuffer();
		sbFull.append("<mroot> ");
		// Index 1 (base) is written first to restore the parsed order.
		sbFull.append(((AbstractMLItem)_vMLItems.elementAt(1)).getText());
		sbFull.append(" ");
		sbFull.append(((AbstractMLItem)_vMLItems.elementAt(0)).getText());
		sbFull.append(" </mroot>");
		return sbFull.toString();
	}

	/**
	 * Old news... But here I do have a special connection between the subitems.
	 */
	public int		getSelectionType(int iSelStart, int iSelEnd)
	{
		Object [] oChildren = _vMLItems.toArray();
		int iPosition = (_parent == null ? 0 : _parent.getIndexOfChild(this));
		// A reversed selection is normalised so the tests below hold in both directions.
		if (iSelStart > iSelEnd)
		{
			int iTmp = iSelStart;
			iSelStart = iSelEnd;
			iSelEnd = iTmp;
		}

		// 0 = untouched, 1 = partial, 2 = whole; remove replaces the item on 2.
		if (iSelEnd <= iPosition || iSelStart >= iPosition + _iLength - 1) return 0;
		if (iSelEnd < iPosition + _iLength - 1)	// one of them
		{
			// start of selection inside root is also partial selection
			return 1;
		}
		// selection reaches the end of the item
		return (((oChildren[0] instanceof MLNone) ?
				 (iSelStart < iPosition ? 2 : 1) :	// takes the root too
				 (iSelStart <= iPosition ? 2 : 1)));
	}

	/**
	 * Removes the selection from each sub item independently.
	 */
	public String	remove(int iSelStart, int iSelEnd)
	{
		// Iteration runs over a snapshot while _vMLItems is replaced in place. Replacement removes
		// and inserts at the same index, so positions stay aligned.
		Vector vSubItems = (Vector)_vMLItems.clone();	// save the original..
		Object [] oOld = vSubItems.toArray();
		Object oAltSource = null;
		String xmlTmpOld = null;	// in case only one part of me is needed
		int iChildren = 0;	// to know if I still need myself

		// Collect the XML of the sub items
		Vector vSubXML = new Vector(oOld.length);
		int i = 0;
		for (int iItem=0; iItem<oOld.length; iItem++)
		{
			AbstractMLItem tmpMLItem = (AbstractMLItem)oOld[iItem];
			// Empty children contribute their own tag and do not count as touched.
			if (tmpMLItem instanceof MLNone)	// nothing to remove from empty item
			{
				vSubXML.add(tmpMLItem.getText());
				continue;
			}
			// See how much to remove
			switch (tmpMLItem.getSelectionType(iSelStart, iSelEnd))
			{
			case 1:	// to the next sub item
				oAltSource = ((AbstractMLItem)oOld[iItem]).remove(iSelStart, iSelEnd);
				if (oAltSource != null)
				{
					vSubXML.add(oAltSource);
					xmlTmpOld = (String)oAltSource;
				}
				else vSubXML.add("<none/>");
				iChildren++;
				break;
			case 2:	// replace the item with empty one
				if (!(tmpMLItem instanceof MLNone))
				{
					_vMLItems.removeElementAt(iItem);
					_vMLItems.insertElementAt(createMText(), iItem);
				}
				xmlTmpOld = tmpMLItem.getText();
				vSubXML.add(xmlTmpOld);
				iChildren++;
				break;
			case 0:
			default:	// just leave as is
				// Untouched children are kept in the output as a blank text placeholder.
				vSubXML.add("<mtext> </mtext>");
			}
		}

		// Now to create the XML
		if (iChildren == 0) return null;	// nothing removed
		// When a single child was touched, its XML is returned without the mroot wrapper.
		if (iChildren == 1 && xmlTmpOld != null) return xmlTmpOld;	// one part
		// Build it
		StringBuffer sbFull = new StringBuffer();
		sbFull.append("<mroot> ");
		for (i=vSubXML.size()-1;  i>=0;  i--)
		{
			sbFull.append(vSubXML.elementAt(i));
			sbFull.append(" ");
		}
		sbFull.append("</mroot>");
		return sbFull.toString();
	}

	/**
	 * Collects the selected text of each sub item independently.
	 */
	public String	getSelectedText()
	{
		Object oAltSource = null;
		String xmlTmpOld = null;	// in case only one part of me is needed
		int iChildren = 0;	// to know if I still need myself

		// Collect the XML of the sub items
		Object [] oOld = _vMLItems.toArray();
		Vector vSubXML = new Vector(oOld.length);
		int i = 0;
		for (int iItem=0; iItem<oOld.length; iItem++)
		{
			AbstractMLItem tmpMLItem = (AbstractMLItem)oOld[iItem];
			if (tmpMLItem instanceof MLNone)	// nothing selectable in empty item
			{
				vSubXML.add(tmpMLItem.getText());
				continue;
			}
			// See how much is selected
			switch (tmpMLItem.getSelectionType(_iSelStart, _iSelEnd))
			{
			case 1:	// to the next sub item
				oAltSource = ((AbstractMLItem)oOld[iItem]).getSelectedText();
				if (oAltSource != null)
				{
					vSubXML.add(oAltSource);
					xmlTmpOld = (String)oAltSource;
				}
				else vSubXML.add("<none/>");
				iChildren++;
				break;
			case 2:
				xmlTmpOld = tmpMLItem.getText();
				vSubXML.add(xmlTmpOld);
				if (!(tmpMLItem instanceof MLNone)) iChildren++;	// none children don't count
				break;
			case 0:
			default:	// just leave as is
				vSubXML.add("<mtext> </mtext>");
			}
		}

		// Now to create the XML
		if (iChildren == 0) return null;	// nothing selected
		if (iChildren == 1 && xmlTmpOld != null) return xmlTmpOld;	// one part
		// Build it
		StringBuffer sbFull = new StringBuffer();
		sbFull.append("<mroot> ");
		// Walked backwards so the base comes out before the power, as in getText.
		for (i=vSubXML.size()-1;  i>=0;  i--)
		{
			sbFull.append(vSubXML.elementAt(i));
			sbFull.append(" ");
		}
		sbFull.append("</mroot>");
		return sbFull.toString();
	}

	/**
	 * Let's pretend we don't control such things...
	 */
	public void setOverrideBlankLineHeight(double dHeight) {}
	public void setOverrideLeading(double dLeading) {}
}
