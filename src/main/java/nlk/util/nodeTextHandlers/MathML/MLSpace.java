package nlk.util.nodeTextHandlers.MathML;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.StringTokenizer;
import java.util.Vector;

import nlk.util.nodeTextHandlers.DrawHandler;

/**
 *  Represents spaces between elements in the ML formula
 *
 */
public class MLSpace implements AbstractMLItem
{
	public AbstractMLItem	parse(String sMLTag,
								  StringTokenizer	st,
								  AbstractMLItem	xmlItemSelf)
	{
		MLSpace newSpace = new MLSpace();

		// new line?
		newSpace._bIsNewLine = sMLTag.equals("mspace linebreak=\"newline\"/>");

		// Let its parent find itself
		newSpace.initialize(null, xmlItemSelf);

		return newSpace;
	}

	public boolean	isNewLine() {return _bIsNewLine;}

	protected	DrawHandler	_parent = null;
	protected	boolean		_bDrawAsTextEdit = false;
	protected	boolean		_bDrawCursor = false;
	protected	int			_iCursorPos = 0;
	// Mark selection
	protected	int		_iSelStart = -1;
	protected	int		_iSelEnd = -1;

	// It's size
	protected	Rectangle2D.Double	_bounds = new Rectangle2D.Double(0, 0, 1, 5);
	protected	int		_iLength = 0;	// how many characters included
	protected	boolean	_bIsNewLine = false;
	protected	boolean			_bDrawnAsScript = false;
	// To know if drawn as script
	public void setDrawAsScript(boolean bSetOrNot) {_bDrawnAsScript = bSetOrNot;}
	/**
	 * Script mode is inherited from any ancestor drawn as script.
	 */
	public boolean isDrawnAsScript() {return _bDrawnAsScript || (_parent != null && _parent.isDrawnAsScript());}
	public boolean	isEditable() {return false;}	// cannot put cursor in me
	public String	getText()
	{
		StringBuffer sbFull = new StringBuffer();
		if (_bIsNewLine) sbFull.append("<mspace linebreak=\"newline\"/>");
		else sbFull.append("<mspace/>");
		return sbFull.toString();
	}
	public void	draw(Graphics2D g2d) {}
	public String	getMLTag() {return "mspace";}
	public boolean initialize(Object	objParam,
								  DrawHandler uiParentOfThis)
	{
		if (uiParentOfThis instanceof AbstractMLItem)
		{
			_parent = uiParentOfThis;
			return true;
		}
		// Parent must be AbstractMLItem
		return false;
	}
	
	// local styles of this math node
	protected	Vector		_vLocalStyles = null;
	public void		layoutItem(Vector vLocalStyles)
	{
		_vLocalStyles = vLocalStyles;
	}
	
	public Vector	getStyles() {return _vLocalStyles;}
	
	public void		setHorizontalAlignment(int newHAlign) {}
	
	public void	setSelection(int iSelStart, int iSelEnd)
	{
		_iSelStart = iSelStart; _iSelEnd = iSelEnd;
	}
	
	// if this item is drawn as a part of editable edge, cursor stuff will apply
	public void		setDrawAsTextEdit(boolean bDrawAsTextEdit) {_bDrawAsTextEdit = bDrawAsTextEdit;}
	// If the cursor inside me, draw it
	public void setDrawCursor(boolean	bDrawCursor) {_bDrawCursor = bDrawCursor;}
	
	// draw the cursor in local position 'iCursorPos'
	public void	setCursorPos(int iCursorPos) {_iCursorPos = iCursorPos;}
	public int	getCursorPos() {return _iCursorPos;}
	public void	drawCursor(Graphics2D g2d) {}
	
	public int[]	add(String sXML, int iInsertBeforeIndex, boolean bPasteAdd) {return null;}
	public String	remove(int iSelStart, int iSelEnd) {return null;}
	
	/**
	 * A space always takes exactly one cursor position.
	 */
	public int	getNumCursorPositions() {return 1;}
	public int	getIndexOfPrevElement(int iCursorPosition) {return 0;}
	public int	getIndexOfNextElement(int iCursorPosition) {return 0;}
	
	// get start, end of line by current cursor possition
	public int	getIndexOfLineStart(int iLocalPosition) {return 0;}
	public int	getIndexOfLineEnd(int iLocalPosition) {return 0;}
	public int	getIndexOfLineAbove(int iLocalPosition, double dHorizontalCenter) {return 0;}
	public int	getIndexOfLineBelow(int iLocalPosition, double dHorizontalCenter) {return 0;}
	public Rectangle2D.Double	getBoundsOfTextPos(int iLocalPosition) {return null;}
	public int	getIndexAtPoint(Point2D ptLocal) {return 0;}
	
	// Retrieve the bounds of the cursor at position 'iIndex'. For UI purposes.
	public Point	getCursorBoundsAt(int iIndex) {return null;}
	
	// Which child am i of the given parent?
	public int		getIndexOfChild(DrawHandler child) {return 0;}
	public Point2D.Double	getLocationOfChild(DrawHandler child) {return null;}
	public DrawHandler		getParent() {return _parent;}
	
	// a space has no selectable children
	public String	getSelectedText() {return getText();}
	
	public double	getBaseline() {return 3;}
	public double	getDecent() {return 2;}
	/**
	 * A copy is returned, so callers cannot change this item's bounds.
	 */
	public Rectangle2D.Double	getBounds2D() {return (Rectangle2D.Double)_bounds.clone();}
	public DrawHandler	getNewInstance() {return null;}
	public boolean	canHandleText(String sText) {return false;}
	
	/**
	 * Return one of the three possible selection types according to the given selection location.
	 */
	public int		getSelectionType(int iSelStart, int iSelEnd)
	{
		int iPosition = (_parent == null ? 0 : _parent.getIndexOfChild(this));
		if (iSelStart > iSelEnd)
		{
			int iTmp = iSelStart;
			iSelStart = iSelEnd;
			iSelEnd = iTmp;
		}
		
		// With one cursor position, any overlap covers the whole space, so 1 is never returned
		// here. At position 4, selection 3..5 gives 2 and 5..6 gives 0.
		if (iSelEnd <= iPosition ||
			iSelStart >= iPosition + getNumCursorPositions())
			return 0;
		if (iSelStart > iPosition ||
			iSelEnd < iPosition + getNumCursorPositions())	// one of them
			return 1;
		// selection must be all me
		return 2;
	}

	/**
	 * Let's pretend we don't control such things...
	 */
	public void setOverrideBlankLineHeight(double dHeight) {}
	public void setOverrideLeading(double dLeading) {}
}
