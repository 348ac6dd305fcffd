package nlk.util.nodeTextHandlers;

import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.InputEvent;
import java.awt.event.InputMethodEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.text.AttributedCharacterIterator;
import java.text.CharacterIterator;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.SwingUtilities;

import nlk.base.GraphicalEntity;
import nlk.base.GraphicalNode;
import nlk.base.LocalStyleInfo;
import nlk.util.CMapComponent;

/**
 * This class handles keyboard/mouse actions for editing text in a Graphical concept node.
 */
public class TextEditHandler implements KeyListener, MouseListener, MouseMotionListener, Runnable
{
	//-------------------------------------------------------------------------------
	public TextEditHandler(GraphicalNode inode, CMapComponent icmc)
	{
		if (icmc == null || inode == null)
			return;
		
		_cmc = icmc;
		_cmc.addMouseListener(this);
		_cmc.addMouseMotionListener(this);
		_cmc.addMyKeyListener(this);

		_ge = inode;
		DrawHandler dh = getDrawHandler();
		dh.setDrawAsTextEdit(true);

		selectAll(); // initially select all text
		_cmc.repaintEntity(_ge);

		Thread thr = new Thread(this);
		thr.setDaemon(true);
		thr.start();
	}

	//-------------------------------------------------------------------------------
	public void cleanup()
	{
		bStopThread = true;
	}

	//-------------------------------------------------------------------------------------
	public CMapComponent _cmc = null;
	public GraphicalNode _ge = null;
	
	private Integer INonCommitedTxtStart = null;
	private Integer INonCommitedTxtEnd = null;
	
	
	/**
	 * This method makes a Thread to blink the text cursor.
	 */
	public void run()
	{
		boolean bIsVisible = false;
		while (!bStopThread)
		{
			bIsVisible = !bIsVisible;
			final boolean bVisible = bIsVisible;
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					getDrawHandler(); // check for a change in the drawhandler
					getDrawHandler().setDrawCursor(bVisible);
					_cmc.repaintEntity(_ge);
				}
			});
			try
			{
				Thread.sleep(500);
			}
			catch (InterruptedException e)
			{
			}
		}
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				if (_ge != null)
				{
					DrawHandler dh = getDrawHandler();
					dh.setDrawAsTextEdit(false);
					dh.setDrawCursor(false);
					_cmc.repaintEntity(_ge);
				}
				if (_cmc != null)
				{
					_cmc.removeMouseListener(TextEditHandler.this);
					_cmc.removeMouseMotionListener(TextEditHandler.this);
					_cmc.removeMyKeyListener(TextEditHandler.this);
				}
				_ge = null;
				_cmc = null;
			}
		});
	}
	//----------------------------------------------------------------------------------
	private volatile boolean bStopThread = false;

	//-------------------------------------------------------------------------------------
	public void processInputMethodEvent(InputMethodEvent event)
	{
		if (!event.isConsumed())
		{
			switch (event.getID())
			{
				case InputMethodEvent.INPUT_METHOD_TEXT_CHANGED :
					int committedCharacterCount = event.getCommittedCharacterCount();
					AttributedCharacterIterator text = event.getText();

					if (INonCommitedTxtStart != null)
					{
						removeText(INonCommitedTxtStart.intValue(), INonCommitedTxtEnd.intValue());
						INonCommitedTxtEnd = null;
						INonCommitedTxtStart = null;
					}

					if (text != null)
					{
						text.first();
						boolean bInsertMode = ((null != removeSelectedText()) || _bInsert);

						if (committedCharacterCount > 0)
						{
							StringBuffer okToInsert = new StringBuffer();
							char c = text.current();
							for (; committedCharacterCount > 0; committedCharacterCount--)
							{
								okToInsert.append(c);
								c = text.next();
							}

							addText(new String(okToInsert), bInsertMode);
							bInsertMode = true;
						}

						if (text.getIndex() < text.getEndIndex())
						{
							StringBuffer nonCommitedText = new StringBuffer();
							INonCommitedTxtStart = new Integer(_iCursorPos);
							INonCommitedTxtEnd = INonCommitedTxtStart;

							char c = text.current();
							while (c != CharacterIterator.DONE)
							{
								nonCommitedText.append(c);
								c = text.next();
							}

							addText(new String(nonCommitedText), bInsertMode);
							INonCommitedTxtEnd = new Integer(_iCursorPos);
						}
						
						SwingUtilities.invokeLater(new RedrawEntity(_cmc, _ge));
					}
					break;
				case InputMethodEvent.CARET_POSITION_CHANGED :
			}
			event.consume();
		}
	}

	//-------------------------------------------------------------------------------------
	public void keyReleased(KeyEvent e)
	{
	}

	//-------------------------------------------------------------------------------------
	public void keyPressed(KeyEvent e)
	{
		if (_ge == null || _cmc == null)
			return;

		DrawHandler dh = getDrawHandler();
		switch (e.getKeyCode())
		{
			case KeyEvent.VK_ENTER :
				if (e.isShiftDown())
					addText("\u000B", ((null != removeSelectedText()) || _bInsert)); // shift-enter adds a vertical tab
				else
					addText("\n", ((null != removeSelectedText()) || _bInsert));
				SwingUtilities.invokeLater(new RedrawEntity(_cmc, _ge));
				break;
			case KeyEvent.VK_BACK_SPACE :
				_dXColumn = -1;
				if (_iSelStart != -1)
					removeSelectedText();
				else
					removeText(_iCursorPos - 1, _iCursorPos);
				SwingUtilities.invokeLater(new RedrawEntity(_cmc, _ge));
				break; // strip a char
			case KeyEvent.VK_DELETE :
				_dXColumn = -1;
				if (!e.isControlDown() && !e.isShiftDown())
				{
					if (_iSelStart != -1)
						removeSelectedText();
					else
						removeText(_iCursorPos, _iCursorPos + 1);
					SwingUtilities.invokeLater(new RedrawEntity(_cmc, _ge));
				}
				break; // delete deletes the character at cursor position
			case KeyEvent.VK_RIGHT :
				_dXColumn = -1;
				if (e.isControlDown() && e.isShiftDown())
				{
					if (_iCursorPos < dh.getNumCursorPositions() - 1)
					{
						if (_iSelStart == -1)
							_iSelStart = _iCursorPos;
						_iCursorPos = dh.getIndexOfNextElement(_iCursorPos);
						_iSelEnd = _iCursorPos;
						dh.setSelection(_iSelStart, _iSelEnd);
						dh.setCursorPos(_iCursorPos);
						_cmc.repaintEntity(_ge);
					}
					break;
				}
				else if (e.isControlDown())
				{
					if (_iCursorPos < dh.getNumCursorPositions() - 1)
					{
						_iCursorPos = dh.getIndexOfNextElement(_iCursorPos);
						_iSelStart = _iSelEnd = -1;
						dh.setSelection(_iSelStart, _iSelEnd);
						dh.setCursorPos(_iCursorPos);
						_cmc.repaintEntity(_ge);
					}
					break;
				}
				else if (e.isShiftDown())
				{
					if (_iCursorPos < dh.getNumCursorPositions() - 1)
					{
						if (_iSelStart == -1)
							_iSelStart = _iCursorPos;
						_iCursorPos++;
						_iSelEnd = _iCursorPos;
						dh.setSelection(_iSelStart, _iSelEnd);
						dh.setCursorPos(_iCursorPos);
						_cmc.repaintEntity(_ge);
					}
					break;
				}
				else
				{
					if (_iCursorPos < dh.getNumCursorPositions() - 1)
					{
						_iCursorPos++;
						_iSelStart = _iSelEnd = -1;
						dh.setSelection(_iSelStart, _iSelEnd);
						dh.setCursorPos(_iCursorPos);
						_cmc.repaintEntity(_ge);
					}
					break;
				}
			case KeyEvent.VK_LEFT :
				_dXColumn = -1;
				if (_iCursorPos <= 0)
					break;
				if (e.isControlDown() && e.isShiftDown())
				{
					if (_iSelStart == -1)
						_iSelStart = _iCursorPos;
					_iCursorPos = dh.getIndexOfPrevElement(_iCursorPos);
					_iSelEnd = _iCursorPos;
					dh.setSelection(_iSelStart, _iSelEnd);
					dh.setCursorPos(_iCursorPos);
					_cmc.repaintEntity(_ge);
				}
				else if (e.isControlDown())
				{
					_iCursorPos = dh.getIndexOfPrevElement(_iCursorPos);
					_iSelStart = _iSelEnd = -1;
					dh.setSelection(_iSelStart, _iSelEnd);
					dh.setCursorPos(_iCursorPos);
					_cmc.repaintEntity(_ge);
				}
				else if (e.isShiftDown())
				{
					if (_iSelStart == -1)
						_iSelStart = _iCursorPos;
					_iCursorPos = _iCursorPos - 1;
					_iSelEnd = _iCursorPos;
					dh.setSelection(_iSelStart, _iSelEnd);
					dh.setCursorPos(_iCursorPos);
					_cmc.repaintEntity(_ge);
				}
				else
				{
					_iCursorPos = _iCursorPos - 1;
					_iSelStart = _iSelEnd = -1;
					dh.setSelection(_iSelStart, _iSelEnd);
					dh.setCursorPos(_iCursorPos);
					_cmc.repaintEntity(_ge);
				}
				break;
			case KeyEvent.VK_UP :
				if (!e.isControlDown() && !e.isShiftDown())
				{
					Rectangle2D.Double rd = null;
					if (_dXColumn < 0)
					{
						rd = dh.getBoundsOfTextPos(_iCursorPos);
						if (rd != null)
							_dXColumn = rd.x; // remember the column for vertical moves
					}
					if (_dXColumn >= 0)
						_iCursorPos = dh.getIndexOfLineAbove(_iCursorPos, _dXColumn);
					else if (_iCursorPos > 0)
						_iCursorPos = _iCursorPos - 1;
					_iSelStart = _iSelEnd = -1;
				}
				else if (!e.isControlDown() && e.isShiftDown())
				{
					Rectangle2D.Double rd = null;
					if (_dXColumn < 0)
					{
						rd = dh.getBoundsOfTextPos(_iCursorPos);
						if (rd != null)
							_dXColumn = rd.x;
					}
					if (_iSelStart == -1)
						_iSelStart = _iCursorPos;
					if (_dXColumn >= 0)
						_iCursorPos = dh.getIndexOfLineAbove(_iCursorPos, _dXColumn);
					else if (_iCursorPos > 0)
						_iCursorPos = _iCursorPos - 1;
					_iSelEnd = _iCursorPos;
				}
				dh.setSelection(_iSelStart, _iSelEnd);
				dh.setCursorPos(_iCursorPos);
				_cmc.repaintEntity(_ge);
				break;
			case KeyEvent.VK_DOWN :
				if (!e.isControlDown() && !e.isShiftDown())
				{
					Rectangle2D.Double rd = null;
					if (_dXColumn < 0)
					{
						rd = dh.getBoundsOfTextPos(_iCursorPos);
						if (rd != null)
							_dXColumn = rd.x; // remember the column for vertical moves
					}
					if (_dXColumn >= 0)
						_iCursorPos = dh.getIndexOfLineBelow(_iCursorPos, _dXColumn);
					else if (_iCursorPos < dh.getNumCursorPositions() - 1)
						_iCursorPos++;
					_iSelStart = _iSelEnd = -1;
				}
				else if (!e.isControlDown() && e.isShiftDown())
				{
					Rectangle2D.Double rd = null;
					if (_dXColumn < 0)
					{
						rd = dh.getBoundsOfTextPos(_iCursorPos);
						if (rd != null)
							_dXColumn = rd.x;
					}
					if (_iSelStart == -1)
						_iSelStart = _iCursorPos;
					if (_dXColumn >= 0)
						_iCursorPos = dh.getIndexOfLineBelow(_iCursorPos, _dXColumn);
					else if (_iCursorPos < dh.getNumCursorPositions() - 1)
						_iCursorPos++;
					_iSelEnd = _iCursorPos;
				}
				dh.setSelection(_iSelStart, _iSelEnd);
				dh.setCursorPos(_iCursorPos);
				_cmc.repaintEntity(_ge);
				break;
			case KeyEvent.VK_HOME :
				_dXColumn = -1;
				if (!e.isControlDown() && !e.isShiftDown())
				{
					_iCursorPos = dh.getIndexOfLineStart(_iCursorPos);
					_iSelStart = _iSelEnd = -1;
				}
				else if (e.isControlDown() && !e.isShiftDown())
				{
					_iCursorPos = 0;
					_iSelStart = _iSelEnd = -1;
				}
				else if (!e.isControlDown() && e.isShiftDown())
				{
					if (_iSelStart == -1)
						_iSelStart = _iCursorPos;
					_iCursorPos = dh.getIndexOfLineStart(_iCursorPos);
					_iSelEnd = _iCursorPos;
				}
				else // control-shift-Home
				{
					if (_iSelStart == -1)
						_iSelStart = _iCursorPos;
					_iCursorPos = 0;
					_iSelEnd = _iCursorPos;
				}
				dh.setSelection(_iSelStart, _iSelEnd);
				dh.setCursorPos(_iCursorPos);
				_cmc.repaintEntity(_ge);
				break;

			case KeyEvent.VK_END :
				_dXColumn = -1;
				if (!e.isControlDown() && !e.isShiftDown())
				{
					_iCursorPos = dh.getIndexOfLineEnd(_iCursorPos);
					_iSelStart = _iSelEnd = -1;
				}
				else if (e.isControlDown() && !e.isShiftDown())
				{
					_iCursorPos = dh.getNumCursorPositions() - 1;
					_iSelStart = _iSelEnd = -1;
				}
				else if (!e.isControlDown() && e.isShiftDown())
				{
					if (_iSelStart == -1)
						_iSelStart = _iCursorPos;
					_iCursorPos = dh.getIndexOfLineEnd(_iCursorPos);
					_iSelEnd = _iCursorPos;
				}
				else // control-shift-END
				{
					if (_iSelStart == -1)
						_iSelStart = _iCursorPos;
					_iCursorPos = dh.getNumCursorPositions() - 1;
					_iSelEnd = _iCursorPos;
				}
				dh.setSelection(_iSelStart, _iSelEnd);
				dh.setCursorPos(_iCursorPos);
				_cmc.repaintEntity(_ge);
				break;

			case KeyEvent.VK_INSERT :
				if (!e.isControlDown() && !e.isShiftDown())
					toggleInsertMode();
				break;
			case KeyEvent.VK_TAB :
				addText("    ", ((null != removeSelectedText()) || _bInsert));
				SwingUtilities.invokeLater(new RedrawEntity(_cmc, _ge));
				break;
			default :
				return;
		}
		e.consume();
	}

	//-------------------------------------------------------------------------------------
	public void keyTyped(KeyEvent e)
	{
		if (_ge == null || _cmc == null)
			return;
		if (e.isActionKey())
			return;
		if ((e.getModifiers() & InputEvent.ALT_MASK) != 0)
			return;
		if ((e.getModifiers() & InputEvent.META_MASK) != 0)
			return;
		if ((e.getModifiers() & InputEvent.CTRL_MASK) != 0)
			return;
		char c = e.getKeyChar();
		switch (c)
		{
			case KeyEvent.VK_BACK_SPACE :
			case KeyEvent.VK_DELETE :
			case KeyEvent.VK_TAB :
			case KeyEvent.VK_ENTER :
			case '\u000B' :
			case '\r' :
			case KeyEvent.VK_ESCAPE :
				return;
			default :
				addText("" + e.getKeyChar(), ((null != removeSelectedText()) || _bInsert));
				SwingUtilities.invokeLater(new RedrawEntity(_cmc, _ge));
		}
	}

	//-------------------------------------------------------------------------------------
	public void mouseEntered(MouseEvent e)
	{
	}
	//-------------------------------------------------------------------------------------
	public void mouseExited(MouseEvent e)
	{
	}

	//-------------------------------------------------------------------------------------
	public void mouseReleased(MouseEvent e)
	{
	}

	//-------------------------------------------------------------------------------------
	public void mousePressed(MouseEvent e)
	{
		_dXColumn = -1;
		if (_ge == null || _cmc == null)
			return;

		DrawHandler dh = getDrawHandler();
		Point pt = _cmc.ComponentToMap(e.getPoint());

		Point2D p2d = _ge.getTextLocation();
		pt.x -= (int) p2d.getX();
		pt.y -= (int) p2d.getY();

		int j = dh.getIndexAtPoint(pt);
		if (j < 0)
			j = 0;
		if (e.isShiftDown()) // pick up where cursor was
		{
			if (_iSelStart == -1)
				_iSelStart = _iCursorPos;
			_iSelEnd = j;
			_iCursorPos = j;
		}
		else
		{
			_iSelStart = _iSelEnd = -1;
			_iCursorPos = j;
		}
		dh.setSelection(_iSelStart, _iSelEnd);
		dh.setCursorPos(_iCursorPos);
		_cmc.repaintEntity(_ge);
	}

	//-------------------------------------------------------------------------------------
	public void mouseClicked(MouseEvent e)
	{
		_dXColumn = -1;
		if (_ge == null || _cmc == null)
			return;

		DrawHandler dh = getDrawHandler();
		if (e.getClickCount() < 2)
			return;

		Point pt = _cmc.ComponentToMap(e.getPoint());
		Point2D p2d = _ge.getTextLocation();
		pt.x -= (int) p2d.getX();
		pt.y -= (int) p2d.getY();

		int j = dh.getIndexAtPoint(pt);
		if (j < 0)
			j = 0;
		Point p = dh.getCursorBoundsAt(j);
		if (p != null)
		{
			if (e.isShiftDown() && _iSelStart != -1)
			{
				if (_iSelStart > _iSelEnd)
					_iSelStart = _iSelEnd;
				if (_iSelStart < p.x)
					_iSelEnd = p.y;
				else
					_iSelEnd = p.x;
			}
			else
			{
				_iSelStart = p.x;
				_iSelEnd = p.y;
			}
			_iCursorPos = _iSelEnd;
			dh.setSelection(_iSelStart, _iSelEnd);
			dh.setCursorPos(_iCursorPos);
			_cmc.repaintEntity(_ge);
		}
	}

	//-------------------------------------------------------------------------------------
	public void mouseMoved(MouseEvent e)
	{
	}
	//-------------------------------------------------------------------------------------
	public void mouseDragged(MouseEvent e)
	{
		_dXColumn = -1;
		if (_ge == null || _cmc == null)
			return;
		DrawHandler dh = getDrawHandler();

		Point pt = _cmc.ComponentToMap(e.getPoint());
		Point2D p2d = _ge.getTextLocation();
		pt.x -= (int) p2d.getX();
		pt.y -= (int) p2d.getY();

		int j = dh.getIndexAtPoint(pt);
		if (_iSelStart == -1 && _iCursorPos != -1)
			_iSelStart = _iCursorPos;
		if (j >= 0)
		{
			_iSelEnd = j;
			_iCursorPos = j;
			if (_iSelStart == -1)
				_iSelStart = j;
		}
		dh.setSelection(_iSelStart, _iSelEnd);
		dh.setCursorPos(_iCursorPos);
		_cmc.repaintEntity(_ge);
	}

	//-----------------------------------------------------------------------------
	//-----------------------------------------------------------------------------
	//-----------------------------------------------------------------------------
	//-----------------------------------------------------------------------------
	//-----------------------------------------------------------------------------
	//-----------------------------------------------------------------------------

	protected int _iCursorPos = 0; 
	protected int _iSelStart = 0; 
	protected int _iSelEnd = 0; 
	protected boolean _bInsert = true;
	protected double _dXColumn = 0.0;
	
	public boolean getInsertMode()
	{ return _bInsert; }
	
	public int getCursorPos()
	{ 
		DrawHandler dh = getDrawHandler();	
		if (_iCursorPos < 0)
			_iCursorPos = 0;
		if (_iCursorPos >= dh.getNumCursorPositions())
			_iCursorPos = dh.getNumCursorPositions() - 1;
		return _iCursorPos;
	}	
	
	public int getSelectionStart()
	{ return _iSelStart; }
	
	public int getSelectionEnd()
	{ return _iSelEnd; }

	protected void toggleInsertMode()
	{ _bInsert = !_bInsert; }
	
	public void selectAll()
	{
		DrawHandler dh = getDrawHandler();	
		_iSelStart = 0; 
		_iSelEnd = dh.getNumCursorPositions() - 1;
		_iCursorPos = _iSelEnd;
		dh.setSelection(_iSelStart, _iSelEnd);
		dh.setCursorPos(_iCursorPos);
	}

	public boolean isAllSelected()
	{ 
		DrawHandler dh = getDrawHandler();	
		if (_iSelStart > _iSelEnd)
			return (_iSelEnd == 0 && _iSelStart >= dh.getNumCursorPositions() - 1);
		else
			return (_iSelStart == 0 && _iSelEnd >= dh.getNumCursorPositions() - 1);
	}

	protected DrawHandler _dh = null;
	protected DrawHandler getDrawHandler()
	{
		DrawHandler dh = _ge.getDrawHandler();
		if (dh != _dh)
		{
			_dh = dh;
			if (_iCursorPos < 0)
				_iCursorPos = 0;
			if (_iCursorPos >=_dh.getNumCursorPositions())
				_iCursorPos = (_dh.getNumCursorPositions() - 1);
			_dh.setCursorPos(_iCursorPos);
			_dh.setSelection(_iSelStart, _iSelEnd);
			_dh.setDrawAsTextEdit(true);
		}
		return _dh;
	}	
 
	public Object[] removeSelectedText()
	{
		Object[] objs = null;
		if (_iSelStart >= 0)
		{
			objs = removeText(_iSelStart, _iSelEnd);
			_iSelEnd = _iSelStart = -1;
			DrawHandler dh = getDrawHandler();
			dh.setSelection(_iSelStart, _iSelEnd);
			dh.setCursorPos(_iCursorPos);
		}
		return objs;
	}

	//-----------------------------------------------------------------------------
	protected Vector _vUndoables = new Vector(11);
	protected Vector _vRedoables = new Vector(11);

	public boolean canUndo()
	{ return !_vUndoables.isEmpty(); }
	
	public boolean canRedo()
	{ return !_vRedoables.isEmpty(); }
	
	public class UndoableItem
	{
		public String _text = null;
		public Vector _vStyles = null;
		public int _iCursor = -1;
		public int _iSelStart = -1;
		public int _iSelEnd = -1;
	}
	
	public void undo()
	{
		if (_vUndoables.isEmpty())
			return;
 	
 		UndoableItem undoable = getUndoableItem();
 		_vRedoables.add(undoable);
		
		UndoableItem ui = (UndoableItem)_vUndoables.lastElement();
		_vUndoables.removeElement(ui);
		
		_iCursorPos = ui._iCursor; 
		_iSelStart = ui._iSelStart; 
		_iSelEnd = ui._iSelEnd; 
		
		_ge.getNodeRef().setLabel(ui._text);
		_ge.setLocalStyles(ui._vStyles);

		_cmc.redrawEntity(_ge);
	}
	
	public void redo()
	{
		if (_vRedoables.isEmpty())
			return;
 	
 		UndoableItem undoable = getUndoableItem();		
 		_vUndoables.add(undoable);
		
		UndoableItem ui = (UndoableItem)_vRedoables.lastElement();
		_vRedoables.removeElement(ui);
		
		_iCursorPos = ui._iCursor; 
		_iSelStart = ui._iSelStart; 
		_iSelEnd = ui._iSelEnd; 
		
		_ge.getNodeRef().setLabel(ui._text);
		_ge.setLocalStyles(ui._vStyles);

		_cmc.redrawEntity(_ge);
	}
	
	public UndoableItem getUndoableItem()
	{
 		UndoableItem undoable = new UndoableItem();
 		undoable._text = _ge.getNodeLabel();
		undoable._iCursor = _iCursorPos;
 		undoable._iSelStart = _iSelStart;
 		undoable._iSelEnd = _iSelEnd;
 		
 		Enumeration enumeration = _ge.getLocalStyles();
 		if (enumeration.hasMoreElements())
 		{
			undoable._vStyles = new Vector(11);
			while (enumeration.hasMoreElements())		
				undoable._vStyles.add(new LocalStyleInfo((LocalStyleInfo)enumeration.nextElement()));
 		}
 		return undoable;
	}

	public void addToUndo()
	{
 		UndoableItem undoable = getUndoableItem();
		_vUndoables.add(undoable);
 		
 		_vRedoables.clear();
 	}
 	
	public int[] addText(String text, boolean bOkToInsert)
	{
		addToUndo();
		DrawHandler dh = getDrawHandler();
		_dXColumn = -1;
		int[] iPos = dh.add(text, _iCursorPos, bOkToInsert);
		if (iPos == null)
			return null;
		int[] ret = new int[2];
		ret[0] = _iCursorPos;
		ret[1] = iPos[1];
		_iCursorPos = iPos[0];
		dh.setCursorPos(_iCursorPos);
		text = dh.getText();
		Vector vStyles = dh.getStyles();
		_ge.getNodeRef().setLabel(text);		
		_ge.setLocalStyles(vStyles);
		return ret;
	}
	
	protected Object[] removeText(int iStart, int iEnd)
	{
		if (iStart < 0 || iEnd < 0)
			return null;

		if (iStart > iEnd)
		{
			int k = iEnd;
			iEnd = iStart;
			iStart = k;
		}
		DrawHandler dh = getDrawHandler();
		if (iStart >= dh.getNumCursorPositions() - 1)
			return null;
		addToUndo();
		String text = dh.remove(iStart, iEnd);
		if (text == null)
			return null;

		_ge.getNodeRef().setLabel(dh.getText());		
		_ge.setLocalStyles(dh.getStyles());
		_iCursorPos = iStart;
		dh.setCursorPos(_iCursorPos);
		Object[] objs = new Object[1];
		objs[0] = text;
		return objs;
	}
	
	public String getSelectedText()
	{
		DrawHandler dh = getDrawHandler();
		return dh.getSelectedText();
	}
	
	// clipboard handling

	public void copySelection()
	{
		DrawHandler dh = getDrawHandler();
		String oldString = dh.getSelectedText();
		if (oldString != null)
		{
			StringSelection replaceString =
				new StringSelection(oldString);
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(
				replaceString,
				defaultClipboardOwner);
		}
	}

	//------------------------------------------------------------------------------------------------
	public void paste()
	{
		Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		Transferable contents = clipboard.getContents(this);

		if ((contents != null)
			&& (contents.isDataFlavorSupported(DataFlavor.stringFlavor)))
		{
			String text = null;
			try
			{
				text = (String) contents.getTransferData(DataFlavor.stringFlavor);
				removeSelectedText();
				addText(text, true);
				SwingUtilities.invokeLater(new RedrawEntity(_cmc, _ge));
			}
			catch (Exception ex)
			{
				System.out.println("stack trace in GraphicalConceptMap::Paste");
				ex.printStackTrace();
			}
		}
	}

	//------------------------------------------------------------------------------------------------
	public class RedrawEntity implements Runnable
	{
		public RedrawEntity(CMapComponent cmc, GraphicalEntity ige)
		{
			_rdGE = ige;
			_rdCMC = cmc;
		}
		public void run()
		{
			if (_rdGE != null)
				_rdCMC.redrawEntity(_rdGE);
		}
		GraphicalEntity _rdGE = null;
		CMapComponent _rdCMC = null;
	}	
	
	//------------------------------------------------------------------------------------------------
	static class ClipboardObserver implements ClipboardOwner
	{
		//This is the default clipboard owner.
		public void lostOwnership(Clipboard clipboard, Transferable contents)
		{
		}
	}
	private static ClipboardOwner defaultClipboardOwner = new ClipboardObserver();
	
	//-------------------------------------------------------------------------------------
	public void setCursorPos(int cp)
	{
		DrawHandler dh = getDrawHandler();	
		_iCursorPos = cp;
		if (_iCursorPos < 0)
			_iCursorPos = 0;
		if (_iCursorPos >= dh.getNumCursorPositions())
			_iCursorPos = dh.getNumCursorPositions() - 1;
		dh.setCursorPos(_iCursorPos);
	}
	public void setSelectionStart(int is)
	{ 
		DrawHandler dh = getDrawHandler();	
		_iSelStart = is; 
		dh.setSelection(_iSelStart, _iSelEnd);
	}
	
	public void setSelectionEnd(int ie)
	{ 
		DrawHandler dh = getDrawHandler();	
		_iSelEnd = ie;
		dh.setSelection(_iSelStart, _iSelEnd);
	}
	
}
