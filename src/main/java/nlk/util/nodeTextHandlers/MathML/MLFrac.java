package nlk.util.nodeTextHandlers.MathML;

import core.util.graphics.CoreGraphicsUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.font.TextAttribute;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.util.StringTokenizer;
import java.util.Vector;

import nlk.base.LocalStyleInfo;

/**
 * Fraction in MathML. &lt;mfrac&gt;
 */
public class MLFrac extends AbstractMLNItemContainer {

    /**
    * Initializes the Size
    */
    {
        // Two child slots: numerator at 0 and denominator at 1. parse rejects any other child
        // count.
        setSize(2);
    }

    /**
    * Gets the starting mathml tag.  Ex: &lt;mfrac&lt;
    */
    public String getMLTag() {
        return("mfrac");
    }// end of getMLTag()


    /**
    * Line object used for drawing
    */
    public GeneralPath _line = new GeneralPath();

    /**
    * Color of the line and and of the objects
    */
    protected Color _color = Color.black;

    /**
    * The thickness of the fraction bar
    */
    protected float _thickness = 1;

    /**
    * Flag indicating if it is a beveled fraction.
    */
    public boolean _beveled = false;

    /**
    * Parses an item in the MathML and returns it.
    */
    public AbstractMLItem parse(String mlStart,
                                StringTokenizer st,
                                AbstractMLItem parent) {
        // terminator is /mfrac
        if (!st.hasMoreTokens()) {
            System.out.println("PARSE ERROR : MLFrac no tokens in tokenizer");
            return(null);
        }

        String curToken = "";
        StringTokenizer stTemp = null;

        // the new fraction item
        MLFrac myThis = new MLFrac();


        // mlStart begins with the tag name. The rest is split on '=', space and '>', so an
        // attribute arrives as a name token followed by its quoted value. Only beveled is read,
        // and other names and values are skipped.
        stTemp = new StringTokenizer(mlStart.substring(getMLTag().length()), "= >");

        while(stTemp.hasMoreTokens()) {
            curToken = stTemp.nextToken().trim();

            if (curToken.equals("beveled")) {
                // A beveled name with no value after it fails the whole parse.
                if (!stTemp.hasMoreTokens()) {
                    System.out.println("PARSE ERROR : MLFrac invalid argument value");
                    return(null);
                }

                // check whether the value is true
               if (stTemp.nextToken().trim().equalsIgnoreCase("\"true\"")) {
                    // The value is compared with its quotes, so "true" matches in any case and an
                    // unquoted true does not.
                    myThis._beveled = true;
               }
            }// end of if beveled
        }// end of while(stTemp.hasMoreTokens()) {


        // get the list of MLTags
        Vector vMLItems = MathMLUtils.parseMLItemList("/mfrac>", st, myThis);
        // parse builds and returns a new MLFrac, and this instance only supplies the tag. Anything
        // other than exactly two children yields null.
        if ((vMLItems == null) || (vMLItems.size() != 2)) {
            return(null);
        }

        myThis.initialize(vMLItems, parent);
        return(myThis);
    }// end of parse()


    /**
    * Lyout out the subitems
    */
    public void layoutItem(Vector vSelInfo) {

        // lays out the subitems and sets all the relative positionings
        // need to override it because of the trasparent memebers
        super.layoutItem(vSelInfo);

        int nIndex = 0;
        // Cursor index of this fraction in its parent, or 0 at the top level.
        int myIndex = _parent == null ? 0 : _parent.getIndexOfChild(this);

        // look for the selections
        AbstractMLItem numeratorItem = (AbstractMLItem) (_vMLItems.elementAt(0));
        AbstractMLItem denominatorItem = (AbstractMLItem) (_vMLItems.elementAt(1));
        // numeratorStart and denominatorEnd bound the cursor range that must be covered for a
        // style to apply to the whole fraction. Example: myIndex 5, _iIndices[0] of 1 and 3
        // numerator positions give 9, or 8 when the numerator is text or a row.
        int numeratorStart = myIndex + _iIndices[0] + numeratorItem.getNumCursorPositions();
        int denominatorEnd = myIndex + _iIndices[1] - 1;

        // for text and mrow, the middle is already counted as part of the child so , adjust
        if ((numeratorItem instanceof MLText) || (numeratorItem instanceof MLRow)) {
            numeratorStart--;
        }// end of if((numeratorItem instanceof MLText) || (numeratorItem instanceof MLRow)) {

        if ((denominatorItem instanceof MLText) || (denominatorItem instanceof MLRow)) {
            denominatorEnd++;
        }// end of if((denominatorItem instanceof MLText) || (denominatorItem instanceof MLRow)) {

        // take the matching that is valid
        if (vSelInfo != null) {
            Object arr[] = vSelInfo.toArray();
            LocalStyleInfo curInfo;

            // Later matching entries override earlier ones. Neither _color nor _thickness is reset
            // here, so the values from a previous layout stay when nothing matches.
            for(nIndex = 0; nIndex < arr.length; nIndex++) {
                curInfo = (LocalStyleInfo) (arr[nIndex]);

                // -99 marks a style that covers the entire expression
                if (((curInfo._attrib == TextAttribute.FOREGROUND) ||
                    (curInfo._attrib == TextAttribute.SIZE)) &&
                    ((curInfo._startIndex <= numeratorStart) ||
                    (curInfo._startIndex == -99)) &&
                    ((curInfo._endIndex >= denominatorEnd) ||
                    (curInfo._endIndex == -99))) {
                    if (curInfo._attrib == TextAttribute.FOREGROUND) {
                        _color = (Color) (curInfo._value);
                    } else {
                        // size is in points so we cheat and divide by 24 to allow it to scale
                        _thickness = ((Float) (curInfo._value)).floatValue() / (float) 24.0;
                        // Thickness is the point size divided by 24, with a floor of 1. Size 48
                        // gives 2.0 and size 12 gives 1.
                        if (_thickness < 1) {
                            _thickness = 1;
                        }// end of if thickness too small
                    }
                }
            }
        }

        // Only the stacked form is laid out here. For a beveled fraction, nothing after
        // super.layoutItem changes the bounds, bar or child locations.
        if (!_beveled) {
            // lay out one side
            // Do the horizontal
            Rectangle2D.Double bbNumer = ((AbstractMLItem) (_vMLItems.elementAt(0))).getBounds2D();
            Rectangle2D.Double bbDenom = ((AbstractMLItem) (_vMLItems.elementAt(1))).getBounds2D();

            // Example: numerator 20x10 and denominator 30x12 give width 35, height 29, the bar at
            // y 14, the numerator at x 7.5, the denominator at (2.5, 17), baseline 17 and decent
            // 12.
            _bounds.width = bbNumer.width;
            if (_bounds.width < bbDenom.width) {
                _bounds.width = bbDenom.width;
            }// end of if(_bounds.width < bbDenom.width) {
            _bounds.width += 5;

            // do the vertical
            _bounds.height = bbNumer.height + bbDenom.height + 7; // 4 gap + 3 for the fraction bar

            // do the line first - dont use the _bounds._height
            _line.reset();
            _line.moveTo(0, (float) (bbNumer.height + 4.0));
            // The bar spans the full width 4 below the numerator, and the denominator starts 3
            // below the bar.
            _line.lineTo((float) _bounds.width, (float) (bbNumer.height + 4.0));

            // now take the center values
            _ptLocations[0].x = (_bounds.width - bbNumer.width) / 2.0;
            _ptLocations[0].y = 0.0;
            _ptLocations[1].x = (_bounds.width - bbDenom.width) / 2.0;
            // The top of the denominator also becomes the fraction's baseline.
            _ptLocations[1].y = bbNumer.height + 7;

            // set the baseline and decent
            _baseline = _ptLocations[1].y; // value obtained from this
            _decent = _bounds.height - _baseline;
        }// end of if(!_beveled) {
    }// end of layoutItem() {

    /**
    * Draw the mfrac
    * @param gMain use this to draw.
    */
    public void draw(Graphics2D gMain) {

        // get the selection start and selection end
        int myIndex = _parent == null ? 0 : _parent.getIndexOfChild(this);
        // The incoming stroke is kept so the children and the bar are drawn with it after the
        // selection highlight.
        Stroke defStroke = gMain.getStroke();

        // look for the selections
        AbstractMLItem numeratorItem = (AbstractMLItem) (_vMLItems.elementAt(0));
        AbstractMLItem denominatorItem = (AbstractMLItem) (_vMLItems.elementAt(1));
        int numeratorStart = myIndex + _iIndices[0] + numeratorItem.getNumCursorPositions();
        int denominatorEnd = myIndex + _iIndices[1] - 1;

        // for text and mrow, the middle is already counted as part of the child so , adjust
        if ((numeratorItem instanceof MLText) || (numeratorItem instanceof MLRow)) {
             numeratorStart--;
        }// end of if((numeratorItem instanceof MLText) || (numeratorItem instanceof MLRow)) {

        if ((denominatorItem instanceof MLText) || (denominatorItem instanceof MLRow)) {
             denominatorEnd++;
        }// end of if((denominatorItem instanceof MLText) || (denominatorItem instanceof MLRow)) {

        // do the selection
        if (_iSelStart != -1) {
            // check if it is the entire expression being selected
            if ((_iSelStart <= numeratorStart) && (_iSelEnd >= denominatorEnd)) {
                // fill in the area with a border as a marker for the selection
                gMain.setStroke(new BasicStroke(4.0f * _thickness));
                // The highlight appears only when the selection covers the whole fraction. It is a
                // stroke 4 times _thickness along the bar, drawn first so the children and the bar
                // paint over it.
                gMain.setColor(CoreGraphicsUtils.SELECTION_COLOR);
                gMain.draw(_line);
            }
        }// end of if(_iSelStart != -1) {

        // draw the subitems
        gMain.setStroke(defStroke); // set the size of the stoke
        super.draw(gMain); // this already handles the change in color for the fonts


        // draw the lines
        gMain.setColor(_color);
        // The bar uses the incoming stroke; _thickness only widens the selection highlight.
        gMain.draw(_line);
    }// end of draw


    /**
    * Gets The Mathml for this item stored in a String.
    */
    public String getText() {
        StringBuffer sBuff = new StringBuffer();
        sBuff.append("<"); // the start
        sBuff.append(getMLTag()); // the tag

        // add any beveled tags
        if (_beveled) {
            // Written only when true, which produces <mfrac beveled="true" > with the extra space.
            sBuff.append(" beveled=\"true\" ");
        }
        sBuff.append("> ");

        // add the top
        sBuff.append(((AbstractMLItem) (_vMLItems.elementAt(0))).getText());
        sBuff.append(" ");
        // add the bottom
        sBuff.append(((AbstractMLItem) _vMLItems.elementAt(1)).getText());
        sBuff.append(" ");

        // close it up
        sBuff.append("</"); // the start
        sBuff.append(getMLTag()); // the tag
        sBuff.append(">");
        return(sBuff.toString());
    }// end of getText()

    /**
    * Removes the region between the cursors.
    * returns the ML that is left behind
    * @param iStart start cursor position.
    * @param iEnd end cursor position.
    *  @return Removed portion in mathml.
    */
    public String remove(int iStart, int iEnd) {

        AbstractMLItem mItem;
        // Iterates over a copy because entirely selected children are replaced in _vMLItems during
        // the loop.
        Object arr[] = ((Vector) _vMLItems.clone()).toArray();
        String ret = null;
        String leftText = null;
        int nIndex = 0;
        int removeCount = 0;
        int textCount = 0;
        Vector removeRet = new Vector(arr.length);

        for(nIndex = 0; nIndex < arr.length; nIndex++) {
            // decide if we just let it pick out the selection
            mItem = (AbstractMLItem) (arr[nIndex]);

            // see what the type of selection is
            // if there are any other types, we just let it through
            switch(mItem.getSelectionType(iStart, iEnd)) {
                case 1: // partially selected
                     ret = ((AbstractMLItem) (arr[nIndex])).remove(iStart, iEnd); // remove subpart
                     if (ret != null) {
                        removeRet.add(ret);
                        leftText = ret;
                     } else {
                        removeRet.add("<none/>");
                     }
                     removeCount++;
                     break;
                case 2: // entirely selected
                     // replace the removed item with an empty text
                     if (!(mItem instanceof MLNone)) {
                        // An entirely selected child is swapped for an empty text item, so the
                        // fraction keeps two children. An MLNone stays in place.
                        _vMLItems.removeElementAt(nIndex);
                        _vMLItems.insertElementAt(createMText(), nIndex);
                     }
                     ret = mItem.getText();
                     leftText = ret;
                     removeRet.add(ret);
                     removeCount++;
                     break;
                default:
                     // we dont even need to do an update
                     removeRet.add("<mtext> </mtext>");
                     break;
            }// end of switch(mItem.getSelectionType(iStart, iEnd)) {
        }// end of for(nIndex = 0; nIndex < arr.length; nIndex++) {


        // return null if there was un update
        if (removeCount == 0) {
            // Null when neither child was touched.
            return(null); // nothing to do here but return NULL
        }

        // return the sole member if applicable
        if ((removeCount == 1) && (leftText != null)) {
            return(leftText); // there is only one member so just return that
        }

        // construct the removed ml out of the rest
        StringBuffer sBuff = new StringBuffer();
        sBuff.append("<mfrac> ");
        for(nIndex = 0; nIndex < removeRet.size(); nIndex++) {
            sBuff.append(removeRet.elementAt(nIndex));
            sBuff.append(" ");
        }// end if for(int = 0

        sBuff.append("</mfrac>");
        return(sBuff.toString());
    }// end of remove()


   /**
    * Gets The selection part in MathML.
    * @return ML of the selection.
    */
    public String getSelectedText() {

        AbstractMLItem mItem;
        Object arr[] = _vMLItems.toArray();
        String ret = null;
        String leftText = null;
        int nIndex = 0;
        int textCount = 0;
        int removeCount = 0;
        Vector removeRet = new Vector(arr.length);

        for(nIndex = 0; nIndex < arr.length; nIndex++) {
            // decide if we just let it pick out the selection
            mItem = (AbstractMLItem) (arr[nIndex]);

            // see what the type of selection is
            // if there are any other types, we just let it through
            switch(mItem.getSelectionType(_iSelStart, _iSelEnd)) {
                case 1: // partially selected
                     // Same rules as remove, but it uses the current selection and leaves the
                     // children unchanged.
                     ret = ((AbstractMLItem) (arr[nIndex])).getSelectedText(); // selected subpart
                     if (ret != null) {
                        removeRet.add(ret);
                        leftText = ret;
                     } else {
                        removeRet.add("<none/>");
                     }
                     removeCount++;
                     break;
                case 2: // entirely selected
                     ret = mItem.getText();
                     leftText = ret;
                     removeRet.add(ret);
                     removeCount++;
                     break;
                default:
                     // placeholder for the unselected part
                     removeRet.add("<mtext> </mtext>");
                     break;
            }// end of switch(mItem.getSelectionType(_iSelStart, _iSelEnd)) {
        }// end of for(nIndex = 0; nIndex < arr.length; nIndex++) {


        // return null if nothing is selected
        if (removeCount == 0) {
            return(null); // nothing to do here but return NULL
        }

        // return the sole member if applicable
        if ((removeCount == 1) && (leftText != null)) {
            return(leftText); // there is only one member so just return that
        }

        // construct the selected ml out of the rest
        StringBuffer sBuff = new StringBuffer();
        sBuff.append("<mfrac> ");
        for(nIndex = 0; nIndex < removeRet.size(); nIndex++) {
            sBuff.append(removeRet.elementAt(nIndex));
            sBuff.append(" ");
        }// end if for(int = 0

        sBuff.append("</mfrac>");
        return(sBuff.toString());
    }// end of getSelectedText()


    /**
    * Sets the amount of blank vertical space overriding line height
    * for empty expressions.
    * @param dSpace space to set.
    */
    public void setOverrideBlankLineHeight(double dSpace) {
    }// end of setOverrideBlankLineHeight()


    /**
    * Overrides the Leading for the Expression
    */
    public void setOverrideLeading(double dLeading) {
    }// end of setOverrideLeading
}
