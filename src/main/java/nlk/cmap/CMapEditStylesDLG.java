/*
 * Shows a dialog whose table lists style keys with the values shared by a selection of graphical
 * entities, and lets the user edit each value with an editor chosen by its key.
 * setGraphicalEntities must be called before the table has rows: it gathers the entities and their
 * stylesheets, merges the default keys of the entity types present, finds each key's common value,
 * sorts the rows by key and installs the model. AttribsTM reads and writes the parallel public
 * arrays _keys and _values. MyTableRenderer and getUserFriendlyText turn colors and integer codes
 * into swatches and labels, MyEditor and getIntegerValue turn the user's choices back into codes,
 * and bOk records whether Ok closed the dialog.
 */
package nlk.cmap;

import core.base.CoreDialog;
import core.base.CoreWnd;
import core.util.SysUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

import nlk.base.ExtColor;
import nlk.base.ExtImageIcon;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalLinkingPhrase;
import nlk.base.StyleSheet;

/***************************************************************************************************
* CMAP EDIT STYLES DIALOG BOX - CLASS FUNCTIONS
*/
public class CMapEditStylesDLG extends CoreDialog implements ActionListener
{
	/**
	 * Inset used for value cells without focus and for the whole key column, so text keeps roughly
	 * the margin that the focus border would give.
	 */
	protected static final Border noFocusBorder = new EmptyBorder(1, 2, 1, 2);
	
	//==============================================================================================
	// CONSTRUCTION METHOD
	//==============================================================================================
	/**
	* CLASS CONTRUCTION:
	*/
	public CMapEditStylesDLG(CoreWnd cwParent, String sTitle, boolean bModal)
	{
		super(cwParent, sTitle, bModal);
		// This size is temporary, because pack() at the end of initComponents resizes the dialog
		// from the preferred sizes of the scroll pane and the button row.
		setSize(200, 500);
		initComponents();
	}

	
	/**
	 * Builds the widgets only; the table stays empty until setGraphicalEntities fills the arrays
	 * and attaches _model.
	 */
	protected void initComponents()
	{
	    // Define Model and Cell Renderer...
        String[] verheader = {"Style", "Value"};          
 		// The model is created here but not handed to the table yet, so the table keeps JTable's
 		// default empty model until setGraphicalEntities calls setModel.
 		_model = new AttribsTM();
		_table = new JTable();
		// AttribsTM does not override getColumnClass, so AbstractTableModel reports Object for
		// both columns and this renderer and editor serve every cell.
		_table.setDefaultRenderer(Object.class, new MyTableRenderer(true));
		_table.setDefaultEditor(Object.class, new MyEditor());
		
		// Add the table to a scrolling pane, and define the scrollable viewport...
		JScrollPane scrollPane = new JScrollPane(_table);
		// This 400x500 viewport is most of what pack() uses to size the dialog.
		_table.setPreferredScrollableViewportSize(new Dimension(400, 500));
		
		// Add it to the dialog...
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(scrollPane);
        
		JPanel pnlButtons = new JPanel(new FlowLayout(FlowLayout.CENTER));                    
		JButton okBtn = new JButton("Ok");
		JButton cancelBtn = new JButton("Cancel");
		JButton applyBtn = new JButton("Apply");
        pnlButtons.add(okBtn);
        pnlButtons.add(cancelBtn);
        pnlButtons.add(applyBtn);
                
        // One listener serves all three buttons; actionPerformed tells them apart by the action
        // command, which for a JButton defaults to its label text.
        okBtn.addActionListener(this);
        cancelBtn.addActionListener(this);
        applyBtn.addActionListener(this);
        
        getContentPane().add(pnlButtons, BorderLayout.SOUTH);

		pack();
	}
	//==============================================================================================

	public boolean bOk = false;

	/*=============================================================================================*/
	public void actionPerformed(ActionEvent e)
	{
		// Apply returns early so the dialog stays open; Ok sets bOk and then falls through with
		// Cancel to hide the dialog, which for a modal dialog returns control to the code that
		// showed it.
		if(e.getActionCommand().equalsIgnoreCase("Apply"))
			return;
		if(e.getActionCommand().equalsIgnoreCase("Ok"))
			bOk = true;
		setVisible(false);
	}

	/*=============================================================================================*/
	// LOAD THE STYLE KEYS AND COMMON VALUES OF THE GIVEN GRAPHICAL ENTITIES...
	/*=============================================================================================*/
	public void setGraphicalEntities(Vector vMembers)
	{
		// Each flag records whether at least one entity of that type is in the selection, so only
		// the default keys of those types are listed.
		boolean bCM = false;
		boolean bCC = false;
		boolean bCLP = false;
		boolean bCX = false;
		// Every element of vMembers must be a GraphicalEntity, or the cast below throws
		// ClassCastException; the two arrays share indexes.
		_aGEs = new GraphicalEntity[vMembers.size()];
		_ss = new StyleSheet[_aGEs.length];

		for(int i = 0; i < _aGEs.length; i++)
		{
		   	_aGEs[i] = (GraphicalEntity)vMembers.elementAt(i);
		   	// The instanceof checks are tested in this order and stop at the first match, so each
		   	// entity sets at most one flag.
		   	if(_aGEs[i] instanceof GraphicalConceptMap)
		   		bCM = true;
		   	else if(_aGEs[i] instanceof GraphicalConcept)
		   		bCC = true;
		   	else if(_aGEs[i] instanceof GraphicalLinkingPhrase)
		   		bCLP = true;
		   	else if(_aGEs[i] instanceof GraphicalConnection)
		   		bCX = true;
		   	// A null stylesheet is kept in the array; the common-value loop below treats it as
		   	// making the key's value unknown.
		   	_ss[i] = _aGEs[i].getStyleSheet();
		}

 	    // Collect the default style keys of each object type present...
 	    StyleSheet ss = new StyleSheet();
   		// The rows come from the default key sets of the types present, not from the keys actually
   		// stored in the entities' stylesheets.
   		if(bCM)
			GraphicalConceptMap.addDefaultStyles(ss);
		if(bCC)
			GraphicalConcept.addDefaultStyles(ss);
		if(bCLP)
			GraphicalLinkingPhrase.addDefaultStyles(ss);
		if(bCX)
			GraphicalConnection.addDefaultStyles(ss);

 		// Determine the number of keys to add to the table...
 	    Enumeration eKeysComb = ss.getKeys();
        // Enumeration has no size, so a first pass counts the keys to size the arrays, and a
        // second pass from a fresh getKeys call fills them in the same order.
        int iKeys = 0;
        while(eKeysComb.hasMoreElements())
        {
        	++iKeys;
        	eKeysComb.nextElement();
        }

        // Reset all of the key-values and indexes...
        _keys = new String[iKeys];
        _values = new Object[_keys.length];

 		
        // Now document the keys and their related values...
		// convert it into a 'key-value' array...
		eKeysComb = ss.getKeys();
		int iKey = 0;
        while(eKeysComb.hasMoreElements())
        {
        	String sKey = (String)eKeysComb.nextElement();
        	_keys[iKey] = sKey;
        	System.out.println("##> Adding to the list : " + sKey);
        	
        	// Retrieve the same key from each source attribute list
        	// and get the common value, if any...
        	Object objValue = null;
        	// A key gets a value only if every stylesheet exists, holds the key and agrees on its
        	// toString form. For example, values 2, 2 and 3 give 2 after the first two and null at
        	// the third; an Integer 2 and a String "2" count as equal.
        	for(int i = 0; i < _ss.length; i++)
        	{
        		if(_ss[i] == null)
        		{
        			objValue = null;
					break;
        		}
        		Object obj = _ss[i].get(_keys[iKey]);
        		if(obj == null)
        		{
        			objValue = null;
        			break;
        		}
        		else if(objValue == null)
        			objValue = obj;
        		else if(!objValue.toString().equals(obj.toString()))
        		{	
        			objValue = null;
					break;
        		}
        	}
        	// Otherwise the slot stays null from the array creation, which the renderer shows as
        	// Undefined.
        	if(objValue != null)
        		_values[iKey] = objValue;
        	iKey++;
		}
		
		// Sorting must come before setModel so the first paint already shows the keys in order.
		sortKeyValues();
		
		
        // setModel makes the table rebuild its columns from the model, so the preferred widths can
        // only be set after it; the key column gets 300 and the value column 100.
        _table.setModel(_model);
	    TableColumn column1 = _table.getColumnModel().getColumn(0);
		column1.setPreferredWidth(300);
	    column1 = _table.getColumnModel().getColumn(1);
		column1.setPreferredWidth(100);
	}
	
	/**
	 * Insertion sort that keeps _values aligned with _keys. For each i it finds the first j below
	 * i whose key sorts after _keys[i], shifts entries j to i-1 up by one and puts the pair at j.
	 * For keys b, c, a: c stays in place, then a goes before b, giving a, b, c.
	 */
	protected void sortKeyValues()
	{
	    // Insertion sort of the keys, keeping the values aligned...
		for(int i = 1; i < _keys.length; i++)
		{
			for(int j = 0; j < i; j++)
			{
				int iCompare = 0;
				// When SysUtils.currentJavaType() returns 1, keys are compared with case-sensitive
				// String.compareTo; otherwise SysUtils.compareToIgnoreCase is used.
				if(SysUtils.currentJavaType() == 1)
					iCompare = _keys[i].compareTo(_keys[j]);
				else
					iCompare = SysUtils.compareToIgnoreCase(_keys[i], _keys[j]);
 
				if(iCompare < 0)
				{
					String sKey = _keys[i];
					Object oValue = _values[i];
					for(int k = i; k > j; k--)
					{
						_keys[k] = _keys[k-1];
						_values[k] = _values[k-1];
					}
					_keys[j] = sKey;
					_values[j] = oValue;
					break;
				} 
			}
		}
	}
	
	// These need to be accessed by the editor...
	protected GraphicalEntity[] _aGEs = null;	// The actual source objects...
	/**
	 * Parallel to _aGEs: _ss[i] is the stylesheet of _aGEs[i], or null when that entity has none.
	 */
	protected StyleSheet[] _ss = null;			// The actaul stylesheet references...

	// Table specific variables...
	protected JTable	_table = null;
	protected AttribsTM _model = null;
	/**
	 * Row r of the table is _keys[r] and _values[r]; both arrays are replaced on each call to
	 * setGraphicalEntities.
	 */
	public String[] 	_keys;
	public Object[] 	_values;

	/**
	 * Works directly on the enclosing dialog's arrays instead of keeping its own copy, so values
	 * written by the editor are what the dialog holds afterwards.
	 */
	protected class AttribsTM extends AbstractTableModel
	{
		public AttribsTM()
		{
		}
		
		public String getColumnName(int column)
		{
	    	return (column == 0) ? "Style" : "Value";
		}
	    
	   	public int getRowCount() 
	   	{ 
	    	// Before setGraphicalEntities has run, _keys is null and the table has no rows.
	    	return (_keys == null) ? 0 : _keys.length; 
	   	}
	    
	   	public int getColumnCount() 
	   	{ 
	      	return 2; 
	   	}
	    
	   	public Object getValueAt(int row, int column) 
	   	{
	   		// Out-of-range rows or columns give null instead of throwing.
	   		if(_keys != null && _values != null && row < _keys.length && column < 2)
	   			return (column == 0) ? _keys[row] : _values[row];
	   		else
	    		return null;
	   	}
	   	
	   	/**
	   	 * Only the Value column can be edited; style keys are read-only.
	   	 */
	   	public boolean isCellEditable(int row, int column)
	   	{
	       	if(_keys !=null && _values != null && column == 1 && row < _keys.length)
	       		return true;
	       	else
	       		return false;
	   	}
	   	
	   	
	   	public void setValueAt(Object value, int row, int column) 
	   	{
	       	// The edited value goes into _values only; nothing here writes back to the entities'
	       	// stylesheets.
	       	if(_keys !=null && _values != null && column == 1 && row < _keys.length)
	       		_values[row] = value;
	   	}
	}
	
	
	/**
	 * One JLabel is reused to paint every cell, so each call has to set its colors, border and
	 * text again, or they carry over from the previous cell.
	 */
	class MyTableRenderer extends JLabel implements TableCellRenderer
	{
		/**
		 * Both borders are built lazily on first use and cached, so they keep the table colors
		 * seen at that moment.
		 */
		Border unselectedBorder = null;
		Border selectedBorder = null;
		boolean isBordered = true;
	
		public MyTableRenderer(boolean isBordered)
		{
	    	this.isBordered = isBordered;
	    	// A JLabel is transparent by default and would not paint its background.
	    	setOpaque(true); //MUST do this for background to show up.
		}
	
		/*=========================================================================================*/
		public Component getTableCellRendererComponent(JTable table, Object color, boolean isSelected, boolean hasFocus, int row, int column)
		{
	    	// Color values are drawn as a swatch: the label background becomes the color itself
	    	// and the text is empty, except for a transparent ExtColor, which is labelled
	    	// "Transparent" in white.
	    	if(color instanceof Color)
	    	{
	    		setBackground((Color)color);
		    	if(isBordered)
		    	{
		    		if(isSelected)
		    		{
		    			if(selectedBorder == null)
		    			{
		    				// A matte border of 2 pixels top and bottom and 5 at the sides, in the
		    				// table's selection or normal background, makes the swatch look inset
		    				// and shows selection around it.
		    				selectedBorder = BorderFactory.createMatteBorder(2,5,2,5,
		    										table.getSelectionBackground());
		    			}
		    			setBorder(selectedBorder);
		    		}
		    		else
		    		{
		    			if(unselectedBorder == null)
		    			{
		    				unselectedBorder = BorderFactory.createMatteBorder(2,5,2,5,
		    										table.getBackground());
		    			}
		    			setBorder(unselectedBorder);
		    		}
		    	}

				if(color instanceof ExtColor && ((ExtColor)color).isTransparent())
				{
					super.setForeground(Color.white);
					setValue("Transparent");
				}
				else
				{
		    		setValue("");
				}
	    	}
	    	else
	    	{
			// A null value, meaning no common value or no value at all, is painted as white text
			// on gray and reads "Undefined" through setValue.
			if(color == null)
			{
		    	super.setForeground(Color.white);
		    	super.setBackground(Color.gray);
			}
			else if(isSelected)
	    	{
		    	super.setForeground(table.getSelectionForeground());
		    	super.setBackground(table.getSelectionBackground());
			}
	    	else
	    	{
		    	super.setForeground(table.getForeground());
		    	super.setBackground(table.getBackground());
	    	}
			setFont(table.getFont());

	    	// Only value cells show the focus highlight; key cells always get the plain inset.
	    	if(hasFocus && column != 0)
				setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
	    	else
				setBorder(noFocusBorder);
	
	    	// Key cells and null values go straight to setValue, which shortens the key name.
	    	// Non-null values get a friendly label, except images, which show a prompt.
	    	if(color != null && column != 0)
	    	{
	    		if(color instanceof ExtImageIcon)
		    		setValue("Click to view...");
		    	else
	    		{
	    			// Using the row to index _keys works because the table is not sorted or
	    			// filtered, so view rows equal model rows.
	    			String sKey = _keys[row];
			    	setValue(getUserFriendlyText(sKey, color));
				}
	    	}
	    	else
		    	setValue(color);
	   }
	   return this;
	}

	protected void setValue(Object value)
	{
	    // Strips the 18-character prefix "nlk.base.graphical", so
	    // "nlk.base.graphicalconcept.line.type" shows as "concept.line.type".
	    String sValue = (value == null) ? "Undefined" : value.toString();
	    if(sValue.startsWith("nlk.base.graphical"))
	        sValue = sValue.substring(18);
		setText(sValue);
	}
}

/**
 * Turns the integer code of a style key into the label shown in the table and preselected in the
 * editor's combo box. Values of the listed keys must be Integer or the cast throws. Codes with no
 * case here, and keys not listed, fall through to toString, so a line type of 7 shows as "7".
 */
public String getUserFriendlyText(String key, Object value)
{
	if(value == null)
		return "Undefined";	

	if(	key.equals("nlk.base.graphicalconcept.background.bitmap.draw_mode") ||
		key.equals("nlk.base.graphicallinkingphrase.background.bitmap.draw_mode"))
	{
		// Labels here must match the combo items and getIntegerValue, since the editor selects
		// items by these exact strings and maps them back: for example, 2 becomes "Tile" and
		// "Tile" becomes 2.
		switch(((Integer)value).intValue())
		{
			case 1: return "Not Drawn";
			case 2: return "Tile";
			case 3: return "Scale to Fit Node";
			case 4: return "Crop To Fit Node";
			case 5: return "All of it";
		}
	}
	else if(key.equals("nlk.base.graphicalconcept.background.bitmap.horizontal_alignment") ||
			key.equals("nlk.base.graphicalconcept.background.bitmap.vertical_alignment") ||
			key.equals("nlk.base.graphicalconcept.text.horizontal_alignment") ||
			key.equals("nlk.base.graphicalconcept.text.vertical_alignment") ||

			key.equals("nlk.base.graphicallinkingphrase.background.bitmap.horizontal_alignment") ||
			key.equals("nlk.base.graphicallinkingphrase.background.bitmap.vertical_alignment") ||
			key.equals("nlk.base.graphicallinkingphrase.text.horizontal_alignment") ||
			key.equals("nlk.base.graphicallinkingphrase.text.vertical_alignment"))
	{
		switch(((Integer)value).intValue())
		{
			case 1: return "Center";
			case 2: return "Left";
			case 3: return "Right";
			case 4: return "Top";
			case 5: return "Bottom";
		}
	}
	else if(key.equals("nlk.base.graphicalconcept.line.type") ||
			key.equals("nlk.base.graphicallinkingphrase.line.type") ||
			key.equals("nlk.base.graphicalconnection.line.type"))
	{
		switch(((Integer)value).intValue())
		{
			case 1: return "None";
			case 2: return "Solid";
			case 3: return "Dotted";
			case 4: return "Dashed";
			case 5: return "Dash Dot";
			case 6: return "Dash Dot Dot";
		}
	}
	else if(key.equals("nlk.base.graphicalconcept.border.shape") ||
			key.equals("nlk.base.graphicallinkingphrase.border.shape"))
	{
		switch(((Integer)value).intValue())
		{
			case 1: return "Rectangle";
			case 2: return "Rounded";
			case 3: return "Oval";
		}
	}
	else if(key.equals("nlk.base.graphicalconcept.text.drawing_mode") ||
			key.equals("nlk.base.graphicallinkingphrase.text.drawing_mode"))
	{
		switch(((Integer)value).intValue())
		{
			case 1: return "Over Bitmap";
			case 2: return "Under Bitmap";
			case 3: return "Invisible";
		}
	}
	else if(key.equals("nlk.base.graphicalconcept.text.font.style") ||
			key.equals("nlk.base.graphicallinkingphrase.text.font.style"))
	{
		int iStyle = ((Integer)value).intValue();
		String sStyle = null;
		// Style is a bit mask: Font.BOLD | Font.ITALIC gives "Bold + Italic", and 0 gives "Plain".
		if((iStyle & Font.BOLD) == Font.BOLD)
	   		sStyle = "Bold";
		if((iStyle & Font.ITALIC) == Font.ITALIC)
	   		sStyle = (sStyle == null) ? "Italic" : sStyle + " + Italic";
		return (sStyle == null) ? "Plain" : sStyle;
	}
	else if(key.equals("nlk.base.graphicalconcept.height") ||
			key.equals("nlk.base.graphicalconcept.width") ||
			key.equals("nlk.base.graphicallinkingphrase.height") ||
			key.equals("nlk.base.graphicallinkingphrase.width"))
    {
		// A size of -1 means automatic; any other size falls through and shows as its number.
		if(((Integer)value).intValue() == -1)
			return "Auto";
	}
	else if(key.equals("nlk.base.graphicalconnection.direction"))
	{
		switch(((Integer)value).intValue())
		{
			case 1: return "To ArrowHead";
			case 2: return "From ArrowHead";
			case 3: return "Both ArrowHeads";
			case 4: return "No ArrowHeads";
		}
	}
	else if(key.equals("nlk.base.graphicalconnection.line.style"))
	{
		switch(((Integer)value).intValue())
		{
			case 1: return "Straight";
			case 2: return "3 Point";
			case 3: return "4 Point";
			case 4: return "Vector";
		}
	}
	
	return value.toString();
}

/**
 * One editor serves every value cell and picks its component on each edit: a color button, a combo
 * box refilled for the key, or a number field. getCellEditorValue decides how to convert the
 * result by checking which of the three is the current editorComponent.
 */
protected class MyEditor extends DefaultCellEditor
{
	/**
	 * Holds the value being edited for the color and number paths; the color chooser's OK listener
	 * replaces it with the chosen color.
	 */
	Object currentValue = null;
	/**
	 * The override makes setText do nothing, so the button shows only its background color and
	 * never the text set when editing starts.
	 */
	final JButton colorBtn = new JButton("") { public void setText (String s) { } }; 
	final WholeNumberField textField = new WholeNumberField(0, 5); 
	/**
	 * A single combo box is cleared and refilled each time a cell is edited, so its items always
	 * belong to the current key.
	 */
	final JComboBox comboBox = new JComboBox(); 
	int iMode = 0;
   
	public MyEditor()
	{
		// DefaultCellEditor needs a component in its constructor; the check box only satisfies
		// that, and editorComponent is cleared right after and set again for every edit.
		super(new JCheckBox());
		
		editorComponent = null;
		// Editing starts on a single click, so one click on a color cell opens the chooser.
		setClickCountToStart(1); 

		colorBtn.setBackground(Color.white); 
		colorBtn.setBorderPainted(false); 
		colorBtn.setMargin(new Insets(0, 0, 0, 0));

		final JColorChooser colorChooser = new JColorChooser();
		// Runs only when the chooser's OK is pressed; the cancel listener is null, so canceling
		// leaves currentValue as it was.
		ActionListener okListener = new ActionListener()
		{ 
			public void actionPerformed(ActionEvent e)
			{
				System.out.println("New Color = " + colorChooser.getColor());
				currentValue = new ExtColor(colorChooser.getColor());
				System.out.println("New ExtColor = " + currentValue);
			}
      	}; 

      	// The chooser dialog is modal, so setVisible(true) below blocks until it closes, and
      	// editing stops only after the choice is stored.
      	final JDialog dialog = JColorChooser.createDialog(colorBtn,
      				"Pick a Color", true, colorChooser, okListener, null);

		colorBtn.addActionListener(new ActionListener()
		{  
	        public void actionPerformed(ActionEvent e)
	        { 
				// currentValue must be a Color here; getTableCellEditorComponent sets black when
				// the cell had no value.
				colorBtn.setBackground((Color)currentValue); 
        		colorChooser.setColor((Color)currentValue); 
				dialog.setVisible(true); 
				// Stopping the edit makes the table call getCellEditorValue, which returns
				// currentValue, and then store it with setValueAt.
				MyEditor.this.fireEditingStopped();  
			} 
		}); 

		comboBox.setEditable(false);
		// Enter in the number field or a choice in the combo box ends the edit immediately, so the
		// value is committed without leaving the cell.
		ActionListener activateListener = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				MyEditor.this.fireEditingStopped();
			}
		}; 
		textField.addActionListener(activateListener); 
		comboBox.addActionListener(activateListener); 
	}

	protected void fireEditingStopped() { 
	    super.fireEditingStopped(); 
	} 


	/*========================================================================================*/ 
	// Return the exact value that should appear at the source (Style attribute)
	/*========================================================================================*/ 
	public Object getCellEditorValue()
	{
		// Font names go back as the chosen string. All other combo labels become their integer
		// code, and "Undefined" becomes null. A number field value of -1 keeps the value the
		// cell started with, unless that was another integer, in which case it becomes null.
		if(editorComponent == comboBox)
		{
			String sValue = (String)comboBox.getSelectedItem();
			if(_bcbFonts && !sValue.equals("Undefined"))
				return (String)comboBox.getSelectedItem();
			else
				return getIntegerValue((String)comboBox.getSelectedItem());
		}
		else if(editorComponent == textField)
		{
			// getValue beeps and returns 0 when the text cannot be parsed, for example when the
			// field is empty.
			int iValue = textField.getValue();
			
			// Starting from Integer 12, entering -1 gives null; starting from Integer -1 (Auto),
			// leaving -1 keeps Integer -1; starting from a non-Integer value, -1 gives that value
			// back unchanged.
			if(iValue == -1)
				return (currentValue instanceof Integer && ((Integer)currentValue).intValue() != -1) ? null : currentValue;
			else
		        return new Integer(iValue);
		}
		else
		{
			return currentValue; 
		}
	} 
 
	/**
	 * Marks that the combo box holds font names, whose chosen string is stored as-is instead of
	 * being mapped to a code; it is reset at the start of each edit.
	 */
	protected boolean _bcbFonts = false;

	/*========================================================================================*/ 
	// Choose and prepare the editor component for the style key of the given row...
	/*========================================================================================*/ 
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
	{
		_bcbFonts = false;
		// The style key of the row decides which editor component to use.
		String sKey = _keys[row];
		if(sKey.equals("nlk.base.graphicalconcept.background.color") ||
		   sKey.equals("nlk.base.graphicalconcept.line.color") ||
		   sKey.equals("nlk.base.graphicalconcept.border.shadow.color") ||
		   sKey.equals("nlk.base.graphicalconcept.text.color") ||
		   
		   sKey.equals("nlk.base.graphicallinkingphrase.background.color") ||
		   sKey.equals("nlk.base.graphicallinkingphrase.line.color") ||
		   sKey.equals("nlk.base.graphicallinkingphrase.border.shadow.color") ||
		   sKey.equals("nlk.base.graphicallinkingphrase.text.color") ||
		   
		   sKey.equals("nlk.base.graphicalconnection.line.color") ||
		   sKey.equals("nlk.base.graphicalconceptmap.background.color"))
		{
			// A cell with no common color starts the chooser at black.
			if(value != null)
				currentValue = value;
			else
				currentValue = Color.black;
			editorComponent = colorBtn;
			((JButton)editorComponent).setText(currentValue.toString());
		}
		else if(
				sKey.equals("nlk.base.graphicalconcept.background.bitmap.draw_mode") ||
				sKey.equals("nlk.base.graphicallinkingphrase.background.bitmap.draw_mode"))
		{
			// Each list starts with "Undefined", which getIntegerValue maps to null. The value is
			// preselected through its friendly label; a label that is not among the items leaves
			// the non-editable combo's selection unchanged.
			comboBox.removeAllItems();
			comboBox.addItem("Undefined");
			comboBox.addItem("All of it");
			comboBox.addItem("Crop To Fit Node");
			comboBox.addItem("Not Drawn");
			comboBox.addItem("Scale to Fit Node");
			comboBox.addItem("Tile");
			if(value != null)
				comboBox.setSelectedItem(getUserFriendlyText(sKey, value));
			else
				comboBox.setSelectedItem("Undefined");
			editorComponent = comboBox;
		}
		else if(
				sKey.equals("nlk.base.graphicalconcept.background.bitmap.horizontal_alignment") ||
				sKey.equals("nlk.base.graphicalconcept.text.horizontal_alignment") ||
				
				sKey.equals("nlk.base.graphicallinkingphrase.background.bitmap.horizontal_alignment") ||
				sKey.equals("nlk.base.graphicallinkingphrase.text.horizontal_alignment"))
		{
			comboBox.removeAllItems();
			comboBox.addItem("Undefined");
			comboBox.addItem("Left");
			comboBox.addItem("Center");
			comboBox.addItem("Right");
			if(value != null)
				comboBox.setSelectedItem(getUserFriendlyText(sKey, value));
			else
				comboBox.setSelectedItem("Undefined");
			editorComponent = comboBox;
		}
		else if(
				sKey.equals("nlk.base.graphicalconcept.background.bitmap.vertical_alignment") ||
				sKey.equals("nlk.base.graphicalconcept.text.vertical_alignment") ||
				
				sKey.equals("nlk.base.graphicallinkingphrase.background.bitmap.vertical_alignment") ||
				sKey.equals("nlk.base.graphicallinkingphrase.text.vertical_alignment"))
		{
			comboBox.removeAllItems();
			comboBox.addItem("Undefined");
			comboBox.addItem("Top");
			comboBox.addItem("Center");
			comboBox.addItem("Bottom");
			if(value != null)
				comboBox.setSelectedItem(getUserFriendlyText(sKey, value));
			else
				comboBox.setSelectedItem("Undefined");
			editorComponent = comboBox;
		}
		else if(
				sKey.equals("nlk.base.graphicalconcept.line.type") ||
				sKey.equals("nlk.base.graphicallinkingphrase.line.type") ||
				
				sKey.equals("nlk.base.graphicalconnection.line.type"))
		{
			comboBox.removeAllItems();
			comboBox.addItem("Undefined");
			comboBox.addItem("Dash Dot");
			comboBox.addItem("Dash Dot Dot");
			comboBox.addItem("Dashed");
			comboBox.addItem("Dotted");
			comboBox.addItem("None");
			comboBox.addItem("Solid");
			if(value != null)
				comboBox.setSelectedItem(getUserFriendlyText(sKey, value));
			else
				comboBox.setSelectedItem("Undefined");
			editorComponent = comboBox;
		}
		else if(
				sKey.equals("nlk.base.graphicalconcept.border.shape") ||
				sKey.equals("nlk.base.graphicallinkingphrase.border.shape"))
		{
			comboBox.removeAllItems();
			comboBox.addItem("Undefined");
			comboBox.addItem("Oval");
			comboBox.addItem("Rounded");
			comboBox.addItem("Rectangle");
			if(value != null)
				comboBox.setSelectedItem(getUserFriendlyText(sKey, value));
			else
				comboBox.setSelectedItem("Undefined");
			editorComponent = comboBox;
		}
		else if(
				sKey.equals("nlk.base.graphicalconcept.text.drawing_mode") ||
				sKey.equals("nlk.base.graphicallinkingphrase.text.drawing_mode"))
		{
			comboBox.removeAllItems();
			comboBox.addItem("Undefined");
			comboBox.addItem("Invisible");
			comboBox.addItem("Over Bitmap");
			comboBox.addItem("Under Bitmap");
			if(value != null)
			{
				comboBox.setSelectedItem(getUserFriendlyText(sKey, value));
			}
			else
				comboBox.setSelectedItem("Undefined");
			editorComponent = comboBox;
		}
		else if(
				sKey.equals("nlk.base.graphicalconcept.text.font.style") ||
				sKey.equals("nlk.base.graphicallinkingphrase.text.font.style"))
		{
			// These four labels are exactly what getUserFriendlyText produces for style codes 0 to
			// 3, so the current style can be preselected.
			comboBox.removeAllItems();
			comboBox.addItem("Undefined");
			comboBox.addItem("Plain");
			comboBox.addItem("Bold");
			comboBox.addItem("Italic");
			comboBox.addItem("Bold + Italic");
			if(value != null)
				comboBox.setSelectedItem(getUserFriendlyText(sKey, value));
			else
				comboBox.setSelectedItem("Undefined");
			editorComponent = comboBox;
		}
		else if(
				sKey.equals("nlk.base.graphicalconnection.direction"))
		{
			comboBox.removeAllItems();
			comboBox.addItem("Undefined");
			comboBox.addItem("To ArrowHead");
			comboBox.addItem("From ArrowHead");
			comboBox.addItem("Both ArrowHeads");
			comboBox.addItem("No ArrowHeads");
			if(value != null)
				comboBox.setSelectedItem(getUserFriendlyText(sKey, value));
			else
				comboBox.setSelectedItem("Undefined");
			editorComponent = comboBox;
		}
		else if(
				sKey.equals("nlk.base.graphicalconnection.line.style"))
		{
			comboBox.removeAllItems();
			comboBox.addItem("Undefined");
			comboBox.addItem("3 Point");
			comboBox.addItem("4 Point");
			comboBox.addItem("Straight");
			comboBox.addItem("Vector");
			if(value != null)
				comboBox.setSelectedItem(getUserFriendlyText(sKey, value));
			else
				comboBox.setSelectedItem("Undefined");
			editorComponent = comboBox;
		}
		else if(sKey.equals("nlk.base.graphicalconcept.text.font.name") ||
				sKey.equals("nlk.base.graphicallinkingphrase.text.font.name"))
		{
			_bcbFonts = true;
			comboBox.removeAllItems();
			comboBox.addItem("Undefined");
			// The AWT font list is a fallback; if the GraphicsEnvironment call works it replaces
			// the list with the font family names, and any exception it throws is ignored so the
			// fallback stays.
			String[] fontList = Toolkit.getDefaultToolkit().getFontList();
	
			// Optionally switch to the java 1.2 version if available...
			try { fontList = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames(); }
			catch(Exception e) {}
	
			for(int i = 0; i < fontList.length; i++)
			{
				comboBox.addItem(fontList[i]);
			}
			// Font names are stored as plain strings, so the value itself is selected with no
			// label conversion.
			if(value != null)
				comboBox.setSelectedItem(value);
			else
				comboBox.setSelectedItem("Undefined");
			editorComponent = comboBox;
		}
		else
		{
			// Any key not listed above is edited as a whole number. Non-Integer values start at
			// -1, which getCellEditorValue turns back into the starting value.
			currentValue = value;
			editorComponent = textField;
			if(value instanceof Integer)
				textField.setValue(((Integer)value).intValue());
			else
				textField.setValue(-1);
		}
		// The table places and shows whichever component was chosen above.
		return editorComponent; 
	}
}


/**
 * The reverse of getUserFriendlyText. Each label appears only once in this chain, so a label
 * shared by several keys, such as "Center", gives the same code for all of them. "Auto" gives -1,
 * and "Undefined" or any unknown label gives null.
 */
public Integer getIntegerValue(String sValue)
{
	if(sValue.equals("Undefined"))
		return null;
	else if(sValue.equals("All of it"))
		return new Integer(5);
	else if(sValue.equals("Crop To Fit Node"))
		return new Integer(4);
	else if(sValue.equals("Not Drawn"))
		return new Integer(1);
	else if(sValue.equals("Scale to Fit Node"))
		return new Integer(3);
	else if(sValue.equals("Tile"))
		return new Integer(2);
	else if(sValue.equals("Bottom"))
		return new Integer(5);
	else if(sValue.equals("Center"))
		return new Integer(1);
	else if(sValue.equals("Left"))
		return new Integer(2);
	else if(sValue.equals("Right"))
		return new Integer(3);
	else if(sValue.equals("Top"))
		return new Integer(4);
	else if(sValue.equals("Dash Dot"))
		return new Integer(5);
	else if(sValue.equals("Dash Dot Dot"))
		return new Integer(6);
	else if(sValue.equals("Dashed"))
		return new Integer(4);
	else if(sValue.equals("Dotted"))
		return new Integer(3);
	else if(sValue.equals("None"))
		return new Integer(1);
	else if(sValue.equals("Solid"))
		return new Integer(2);
	else if(sValue.equals("Oval"))
		return new Integer(3);
	else if(sValue.equals("Rounded"))
		return new Integer(2);
	else if(sValue.equals("Rectangle"))
		return new Integer(1);
	else if(sValue.equals("Invisible"))
		return new Integer(3);
	else if(sValue.equals("Over Bitmap"))
		return new Integer(1);
	else if(sValue.equals("Under Bitmap"))
		return new Integer(2);
	else if(sValue.equals("Auto"))
		return new Integer(-1);
	else if(sValue.equals("To ArrowHead"))
		return new Integer(1);
	else if(sValue.equals("From ArrowHead"))
		return new Integer(2);
	else if(sValue.equals("Both ArrowHeads"))
		return new Integer(3);
	else if(sValue.equals("No ArrowHeads"))
		return new Integer(4);
	else if(sValue.equals("3 Point"))
		return new Integer(2);
	else if(sValue.equals("4 Point"))
		return new Integer(3);
	else if(sValue.equals("Straight"))
		return new Integer(1);
	else if(sValue.equals("Vector"))
		return new Integer(4);
	else if(sValue.equals("Plain"))
		return new Integer(Font.PLAIN);
	else if(sValue.equals("Bold"))
		return new Integer(Font.BOLD);
	else if(sValue.equals("Italic"))
		return new Integer(Font.ITALIC);
	else if(sValue.equals("Bold + Italic"))
		return new Integer(Font.BOLD + Font.ITALIC);
	else 
		return null;
}

/**
 * A text field that takes only digits and a leading minus sign and reads and writes its contents
 * as an int.
 */
public class WholeNumberField extends JTextField
{
	private Toolkit toolkit;
	private NumberFormat integerFormatter;

	public WholeNumberField(int value, int columns)
	{
		super(columns);
		toolkit = Toolkit.getDefaultToolkit();

		// Using Locale.US makes formatting and parsing independent of the default locale;
		// parse-integer-only stops parsing at a decimal point.
		integerFormatter = NumberFormat.getNumberInstance(Locale.US);
		integerFormatter.setParseIntegerOnly(true);
		setValue(value);
	}

	/**
	 * Parses the current text; on failure it beeps and returns 0, so "" or a lone "-" reads as 0.
	 */
	public int getValue(){
		int retVal = 0;
		try {
			retVal = integerFormatter.parse(getText()).intValue();
		} catch (ParseException e) {
			//Here is the AWT API beep...
			toolkit.beep();
		} 
		return retVal;
	}

	public void setValue(int value)
	{
		setText(integerFormatter.format(value));
	}

	/**
	 * JTextField calls this while it is being constructed, so every insertion, including
	 * setValue's setText, passes through the filter below.
	 */
	protected Document createDefaultModel()
	{
		return new WholeNumberDocument();
	}

	protected class WholeNumberDocument extends PlainDocument
	{
		/**
		 * Keeps the digits of the inserted text and drops every other character with a beep. A
		 * minus sign is kept only as the first character of text inserted at offset 0. Typing
		 * "1a2" at offset 0 gives "12" with one beep, and "-5" pasted at the start stays "-5".
		 */
		public void insertString(int offs, String str, AttributeSet a) 
			throws BadLocationException
		{
			char[] source = str.toCharArray();
			char[] result = new char[source.length];
			int j = 0;

			for(int i = 0; i < result.length; i++)
			{
				// Digits only, plus a leading minus sign (-1 keeps a value that is -1 or not a
				// number, and clears any other number)
				if(Character.isDigit(source[i]) || (source[i] == '-' && offs == 0 && i == 0))
					result[j++] = source[i];
				else
				{
					toolkit.beep();
					System.err.println("insertString: " + source[i]);
				}
			}
			// Only the accepted characters, the first j entries of result, are inserted.
			super.insertString(offs, new String(result, 0, j), a);
		}
  	}
}
}
