package nlk.util.nodeTextHandlers;

import core.util.SysUtils;
import core.util.graphics.CoreGraphicsUtils;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.text.CharacterIterator;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import nlk.base.ExtColor;
import nlk.base.GraphicalNode;
import nlk.base.LocalStyleInfo;

public class TextDrawHandler implements DrawHandler
{
	public DrawHandler getNewInstance()
	{
		return new TextDrawHandler();
	}

	public boolean canHandleText(String s)
	{
		return true;
	}

	public String getText()
	{
		return _sText;
	}

	public String getSelectedText()
	{
		if (_iSelStart == -1)
			return null;
		int parentIndexOfChild = _parent == null ? 0 : _parent.getIndexOfChild(this);
		int iSelStart = _iSelStart - parentIndexOfChild;
		int iSelEnd = _iSelEnd - parentIndexOfChild;
		int il = _sText.length();
		if ((iSelStart <= il) && (iSelEnd > 0)) {
			if (iSelStart < 0)
				iSelStart = 0;
			if (iSelEnd > il)
				iSelEnd = il;
			return _sText.substring(iSelStart, iSelEnd);
		}
		return null;
	}

	public String toString()
	{
		return getText();
	}

	public Rectangle2D.Double getBounds2D()
	{
		return (Rectangle2D.Double) _txtBnds.clone();
	}

	public void draw(Graphics2D g2d)
	{
		TextLineInfo lineInfo;
		TextRunInfo runInfo;
		Object[] aTextLineInfos = _vLineInfos.toArray();
		Object[] aTextRunInfos = null;
		if (_bDrawAsTextEdit) {
			g2d.setColor(CoreGraphicsUtils.SELECTION_COLOR);
			for (int i = 0; i < aTextLineInfos.length; i++) {
				lineInfo = (TextLineInfo) aTextLineInfos[i];
				if (lineInfo.txtHighlight != null) {
					g2d.translate(lineInfo.x, lineInfo.y);
					g2d.fill(lineInfo.txtHighlight);
					g2d.translate(-lineInfo.x, -lineInfo.y);
				}
			}
		}
		for (int i = 0; i < aTextLineInfos.length; i++) {
			lineInfo = (TextLineInfo) aTextLineInfos[i];
			aTextRunInfos = lineInfo.vRunInfos.toArray();
			g2d.translate(lineInfo.x, lineInfo.y);
			for (int j = 0; j < aTextRunInfos.length; j++) {
				runInfo = (TextRunInfo) aTextRunInfos[j];
				if (runInfo.bEmpty)
					continue;
				if ((runInfo.txtColor != null) && runInfo.txtColor.isTransparent())
					continue;
				g2d.translate(runInfo.x, runInfo.y);
				if (runInfo.txtColor != null)
					g2d.setColor(runInfo.txtColor);
				if (_bDrawAsShape)
					g2d.fill(runInfo.txtShape);
				else
					runInfo.tl.draw(g2d, 0, 0);
				g2d.translate(-runInfo.x, -runInfo.y);
			}
			g2d.translate(-lineInfo.x, -lineInfo.y);
		}
	}

	protected boolean _bDrawnAsScript = false;

	public void setDrawAsScript(boolean bDrawAsScript)
	{
		_bDrawnAsScript = bDrawAsScript;
	}

	public boolean isDrawnAsScript()
	{
		return _bDrawnAsScript || ((_parent != null) && _parent.isDrawnAsScript());
	}

	public boolean isEditable()
	{
		return true;
	}

	public void drawCursor(Graphics2D g2d)
	{
		if (_bDrawAsTextEdit && _bDrawCursor) {
			int iTextPos = _iCursorPos;
			int iCursorX = 0;
			if (_parent != null) {
				int index = _parent.getIndexOfChild(this);
				iTextPos -= _parent.getIndexOfChild(this);
				if (iTextPos < 0)
					return;
			}
			Object[] aTextLineInfos = _vLineInfos.toArray();
			Object[] aTextRunInfos = null;
			TextLineInfo lineInfo;
			TextRunInfo runInfo;
			for (int i = aTextLineInfos.length - 1; i >= 0; i--) {
				lineInfo = (TextLineInfo) aTextLineInfos[i];
				aTextRunInfos = lineInfo.vRunInfos.toArray();
				for (int j = 0; j < aTextRunInfos.length; j++) {
					runInfo = (TextRunInfo) aTextRunInfos[j];
					if ((iTextPos >= runInfo.sIndex) && (iTextPos <= runInfo.sIndex + runInfo.sLen)) {
						g2d.translate(lineInfo.x, lineInfo.y);
						g2d.translate(runInfo.x, runInfo.y);
						Shape[] aoShapes = runInfo.tl_NI.getCaretShapes(iTextPos - runInfo.sIndex);
						g2d.setColor(Color.darkGray);
						g2d.draw(aoShapes[0]);
						if (aoShapes[1] != null) {
							g2d.setColor(Color.red);
							g2d.draw(aoShapes[1]);
						}
						g2d.translate(-runInfo.x, -runInfo.y);
						g2d.translate(-lineInfo.x, -lineInfo.y);
						return;
					}
				}
			}
		}
	}

	public void setSelection(int iStart, int iEnd)
	{
		if (iStart < iEnd) {
			_iSelStart = iStart;
			_iSelEnd = iEnd;
		} else {
			_iSelStart = iEnd;
			_iSelEnd = iStart;
		}
		computeHighlights();
	}

	public void setHorizontalAlignment(int iAlign)
	{
		_iHorAlign = iAlign;
		computeAlignmentPos();
	}

	public boolean initialize(Object oSource, DrawHandler parent)
	{
		if (oSource == null)
			return false;
		_sText = oSource.toString();
		if (_sText == null)
			return false;
		_parent = parent;
		return true;
	}

	public Vector getStyles()
	{
		return _vStyles;
	}

	public void layoutItem(Vector vLocalStyles)
	{
		LocalStyleInfo lsi;
		_vStyles = vLocalStyles;
		if ((_vStyles != null) && (_vStyles.size() > 0)) {
			lsi = (LocalStyleInfo) _vStyles.firstElement();
			while ((lsi._attrib == ExtraTextAttributes.MAX_WIDTH) || (lsi._attrib == ExtraTextAttributes.FONT_LEADING) || (lsi._attrib == ExtraTextAttributes.PARAGRAPH_BLANKLINE_HEIGHT)) {
				_vStyles.remove(0);
				if (lsi._attrib == ExtraTextAttributes.MAX_WIDTH)
					_fMaxWidth = ((Float) lsi._value).floatValue();
				else if (lsi._attrib == ExtraTextAttributes.FONT_LEADING)
					_dOverrideLeading = ((Float) lsi._value).floatValue();
				else if (lsi._attrib == ExtraTextAttributes.PARAGRAPH_BLANKLINE_HEIGHT)
					_dBlankLineHeight = ((Float) lsi._value).floatValue();
				if (_vStyles.isEmpty())
					break;
				lsi = (LocalStyleInfo) _vStyles.firstElement();
			}
		}
		computeTextInfo();
	}
	protected DrawHandler _parent = null;
	protected boolean _bDrawAsTextEdit = false;
	protected boolean _bDrawCursor = false;
	protected int _iCursorPos = 0;
	protected int _iSelStart = -1, _iSelEnd = -1;
	protected Vector _vLineInfos = new Vector(3);
	protected int _iHorAlign = 2;
	protected String _sText = "";
	protected Vector _vStyles = new Vector(2);
	protected Rectangle2D.Double _txtBnds = new Rectangle2D.Double();

	public static final char SOFT_EOLN = '\u000b';
	public static final char EOLN = '\n';
	public static final String WHITE_SPACE = " ";
	public static final String TAB = "    ";
	private static FontRenderContext _fontContext = new FontRenderContext(new AffineTransform(), true, true);

	public double getBaseline()
	{
		double dBaseline = 0.0f;

		if ((_vLineInfos != null) && !_vLineInfos.isEmpty()) {
			if (_vLineInfos.size() > 1)
				dBaseline = (_txtBnds.height / 2.0) + 8;
			else {
				TextLineInfo lineInfo = (TextLineInfo) _vLineInfos.elementAt(0);
				dBaseline = lineInfo.y;
			}
		}
		return dBaseline;
	}

	public double getDecent()
	{
		return _txtBnds.height - getBaseline();
	}

	public void setDrawAsTextEdit(boolean bAsTextEdit)
	{
		_bDrawAsTextEdit = bAsTextEdit;
	}

	public void setDrawCursor(boolean bDrawCursor)
	{
		_bDrawCursor = bDrawCursor;
	}

	public void setCursorPos(int iCursorPos)
	{
		if (iCursorPos >= getNumCursorPositions())
			iCursorPos = getNumCursorPositions() - 1;
		_iCursorPos = iCursorPos;
	}

	public int getCursorPos()
	{
		return _iCursorPos;
	}

	public int[] add(String sIns, int iOffset, boolean bInsert)
	{
		int i_offs = iOffset - (_parent == null ? 0 : _parent.getIndexOfChild(this));
		if ((i_offs < 0) || (i_offs > _sText.length()))
			return null;
		String s_clean = cleanUpString(sIns);
		int[] aiSelStartEdit = new int[3];
		aiSelStartEdit[0] = i_offs + s_clean.length();
		aiSelStartEdit[1] = i_offs;
		aiSelStartEdit[2] = s_clean.length();
		StringBuffer sb = new StringBuffer(_sText);
		if (!bInsert) {
			if (i_offs < _sText.length()) {
				sb.deleteCharAt(i_offs);
				aiSelStartEdit[0]--;
				aiSelStartEdit[2]--;
				shrinkStyles(_vStyles, i_offs, i_offs + 1);
			}
		}
		sb.insert(i_offs, s_clean);
		expandStyles(_vStyles, i_offs, i_offs + s_clean.length());
		_sText = sb.toString();
		return aiSelStartEdit;
	}

	public String remove(int iStart, int iEnd)
	{
		int i_offs = (_parent == null ? 0 : _parent.getIndexOfChild(this));
		int i_start = 0;
		int i_end = 0;
		int i_len = _sText.length();
		if ((iEnd < i_offs) || (iStart >= i_offs + i_len))
			return null;
		i_start = iStart <= i_offs ? 0 : iStart - i_offs;
		i_end = iEnd > i_offs + i_len ? i_len : iEnd - i_offs;
		if (i_start == i_end)
			return null;
		String s_removed = _sText.substring(i_start, i_end);
		StringBuffer sb = new StringBuffer(_sText);
		sb.delete(i_start, i_end);
		shrinkStyles(_vStyles, i_start, i_end);
		_sText = sb.toString();
		return s_removed;
	}

	protected int shrinkStyles(Vector vStyles, int iStart, int iEnd)
	{
		Object[] aStyles = vStyles.toArray();
		LocalStyleInfo armLsi = null;
		int iLen = iEnd - iStart;
		int i_chg = 0;
		for (int i = 0; i < aStyles.length; i++) {
			armLsi = (LocalStyleInfo) aStyles[i];
			if ((armLsi._startIndex == -99) || (armLsi._endIndex == -99) || (armLsi._endIndex <= iStart))
				continue;
			if ((iStart <= armLsi._startIndex) && (armLsi._endIndex <= iEnd)) {
				vStyles.removeElement(armLsi);
				i_chg++;
			} else if (iEnd <= armLsi._startIndex) {
				armLsi._startIndex -= iLen;
				armLsi._endIndex -= iLen;
			} else if (iStart < armLsi._startIndex) {
				armLsi._endIndex -= iLen;
				armLsi._startIndex = iStart;
				i_chg++;
			} else if (iEnd >= armLsi._endIndex) {
				armLsi._endIndex = iStart;
				i_chg++;
			} else {
				armLsi._endIndex -= iLen;
				i_chg++;
			}
		}
		return i_chg;
	}

	protected int expandStyles(Vector vStyles, int iStart, int iEnd)
	{
		Object[] aStyles = vStyles.toArray();
		LocalStyleInfo armLsi = null;
		int iLen = iEnd - iStart;
		int i_chg = 0;
		for (int i = 0; i < aStyles.length; i++) {
			armLsi = (LocalStyleInfo) aStyles[i];
			if (armLsi._startIndex >= iStart) {
				armLsi._startIndex += iLen;
				armLsi._endIndex += iLen;
				i_chg++;
			} else if (armLsi._endIndex >= iStart) {
				armLsi._endIndex += iLen;
				i_chg++;
			}
		}
		return i_chg;
	}

	public int getNumCursorPositions()
	{
		return _sText.length() + 1;
	}

	public int getIndexOfLineStart(int iTextPos)
	{
		int i_offs = _parent == null ? 0 : _parent.getIndexOfChild(this);
		if (iTextPos <= i_offs)
			return iTextPos;
		int i_len = _sText.length();
		if (iTextPos >= i_offs + i_len)
			iTextPos = i_offs + i_len;
		TextLineInfo lineInfo = null;
		TextRunInfo runInfo = null;
		int iTextPosC = iTextPos - i_offs;
		int iLineStart = 0;
		for (int i = _vLineInfos.size() - 1; i >= 0; i--) {
			lineInfo = (TextLineInfo) _vLineInfos.elementAt(i);
			for (int j = 0; j < lineInfo.vRunInfos.size(); j++) {
				runInfo = (TextRunInfo) lineInfo.vRunInfos.elementAt(j);
				if ((runInfo.sIndex <= iTextPosC) && (runInfo.sIndex + runInfo.sLen >= iTextPosC))
					return i_offs + ((TextRunInfo) lineInfo.vRunInfos.firstElement()).sIndex;
			}
		}
		return i_offs;
	}

	public int getIndexOfLineEnd(int iTextPos)
	{
		int i_offs = _parent == null ? 0 : _parent.getIndexOfChild(this);
		int i_len = _sText.length();
		if (iTextPos >= i_offs + i_len)
			return iTextPos;
		if (iTextPos < i_offs)
			iTextPos = i_offs;
		TextLineInfo lineInfo = null;
		TextRunInfo runInfo = null;
		int iTextPosC = iTextPos - i_offs;
		int iLineEnd = 0;
		int i_rv = i_offs + i_len;
		for (int i = _vLineInfos.size() - 1; i >= 0; i--) {
			lineInfo = (TextLineInfo) _vLineInfos.elementAt(i);
			for (int j = 0; j < lineInfo.vRunInfos.size(); j++) {
				runInfo = (TextRunInfo) lineInfo.vRunInfos.elementAt(j);
				if ((runInfo.sIndex <= iTextPosC) && (runInfo.sIndex + runInfo.sLen >= iTextPosC)) {
					runInfo = (TextRunInfo) lineInfo.vRunInfos.lastElement();
					i_rv = i_offs + (runInfo.sIndex + runInfo.sLen);
					return i_rv;
				}
			}
		}
		return i_rv;
	}

	public int getIndexOfNextElement(int iTextPos)
	{
		int i_offs = _parent == null ? 0 : _parent.getIndexOfChild(this);
		int i_len = _sText.length();
		if (iTextPos >= i_offs + i_len)
			return i_offs + i_len;
		if (iTextPos < i_offs)
			iTextPos = i_offs;
		int i = iTextPos - i_offs;
		i += 1;
		if ((i < i_len) && (_sText.charAt(i - 1) == '\n') && (TextDrawHandler.WHITE_SPACE.indexOf(_sText.charAt(i)) == -1))
			return i + i_offs;
		while ((i < i_len) && (TextDrawHandler.WHITE_SPACE.indexOf(_sText.charAt(i)) == -1)) {
			if (_sText.charAt(i) == '\n')
				return i + i_offs;
			i++;
		}
		while ((i < i_len) && (TextDrawHandler.WHITE_SPACE.indexOf(_sText.charAt(i)) != -1))
			i++;
		return i + i_offs;
	}

	public int getIndexOfPrevElement(int iTextPos)
	{
		int i_offs = _parent == null ? 0 : _parent.getIndexOfChild(this);
		int i_len = _sText.length();
		int i = iTextPos - i_offs;
		if (i >= i_len)
			i = i_len;
		if (i < 2)
			return i_offs;
		i -= 1;
		if (_sText.charAt(i) == '\n')
			i -= 1;
		if (TextDrawHandler.WHITE_SPACE.indexOf(_sText.charAt(i)) != -1) {
			i--;
			while ((i > 0) && (TextDrawHandler.WHITE_SPACE.indexOf(_sText.charAt(i)) != -1))
				i--;
		}
		while ((i > 0) && (TextDrawHandler.WHITE_SPACE.indexOf(_sText.charAt(i)) == -1)) {
			if (_sText.charAt(i) == '\n')
				return i_offs + i + 1;
			i--;
		}
		if (TextDrawHandler.WHITE_SPACE.indexOf(_sText.charAt(i)) != -1)
			i += 1;
		return i_offs + i;
	}

	public int getIndexOfLineAbove(int iTextPos, double dLineX)
	{
		Point2D.Double p2d_parent = new Point2D.Double(0.0, 0.0);
		int i_offs = 0;
		if (_parent != null) {
			p2d_parent = _parent.getLocationOfChild(this);
			i_offs = _parent.getIndexOfChild(this);
			if (p2d_parent == null)
				p2d_parent = new Point2D.Double(0.0, 0.0);
			if (i_offs < 0)
				i_offs = 0;
		}
		Point2D.Double p2d_tl = new Point2D.Double(dLineX, p2d_parent.y);
		int i = iTextPos - i_offs;
		TextLineInfo lineInfo = null;
		TextRunInfo runInfo = null;
		boolean b_prevLineAct = false;
		for (int m = _vLineInfos.size() - 1; m >= 0; m--) {
			lineInfo = (TextLineInfo) _vLineInfos.elementAt(m);
			if (b_prevLineAct) {
				p2d_tl.y = p2d_parent.y + lineInfo.lineBounds.y + lineInfo.lineBounds.height / 2.0;
				return getIndexAtPoint(p2d_tl);
			}
			for (int j = 0; j < lineInfo.vRunInfos.size(); j++) {
				runInfo = (TextRunInfo) lineInfo.vRunInfos.elementAt(j);
				if ((runInfo.sIndex <= i) && (runInfo.sIndex + runInfo.sLen >= i)) {
					b_prevLineAct = true;
					break;
				}
			}
		}
		return i + i_offs;
	}

	public int getIndexOfLineBelow(int iTextPos, double dLineX)
	{
		Point2D.Double p2d_parent = new Point2D.Double(0.0, 0.0);
		int i_offs = 0;
		if (_parent != null) {
			p2d_parent = _parent.getLocationOfChild(this);
			i_offs = _parent.getIndexOfChild(this);
			if (p2d_parent == null)
				p2d_parent = new Point2D.Double(0.0, 0.0);
			if (i_offs < 0)
				i_offs = 0;
		}
		Point2D.Double p2d_br = new Point2D.Double(dLineX, p2d_parent.y);
		int i = iTextPos - i_offs;
		TextLineInfo lineInfo = null;
		TextRunInfo runInfo = null;
		boolean b_nextLineAct = false;
		for (int m = 0; m < _vLineInfos.size(); m++) {
			lineInfo = (TextLineInfo) _vLineInfos.elementAt(m);
			if (b_nextLineAct) {
				p2d_br.y = p2d_parent.y + lineInfo.lineBounds.y + lineInfo.lineBounds.height / 2.0;
				return getIndexAtPoint(p2d_br);
			}
			for (int j = 0; j < lineInfo.vRunInfos.size(); j++) {
				runInfo = (TextRunInfo) lineInfo.vRunInfos.elementAt(j);
				if ((runInfo.sIndex <= i) && (runInfo.sIndex + runInfo.sLen >= i)) {
					b_nextLineAct = true;
					break;
				}
			}
		}
		return i + i_offs;
	}

	public Point2D.Double getLocationOfChild(DrawHandler child)
	{
		return null;
	}

	// Returns the text index range (x = start, y = end) of the word or white space run at the given position
	public Point getCursorBoundsAt(int iTextPos)
	{
		int i_offs = _parent == null ? 0 : _parent.getIndexOfChild(this);
		Point ptRv = new Point();
		int i_len = _sText.length();
		iTextPos = iTextPos - i_offs;
		if (iTextPos >= i_len) {
			ptRv.x = i_offs + i_len;
			ptRv.y = i_offs + i_len;
			return ptRv;
		}
		if (_sText.charAt(iTextPos) == '\n') {
			ptRv.x = iTextPos + i_offs;
			ptRv.y = iTextPos + i_offs;
			return ptRv;
		}
		ptRv.x = 0;
		ptRv.y = i_len;
		if (TextDrawHandler.WHITE_SPACE.indexOf(_sText.charAt(iTextPos)) != -1) {
			ptRv.x = iTextPos;
			while ((ptRv.x >= 0) && (TextDrawHandler.WHITE_SPACE.indexOf(_sText.charAt(ptRv.x)) != -1))
				ptRv.x -= 1;
			ptRv.x++;
			ptRv.y = iTextPos;
			while ((ptRv.y < i_len) && (TextDrawHandler.WHITE_SPACE.indexOf(_sText.charAt(ptRv.y)) != -1))
				ptRv.y += 1;
		} else {
			ptRv.x = iTextPos;
			while ((ptRv.x >= 0) && (TextDrawHandler.WHITE_SPACE.indexOf(_sText.charAt(ptRv.x)) == -1) && (_sText.charAt(ptRv.x) != '\n'))
				ptRv.x -= 1;
			ptRv.x++;
			ptRv.y = iTextPos;
			while ((ptRv.y < i_len) && (TextDrawHandler.WHITE_SPACE.indexOf(_sText.charAt(ptRv.y)) == -1) && (_sText.charAt(ptRv.y) != '\n'))
				ptRv.y += 1;
		}
		ptRv.x += i_offs;
		ptRv.y += i_offs;
		return ptRv;
	}

	public Rectangle2D.Double getBoundsOfTextPos(int iTextPos)
	{
		Point2D.Double p2d_parent = new Point2D.Double(0.0, 0.0);
		int i_offs = 0;
		if (_parent != null) {
			p2d_parent = _parent.getLocationOfChild(this);
			i_offs = _parent.getIndexOfChild(this);
			if (i_offs < 0)
				i_offs = 0;
			if (p2d_parent == null)
				p2d_parent = new Point2D.Double(0.0, 0.0);
		}
		int i_bnd_temp = 0, iLen = 0;
		TextLineInfo lineInfo = null;
		TextRunInfo runInfo = null;
		Shape s2d;
		iTextPos -= i_offs;
		for (int i = _vLineInfos.size() - 1; i >= 0; i--) {
			lineInfo = (TextLineInfo) _vLineInfos.elementAt(i);
			for (int j = 0; j < lineInfo.vRunInfos.size(); j++) {
				runInfo = (TextRunInfo) lineInfo.vRunInfos.elementAt(j);
				if ((iTextPos < runInfo.sIndex) || (iTextPos > runInfo.sIndex + runInfo.sLen))
					continue;
				s2d = runInfo.tl_NI.getLogicalHighlightShape(iTextPos - runInfo.sIndex, iTextPos - runInfo.sIndex);
				Rectangle2D.Double rv = new Rectangle2D.Double();
				rv.setFrame(s2d.getBounds2D());
				rv.x += p2d_parent.x + lineInfo.x + runInfo.x;
				rv.y += p2d_parent.y + lineInfo.y + runInfo.y;
				if (rv.height == 0.0)
					rv.height = 1.0;
				if (rv.width == 0.0)
					rv.width = 1.0;
				return rv;
			}
		}
		return null;
	}

	public int getIndexAtPoint(Point2D p2d)
	{
		Point2D.Double p2d_parent = new Point2D.Double(0.0, 0.0);
		int i_offs = 0;
		if (_parent != null) {
			p2d_parent = _parent.getLocationOfChild(this);
			i_offs = _parent.getIndexOfChild(this);
			if (p2d_parent == null)
				p2d_parent = new Point2D.Double(0.0, 0.0);
			if (i_offs < 0)
				i_offs = 0;
			if (p2d.getY() < p2d_parent.y)
				return -1;
			if (p2d.getY() > p2d_parent.y + _txtBnds.height)
				return -2;
			if (p2d.getX() < p2d_parent.x)
				return -3;
			if (p2d.getX() > p2d_parent.x + _txtBnds.width)
				return -4;
		}
		Rectangle2D.Double rectTemp = new Rectangle2D.Double();
		TextLineInfo lineInfo = null;
		TextRunInfo runInfo = null;
		int i_bnd_temp, iLen = 0;
		int iHTRes = 0;
		for (int i = 0; i < _vLineInfos.size(); i++) {
			lineInfo = (TextLineInfo) _vLineInfos.elementAt(i);
			for (int j = 0; j < lineInfo.vRunInfos.size(); j++) {
				runInfo = (TextRunInfo) lineInfo.vRunInfos.elementAt(j);
				rectTemp.x = p2d_parent.x + lineInfo.x + runInfo.x;
				rectTemp.y = p2d_parent.y + lineInfo.lineBounds.y;
				rectTemp.width = runInfo.txtBounds.width;
				rectTemp.height = lineInfo.lineBounds.height;
				if (rectTemp.contains(p2d)) {
					iHTRes = runInfo.tl_NI.hitTestChar((float) (p2d.getX() - p2d_parent.x - lineInfo.x - runInfo.x), (float) (p2d.getY() - p2d_parent.y - lineInfo.y - runInfo.y)).getInsertionIndex();
					if (runInfo.sLen > 0)
						iLen += iHTRes;
					return iLen + i_offs;
				}
				if ((p2d.getX() < rectTemp.x) && (p2d.getY() >= rectTemp.y) && (p2d.getY() <= rectTemp.y + rectTemp.height))
					if (runInfo.tl.isLeftToRight()) {
						if (j == 0)
							return iLen + i_offs;
					} else if (j >= lineInfo.vRunInfos.size() - 1) {
						iLen += runInfo.sLen;
						return iLen + i_offs;
					}
				if ((p2d.getX() >= rectTemp.x + rectTemp.width) && (p2d.getY() <= rectTemp.y + rectTemp.height))
					if (!runInfo.tl.isLeftToRight()) {
						if (j == 0)
							return iLen + i_offs;
					} else if (j >= lineInfo.vRunInfos.size() - 1) {
						iLen += runInfo.sLen;
						return iLen + i_offs;
					}
				iLen += runInfo.sLen;
			}
			// A line break, hard or wrapped, counts as one character
			iLen++;
		}
		return iLen + i_offs;
	}

	public int getIndexOfChild(DrawHandler child)
	{
		return -1;
	}

	public DrawHandler getParent()
	{
		return null;
	}

	public int getSelectionType(int iTextStart, int iTextEnd)
	{
		int i_offs = _parent == null ? 0 : _parent.getIndexOfChild(this);
		if (iTextStart > iTextEnd) {
			int iTemp = iTextStart;
			iTextStart = iTextEnd;
			iTextEnd = iTemp;
		}
		if ((iTextEnd > i_offs) && (iTextStart < i_offs + _sText.length())) {
			if ((iTextStart <= i_offs) && (iTextEnd >= i_offs + _sText.length()))
				return 2;
			else
				return 1;
		} else
			return 0;
	}

	protected String cleanUpString(String s)
	{
		int i = -1;
		while (-1 != (i = s.indexOf((int) 0x09)))
			s = s.substring(0, i) + TextDrawHandler.TAB + s.substring(i + 1, s.length());
		while (-1 != (i = s.indexOf("\r\n")))
			s = s.substring(0, i) + TextDrawHandler.EOLN + s.substring(i + 2, s.length());
		while (-1 != (i = s.indexOf("\n\r")))
			s = s.substring(0, i) + TextDrawHandler.EOLN + s.substring(i + 2, s.length());
		while (-1 != (i = s.indexOf("\r")))
			s = s.substring(0, i) + TextDrawHandler.EOLN + s.substring(i + 1, s.length());
		return s;
	}

	protected void computeTextInfo()
	{
		Vector aLocalStyles;
		Object[] aRuns;
		LocalStyleInfo lsiTmp = null;
		LocalStyleInfo lsiSpec = null;
		TextRunInfo runInfo = null, runInfoLast = null;
		TextLineInfo lineInfo = null;
		char[] aClearText = null;

		int i_offs = _parent == null ? 0 : _parent.getIndexOfChild(this);

		_vLineInfos.clear();
		double dLastDesc = 0.0f, dLastLead = 0.0f;
		int iLineStart = -1;

		int i_runStart, i_eol;
		// The characters between a line and the next: an end of line, or the space a wrap breaks at.
		int i_sep = 1;
		AttributedString as = null;
		AttributedCharacterIterator aci = null;

		boolean b_eol = false;
		Area areaBnd = new Area();
		double dYCoord = 0.0f;
		double dMax = 0.0f;
		boolean bFirst = true;
		boolean bPrevBlank = false;
		boolean bBLdecreased = false;

		aLocalStyles = _vStyles;

		if (aLocalStyles != null) {
			aLocalStyles = (Vector) _vStyles.clone();
			// Script text is drawn at a reduced size.
			if (isDrawnAsScript()) {
				Object[] aStyles = aLocalStyles.toArray();
				for (int i = 0; i < aStyles.length; i++) {
					lsiTmp = (LocalStyleInfo) aStyles[i];
					if ((lsiTmp._attrib != null) && (lsiTmp._value != null) && (lsiTmp._attrib == TextAttribute.SIZE)) {
						LocalStyleInfo lsiNew = new LocalStyleInfo(lsiTmp);
						lsiNew._value = new Float(((Float) lsiTmp._value).floatValue() * 0.6f);
						aLocalStyles.removeElementAt(i);
						aLocalStyles.insertElementAt(lsiNew, i);
					}
				}
			}
			// Characters listed in SpecialChars get their own font family (and weight).
			aClearText = _sText.toCharArray();
			for (int i = 0; i < aClearText.length; i++)
				for (int j = 0; j < SpecialChars.length; j++) {
					if (((String) SpecialChars[j][0]).indexOf(aClearText[i]) == -1)
						continue;
					lsiSpec = new LocalStyleInfo();
					lsiSpec._startIndex = i_offs + i;
					lsiSpec._endIndex = i_offs + i + 1;
					lsiSpec._attrib = TextAttribute.FAMILY;
					lsiSpec._value = SpecialChars[j][1];
					aLocalStyles.add(lsiSpec);
					if (SpecialChars[j][2] != null) {
						LocalStyleInfo lsiMod = new LocalStyleInfo(lsiSpec);
						lsiMod._attrib = TextAttribute.WEIGHT;
						lsiMod._value = SpecialChars[j][2];
						aLocalStyles.add(lsiMod);
					}
				}
		}

		i_eol = -1;

		while (!b_eol) {
			bPrevBlank = bBLdecreased;
			bBLdecreased = true;

			i_runStart = i_eol + i_sep;
			i_sep = 1;
			i_eol = _sText.indexOf(TextDrawHandler.EOLN, i_runStart);
			if (i_eol == -1) {
				b_eol = true;
				i_eol = _sText.length();
			}
			int i_sos = _sText.indexOf(TextDrawHandler.SOFT_EOLN, i_runStart);
			if ((i_sos != -1) && (i_sos < i_eol)) {
				i_eol = i_sos;
				b_eol = false;
				bBLdecreased = false;
			}
			iLineStart = i_runStart - 1;
			String s_line;
			String s = s_line = _sText.substring(i_runStart, i_eol);

			int i_textLen;
			lineInfo = new TextLineInfo();

			loop: while (true) {
				i_textLen = s_line.length();

				// A blank line is laid out with placeholder characters so it still gets a height.
				if (s_line.trim().length() <= 0) {
					int sp = 1;
					s = "_";
					for (; sp < i_textLen; sp++)
						s = s + "_";
					i_textLen = sp;
				}
				as = new AttributedString(s);

				if ((aLocalStyles != null) && !aLocalStyles.isEmpty()) {
					aRuns = aLocalStyles.toArray();
					lsiTmp = null;
					for (int i = 0; i < aRuns.length; i++) {
						lsiTmp = (LocalStyleInfo) aRuns[i];
						if ((lsiTmp._attrib == null) || (lsiTmp._value == null))
							continue;
						int i_attrStart, i_attrEnd;
						if (lsiTmp._startIndex == -99) {
							i_attrStart = 0;
							i_attrEnd = i_textLen;
						} else if (lsiTmp._startIndex > i_offs + i_runStart + i_textLen - 1)
							continue;
						else if (lsiTmp._endIndex <= i_offs + i_runStart)
							continue;
						else if ((lsiTmp._startIndex <= i_offs + i_runStart) && (lsiTmp._endIndex >= i_offs + i_runStart + i_textLen)) {
							i_attrStart = 0;
							i_attrEnd = i_textLen;
						} else {
							if (lsiTmp._startIndex <= i_offs + i_runStart)
								i_attrStart = 0;
							else
								i_attrStart = lsiTmp._startIndex - (i_offs + i_runStart);
							if (lsiTmp._endIndex >= i_offs + i_runStart + i_textLen)
								i_attrEnd = i_textLen;
							else
								i_attrEnd = lsiTmp._endIndex - (i_offs + i_runStart);
						}
						try {
							if (lsiTmp._attrib.equals(TextAttribute.UNDERLINE) && lsiTmp._value.equals(GraphicalNode.UNDERLINE_OFF))
								continue;
							if (i_attrStart != i_attrEnd) {
								as.addAttribute(lsiTmp._attrib, lsiTmp._value, i_attrStart, i_attrEnd);
							}
						} catch (IllegalArgumentException iae) {
							iae.printStackTrace();
						}
					}
				}

				if (_fMaxWidth > 0.0f && !lineInfo.bIsWordWrapped) {
					LineBreakMeasurer rt = new LineBreakMeasurer(as.getIterator(), _fontContext);
					int iPos = rt.nextOffset(_fMaxWidth);

					if (iPos < i_textLen) {
						lineInfo.bIsWordWrapped = true;
						bBLdecreased = false;
						// A word longer than the width is broken where it reaches the width: no character is left out.
						i_sep = Character.isWhitespace(s_line.charAt(iPos - 1)) ? 1 : 0;
						i_eol -= (i_textLen - iPos) + i_sep;
						s = s_line = _sText.substring(i_runStart, i_eol).trim();
						b_eol = false;
						continue loop;
					}
				}
				break;
			}

			double dAscent = 0.0f, dDesc = 0.0f, dLead = 0.0f;
			aci = as.getIterator();
			int i_lastIndex = 0, i_runLim;
			lineInfo.x = 0.0;

			while (aci.current() != CharacterIterator.DONE) {
				Map map_attrs = aci.getAttributes();
				Map map_attrs_FWD = map_attrs;
				if ((SysUtils.currentOS() == SysUtils.OS_MAC_OS_X) && map_attrs.containsKey(TextAttribute.POSTURE)) {
					Object oPost = map_attrs.get(TextAttribute.POSTURE);
					if ((oPost instanceof Float) && (((Float) oPost).floatValue() != 0.0f)) {
						// On this platform the layout used for carets and hit testing is built without the posture.
						map_attrs_FWD = new HashMap(map_attrs);
						map_attrs_FWD.remove(TextAttribute.POSTURE);
					}
				}
				i_runLim = aci.getRunLimit();
				TextRunInfo runInfoNew = new TextRunInfo();
				runInfoNew.txtColor = (ExtColor) map_attrs.get(TextAttribute.FOREGROUND);
				runInfoNew.s = s_line.substring(i_lastIndex, i_runLim > s_line.length() ? s_line.length() : i_runLim);
				runInfoNew.bEmpty = runInfoNew.s.trim().length() > 0 ? false : true;
				runInfoNew.sLen = runInfoNew.s.length();
				runInfoNew.sIndex = iLineStart + 1 + i_lastIndex;
				if (runInfoNew.bEmpty) {
					runInfoNew.tl = new TextLayout(runInfoNew.s + "_", map_attrs, _fontContext);
					if (map_attrs == map_attrs_FWD)
						runInfoNew.tl_NI = runInfoNew.tl;
					else
						runInfoNew.tl_NI = new TextLayout(runInfoNew.s + "_", map_attrs_FWD, _fontContext);
					runInfoNew.txtShape = runInfoNew.tl.getLogicalHighlightShape(runInfoNew.sLen, runInfoNew.sLen + 1);
					runInfoNew.txtBounds.setFrame(runInfoNew.txtShape.getBounds2D());
					runInfoNew.txtBounds.width = (runInfoNew.txtBounds.x);
					runInfoNew.txtBounds.x = (0.0f);
					runInfoNew.txtShape = runInfoNew.txtBounds;
				} else {
					runInfoNew.tl = new TextLayout(runInfoNew.s, map_attrs, _fontContext);
					if (map_attrs == map_attrs_FWD)
						runInfoNew.tl_NI = runInfoNew.tl;
					else
						runInfoNew.tl_NI = new TextLayout(runInfoNew.s, map_attrs_FWD, _fontContext);

					runInfoNew.txtShape = runInfoNew.tl.getOutline(null);
					runInfoNew.txtBounds.setFrame(runInfoNew.tl_NI.getLogicalHighlightShape(0, runInfoNew.s.length()).getBounds2D());

					Rectangle2D rect2Dtemp = runInfoNew.txtShape.getBounds2D();
					runInfoNew.txtBounds.y = rect2Dtemp.getY();
					runInfoNew.txtBounds.height = rect2Dtemp.getHeight();
					if (rect2Dtemp.getX() < runInfoNew.txtBounds.x) {
						runInfoNew.txtBounds.width += runInfoNew.txtBounds.x - rect2Dtemp.getX();
						runInfoNew.txtBounds.x = rect2Dtemp.getX();
					}
					if (rect2Dtemp.getWidth() > runInfoNew.txtBounds.width)
						runInfoNew.txtBounds.width = rect2Dtemp.getWidth();
				}
				lineInfo.vRunInfos.add(runInfoNew);
				runInfoLast = runInfoNew;

				lineInfo.lineBounds.width += runInfoLast.txtBounds.width;

				if (bFirst) {
					if (dAscent < -runInfoLast.txtBounds.y)
						dAscent = -runInfoLast.txtBounds.y;
				} else if (dAscent < runInfoLast.tl.getAscent()) {
					dAscent = runInfoLast.tl.getAscent();
				}
				if (dLead < runInfoLast.tl.getLeading())
					dLead = runInfoLast.tl.getLeading();
				if (dDesc < runInfoLast.tl.getDescent())
					dDesc = runInfoLast.tl.getDescent();
				i_lastIndex = i_runLim;
				aci.setIndex(i_runLim);
			}

			if (!Double.isNaN(_dOverrideAcent))
				dAscent = _dOverrideAcent;
			if (!Double.isNaN(_dOverrideDecent))
				dDesc = _dOverrideDecent;

			lineInfo.lineBounds.height = (dAscent + dDesc + dLead);
			if (!bFirst) {
				if (bPrevBlank) {
					if (!Double.isNaN(_dBlankLineHeight))
						dYCoord -= (dLastDesc + dLastLead) - _dBlankLineHeight;
				} else {
					if (!Double.isNaN(_dOverrideLeading))
						dYCoord -= (dLastDesc + dLastLead) - (_dOverrideLeading - dAscent);
				}
			}
			lineInfo.lineBounds.y = dYCoord;
			dYCoord += dAscent;
			lineInfo.y = dYCoord;
			dYCoord += dDesc + dLead;
			if (bFirst)
				bFirst = false;

			dLastDesc = dDesc;
			dLastLead = dLead;

			double d_xOGLn = 0f;
			aRuns = lineInfo.vRunInfos.toArray();
			Rectangle2D.Double rectDouble = new Rectangle2D.Double();
			for (int i = 0; i < aRuns.length; i++) {
				runInfo = (TextRunInfo) aRuns[i];
				runInfo.txtBounds.y += lineInfo.y;
				if (runInfo.tl.isLeftToRight()) {
					runInfo.x = runInfo.txtBounds.x += d_xOGLn;
					d_xOGLn = runInfo.txtBounds.x + runInfo.txtBounds.width;
				} else {
					d_xOGLn += runInfo.txtBounds.width;
					runInfo.x = runInfo.txtBounds.x += lineInfo.lineBounds.width - d_xOGLn;
				}
				rectDouble.setFrame(runInfo.txtBounds);
				if (rectDouble.width <= 0.0f)
					rectDouble.width = 0.1;
				if (rectDouble.height <= 0.0f)
					rectDouble.height = 0.1;
				areaBnd.add(new Area(rectDouble));
			}
			if (lineInfo.lineBounds.width > dMax)
				dMax = lineInfo.lineBounds.width;

			_vLineInfos.addElement(lineInfo);
		}

		_txtBnds.setFrame(areaBnd.getBounds2D());
		computeHighlights();
		computeAlignmentPos();
	}
	protected float _fMaxWidth = -1.0f;
	public double _dOverrideAcent = Double.NaN;
	public double _dOverrideDecent = Double.NaN;
	public double _dOverrideLeading = Double.NaN;
	public double _dBlankLineHeight = Double.NaN;

	public void setOverrideBlankLineHeight(double dH)
	{
		System.out.println("*&*&*&*&*&*&*&>>> Setting Override BlankLineHeight to : " + dH);
		_dBlankLineHeight = dH;
	}

	public void setOverrideLeading(double dLd)
	{
		System.out.println("*&*&*&*&*&*&*&>>> Setting Override Leading to : " + dLd);
		_dOverrideLeading = dLd;
	}

	protected void computeHighlights()
	{
		int i_offs = _parent == null ? 0 : _parent.getIndexOfChild(this);
		int iSelStart = _iSelStart - i_offs;
		int iSelEnd = _iSelEnd - i_offs;
		Object[] aTextLineInfos = _vLineInfos.toArray();
		Object[] aTextRunInfos = null;
		TextLineInfo lineInfo = null;
		TextRunInfo runInfo = null;
		Shape s2d = null;
		Rectangle2D.Double rectTemp = null, rectDbl = null;
		int i_tmpStart, i_tmpEnd;
		rectTemp = new Rectangle2D.Double();
		for (int i = 0; i < aTextLineInfos.length; i++) {
			rectTemp = null;
			lineInfo = (TextLineInfo) aTextLineInfos[i];
			aTextRunInfos = lineInfo.vRunInfos.toArray();
			for (int j = 0; j < aTextRunInfos.length; j++) {
				runInfo = (TextRunInfo) aTextRunInfos[j];
				if ((_iSelStart < 0) || (runInfo.sIndex > iSelEnd) || (runInfo.sIndex + runInfo.sLen < iSelStart))
					continue;
				i_tmpStart = iSelStart > runInfo.sIndex ? iSelStart - runInfo.sIndex : 0;
				i_tmpEnd = iSelEnd > runInfo.sIndex + runInfo.sLen ? runInfo.sLen : iSelEnd - runInfo.sIndex;
				if (runInfo.sLen == 0) {
					i_tmpStart = 0;
					i_tmpEnd = 1;
				}
				rectDbl = new Rectangle2D.Double();
				s2d = runInfo.tl_NI.getLogicalHighlightShape(i_tmpStart, i_tmpEnd);
				rectDbl.setFrame(s2d.getBounds2D());
				rectDbl.x += runInfo.x;
				rectDbl.y += runInfo.y;
				if (rectTemp == null) {
					rectTemp = new Rectangle2D.Double();
					rectTemp.setFrame(rectDbl);
				} else
					Rectangle2D.union(rectTemp, rectDbl, rectTemp);
			}
			lineInfo.txtHighlight = rectTemp;
		}
	}

	protected void computeAlignmentPos()
	{
		Object[] aTextLineInfos = _vLineInfos.toArray();
		TextLineInfo lineInfo = null;
		double dShiftOffset = 0.0f;
		for (int i = 0; i < aTextLineInfos.length; i++) {
			lineInfo = (TextLineInfo) aTextLineInfos[i];
			switch (_iHorAlign) {
				case 1 :
					dShiftOffset = (_txtBnds.width - lineInfo.lineBounds.width) / 2;
					break;
				case 3 :
					dShiftOffset = _txtBnds.width - lineInfo.lineBounds.width;
					break;
				default :
					dShiftOffset = 0.0f;
			}
			lineInfo.x = dShiftOffset;
		}
	}
	protected static boolean _bDrawAsShape = true;
	public static final String sSpecialCharsLucidaSans = "\u00b1\u2213\u00d7\u00f7\u2217\u22c5\u2218\u2219\u2297\u2295\u2190\u2194\u2192\u2191\u2195\u2193\u21d0\u21d4\u21d2\u21d1\u21d5\u21d3\u21a6\u21b2\u2329";
	public static final String sSpecialCharsSerif = "\u2264\u2265\u227a\u227b\u22b2\u22b3\u2260\u2261\u2248\u2245\u221d\u2202\u2207\u221e\u2111\u211c\u2135\u2220\u22a5\u221f\u2113\u2118\u00b0\u210f\u222b\u22c4\u220f\u2210\u2211\u2234\u2235\u220d\u2203\u2200\u00ac\u2227\u2228\u2208\u2209\u222a\u2229\u22c3\u22c2\u2282\u2283\u2286\u2287\u2284\u2205\u03b1\u03b2\u03c7\u03b4\u03b5\u03d5\u03c6\u03b3\u03b7\u03b9\u03ba\u03bb\u03bc\u03bd\u03bf\u03c0\u03d6\u03b8\u03d1\u03c1\u03c3\u03c2\u03c4\u03c5\u03c9\u03be\u03c8\u03b6\u0391\u0392\u03a7\u0394\u0395\u03a6\u0393\u0397\u0399\u039a\u039b\u039c\u039d\u039f\u03a0\u0398\u03a1\u03a3\u03a4\u03a5\u03a9\u039e\u03a8\u0396\u222c\u222d\u222e\u222f\u2230";

	public static void setDrawAsShape(boolean bDrawAsShape)
	{
		_bDrawAsShape = bDrawAsShape;
	}

	// Inner classes:
	public class TextLineInfo
	{
		public double x, y;
		public boolean bIsWordWrapped = false;
		public Vector vRunInfos = new Vector(1);
		public Rectangle2D.Double lineBounds = new Rectangle2D.Double();
		public Rectangle2D.Double txtHighlight = null;
		public Vector vCursors = new Vector(2);
		public Vector vCursorsExtra = new Vector(2);
	}

	public class TextRunInfo
	{
		public double x = 0.0f, y = 0.0f;
		public String s;
		public int sIndex, sLen;
		public boolean bEmpty;
		public TextLayout tl, tl_NI;

		public ExtColor txtColor = null;
		public Shape txtShape = null;
		public Rectangle2D.Double txtBounds = new Rectangle2D.Double();
	}
	// Character sets mapped to the font family (and optional weight) used to draw them.
	public static final Object[][] SpecialChars = {{"\u00b1\u2213\u00d7\u00f7\u2217\u22c5\u2218\u2219\u2297\u2295\u2190\u2194\u2192\u2191\u2195\u2193\u21d0\u21d4\u21d2\u21d1\u21d5\u21d3\u21a6\u21b2\u2329", "Lucida Sans", TextAttribute.WEIGHT_REGULAR},
			{
					"\u2264\u2265\u227a\u227b\u22b2\u22b3\u2260\u2261\u2248\u2245\u221d\u2202\u2207\u221e\u2111\u211c\u2135\u2220\u22a5\u221f\u2113\u2118\u00b0\u210f\u222b\u22c4\u220f\u2210\u2211\u2234\u2235\u220d\u2203\u2200\u00ac\u2227\u2228\u2208\u2209\u222a\u2229\u22c3\u22c2\u2282\u2283\u2286\u2287\u2284\u2205\u03b1\u03b2\u03c7\u03b4\u03b5\u03d5\u03c6\u03b3\u03b7\u03b9\u03ba\u03bb\u03bc\u03bd\u03bf\u03c0\u03d6\u03b8\u03d1\u03c1\u03c3\u03c2\u03c4\u03c5\u03c9\u03be\u03c8\u03b6\u0391\u0392\u03a7\u0394\u0395\u03a6\u0393\u0397\u0399\u039a\u039b\u039c\u039d\u039f\u03a0\u0398\u03a1\u03a3\u03a4\u03a5\u03a9\u039e\u03a8\u0396\u222c\u222d\u222e\u222f\u2230", "Serif", null},};
}
