package nlk.util.nodeTextHandlers.MathML;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 *  Represents an under-over construct in a ML tree.
 *
 */
public class MLUnderOver extends AbstractMLNItemContainer
{
	public MLUnderOver()	{	setSize(3);	}

	public String	getMLTag() {return "munderover";}

	/**
	 * The base goes in the middle, but the over item is the third,
	 * so move it up 1st.
	 */
	public AbstractMLItem	parse(String sMLTag,
								  StringTokenizer	st,
								  AbstractMLItem	xmlItemSelf)
	{
		MLUnderOver newOver = new MLUnderOver();

		Vector vItems = MathMLUtils.parseMLItemList("/munderover>", st, newOver);
		// Anything but exactly three parsed children fails the whole parse.
		if (vItems.size() != 3) return null;


		// The over item is the third, but needs to become first
		Object dummy = vItems.elementAt(2);
		vItems.removeElementAt(2);
		vItems.insertElementAt(dummy, 0);

		// the over-under items are draw raised/lowered
		((AbstractMLItem)vItems.elementAt(0)).setDrawAsScript(true);
		((AbstractMLItem)vItems.elementAt(2)).setDrawAsScript(true);

		// Let them all find their parents
		if (!newOver.initialize(vItems, xmlItemSelf)) return null;

		return newOver;
	}

	/**
	 * Takes the three subitems and stacks them centered: over, base, under.
	 */
	public void layoutItem(Vector vLocalStyles)
	{
		// Runs before the stacking, so the child bounds read below come from this pass.
		super.layoutItem(vLocalStyles);

		AbstractMLItem mOver = (AbstractMLItem) _vMLItems.elementAt(0);
		AbstractMLItem mBase = (AbstractMLItem) _vMLItems.elementAt(1);
		AbstractMLItem mUnder = (AbstractMLItem) _vMLItems.elementAt(2);

		double dSpace = 4;	// between parts

		// Over 6, base 10, under 6 with 4 between each give a height of 30.
		_bounds.height = mOver.getBounds2D().height + dSpace + mBase.getBounds2D().height + dSpace + mUnder.getBounds2D().height;
		// Find max width
		_bounds.width = mBase.getBounds2D().width;
		if (mOver.getBounds2D().width > _bounds.width) _bounds.width = mOver.getBounds2D().width;
		if (mUnder.getBounds2D().width > _bounds.width) _bounds.width = mUnder.getBounds2D().width;

		// positions
		_ptLocations[0].x = (_bounds.width - mOver.getBounds2D().width) / 2;
		_ptLocations[0].y = 0;

		_ptLocations[1].x = (_bounds.width - mBase.getBounds2D().width) / 2;
		_ptLocations[1].y = mOver.getBounds2D().height + dSpace;

		_ptLocations[2].x = (_bounds.width - mUnder.getBounds2D().width) / 2;
		// The under part is bottom-aligned, which equals over + 4 + base + 4.
		_ptLocations[2].y = _bounds.height - mUnder.getBounds2D().height;

		// Baseline follows the base, so the construct lines up with surrounding text.
		_baseline = _ptLocations[1].y + mBase.getBaseline();
		_decent = _bounds.height - _baseline;
	}

	/**
	 * The base first, then the under and the over items.
	 */
	public String	getText()
	{
		StringBuffer sbFull = new StringBuffer();
		sbFull.append("<munderover> ");
		sbFull.append(((AbstractMLItem)_vMLItems.elementAt(1)).getText());
		sbFull.append(" ");
		sbFull.append(((AbstractMLItem)_vMLItems.elementAt(2)).getText());
		sbFull.append(" ");
		sbFull.append(((AbstractMLItem)_vMLItems.elementAt(0)).getText());
		sbFull.append(" </munderover>");
		return sbFull.toString();
	}

	/**
	 * Removes the selection from each sub item independently.
	 */
	public String	remove(int iSelStart, int iSelEnd)
	{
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
				// An item that is already empty is left in place.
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
				vSubXML.add("<mtext> </mtext>");
			}
		}

		// Now to create the XML
		if (iChildren == 0) return null;	// nothing removed
		if (iChildren == 1 && xmlTmpOld != null) return xmlTmpOld;	// one part
		// Build it
		StringBuffer sbFull = new StringBuffer();
		sbFull.append("<munderover> ");
		// Written in parse order: base, under, over.
		for (i=0;  i<vSubXML.size();  i++)
		{
			sbFull.append(vSubXML.elementAt((i + 1) % vSubXML.size()));
			sbFull.append(" ");
		}
		sbFull.append("</munderover>");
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
				iChildren++;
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
		sbFull.append("<munderover> ");
		// vSubXML always holds three entries, one per child. Indices 1, 2, 0 restore base, under,
		// over.
		sbFull.append(vSubXML.elementAt(1));
		sbFull.append(" ");
		sbFull.append(vSubXML.elementAt(2));
		sbFull.append(" ");
		sbFull.append(vSubXML.elementAt(0));
		sbFull.append(" ");
		sbFull.append("</munderover>");
		return sbFull.toString();
	}

	/**
	 * Let's pretend we don't control such things...
	 */
	public void setOverrideBlankLineHeight(double dHeight) {}
	public void setOverrideLeading(double dLeading) {}
}
