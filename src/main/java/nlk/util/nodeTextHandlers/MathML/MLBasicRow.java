package nlk.util.nodeTextHandlers.MathML;

import java.awt.geom.Point2D;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Stores basic methods for maintaining a row of MathML nodes.
 */
public class MLBasicRow extends AbstractMLNItemContainer {

    /**
    * Extra attributes written into the start tag, or null if there are none.
    */
    protected String _mlArgs = null;

    /**
    * Layout info for each line of the row.
    */
    protected Vector _vLines = new Vector(2);


    /**
    * Gets the starting mathml tag.  Ex: &lt;mrow&lt;
    */
    public String getMLTag() {
        return("mrow");
    }// end of getMLTag()

    /**
    * One row of Layout info.
    */
    public class MLRowLineInfo {

        /**
        * Location of the line.
        */
        Point2D.Double _ptLoc = new Point2D.Double();

        /**
        * total width of the items on the line
        */
        double _dWidth = 0.0;


        /**
        * largest baseline of the items on the line
        */
        double _dMaxBaseline = 0.0;

        /**
        * largest decent of the items on the line
        */
        double _dMaxDecent = 0.0;

        /**
        * Vectors of MLItems
        */
        Vector _vMLItems = new Vector(3);
    }// end of MLRowLineInfo()

    /**
    * Parses an item in the MathML and returns it.
    * This method is not supported.
    */
    public AbstractMLItem parse(String mlStart, StringTokenizer st, AbstractMLItem parent) {
        // Always returns null; a row is never built from MathML through this method.
        return(null);
    }// end of parse()


    /**
    * Lyout the MLRow out iteratively.  Used when there are new lines involved.
    */
    public void layoutItem(Vector vSelInfo) {
        // add the items together
        MLRowLineInfo lineInfo;


        // Lays out the children in order, starting a new line at each newline space. While
        // looping, _bounds.height is the top y of the current line, so it is cleared first along
        // with the width. Assumes _ptLocations has one entry per child in _vMLItems.
        Object arr[] = _vMLItems.toArray();
        AbstractMLItem mItem;
        double curYPadding = 0.0;
        double curBaseline = 0.0;
        int lastIndex = 0;
        int nIndex = 0;
        boolean hasNewLine = false;
        _vLines.clear();
        _bounds.height = 0.0;
        _bounds.width = 0.0;
        lineInfo = new MLRowLineInfo();

        for(nIndex = 0; nIndex < arr.length; nIndex++) {
            mItem = (AbstractMLItem) (arr[nIndex]);
            // Each child is laid out before its bounds, baseline and decent are read below.
            mItem.layoutItem(vSelInfo);

            // check if it is a new line or not
            lineInfo._vMLItems.add(mItem); // add it to the vectors of things on this line

            // store the location info
            _ptLocations[nIndex].x = lineInfo._dWidth;
            _ptLocations[nIndex].y = _bounds.height; // adjusted once the line's baseline is known

            // The newline space stays in the line it ends, so every child belongs to exactly one
            // line, in order. recomputeAlignment relies on that to walk _ptLocations with one
            // cursor. The space's own size is not added to the line.
            if ((mItem instanceof MLSpace) && ((MLSpace) mItem).isNewLine()) {

                // set that we hit a new line
                hasNewLine = true;

                // add the line
                _vLines.add(lineInfo);

                // set the correct y
                for(int nIndex2 = lastIndex; nIndex2 < nIndex; nIndex2++) {
                    // Moves each item down so its baseline lines up with the line's largest
                    // baseline. Example: max baseline 12 and item baseline 8 move the item down 4.
                    _ptLocations[nIndex2].y += (lineInfo._dMaxBaseline - ((AbstractMLItem) arr[nIndex2]).getBaseline());
                }// end of for(int nIndex2 = lastIndex; nIndex2 < nIndex; nIndex2++) {

                // add it to the height
                _bounds.height = _bounds.height + lineInfo._dMaxBaseline + lineInfo._dMaxDecent;

                if (_bounds.width < lineInfo._dWidth) {
                    _bounds.width = lineInfo._dWidth;
                }// end of if(_bounds.width < lineInfo._dWidth) {

                // reset
                lineInfo = new MLRowLineInfo();
                // The next line starts after the newline item.
                lastIndex = nIndex + 1;
            } else {
                // add the max baseline to the height
                if (lineInfo._dMaxBaseline < mItem.getBaseline()) {
                    lineInfo._dMaxBaseline = mItem.getBaseline();
                }// end of if(lineInfo._dMaxBaseline < mItem.getBaseline()) {

                // add the max decent to the height
                if (lineInfo._dMaxDecent < mItem.getDecent()) {
                    lineInfo._dMaxDecent = mItem.getDecent();
                }// end of if(lineInfo._dMaxDecent < mItem.getDecent()) {
                // Each item adds its width plus a 2.0 gap, so a line with widths 10 and 20
                // measures 34.
                lineInfo._dWidth += mItem.getBounds2D().width + 2.0;
            }
        }// end of for(nIndex = 0; nIndex < arr.length; nIndex++) {

        // reset princial decent and baseline
        _decent = 0.0;
        _baseline = 0.0;

        // add the last line if there atre any members
        if (!lineInfo._vMLItems.isEmpty()) {
            // add the line
            _vLines.add(lineInfo);
            // set the correct y
            for(int nIndex2 = lastIndex; nIndex2 < nIndex; nIndex2++) {
                _ptLocations[nIndex2].y += (lineInfo._dMaxBaseline - ((AbstractMLItem) arr[nIndex2]).getBaseline());
            }// end of for(int nIndex2 = lastIndex; nIndex2 < nIndex; nIndex2++) {
            // add it to the height
            _bounds.height = _bounds.height + lineInfo._dMaxBaseline + lineInfo._dMaxDecent;
            if (_bounds.width < lineInfo._dWidth) {
                _bounds.width = lineInfo._dWidth;
            }// end of if(_bounds.width < lineInfo._dWidth) {
            // Takes one trailing 2.0 gap off the widest line, so the 34 above becomes 32. When the
            // row ends with a newline, the last line is empty and this step does not run.
            _bounds.width = _bounds.width - 2.0;
        }// end of if(!lineInfo._vMLItems.isEmpty()) {



        // A multi-line row puts its baseline 8.0 below the vertical middle: height 40 gives
        // baseline 28 and decent 12. A single line uses its largest baseline, so the decent equals
        // its largest decent. An empty row ends with height, baseline and decent all 0.
        if (hasNewLine) {
            // put the baseline a little below the middle
            _baseline = _bounds.height / 2.0 + 8.0;
        } else {
            // set the baseline of the simple one line
            _baseline = lineInfo._dMaxBaseline;
        }

        // set the decent
        _decent = (_bounds.height) - _baseline;
    }// end of layoutItem()


    /**
    * Recomputes the alignment of the Mathml,
    * objects can be moved dramatically after a resize.
    */
    public void recomputeAlignment() {

        // initialize
        MLRowLineInfo lineInfo;
        // Recomputes only x positions and keeps the y values from layoutItem. Must run after
        // layoutItem, which fills _vLines and _bounds.width. curCursor indexes _ptLocations across
        // all lines in child order.
        Object arr[] = _vLines.toArray();
        AbstractMLItem mItem;
        int nIndex = 0;
        double curXPos = 0.0;
        int curCursor = 0;



        for(int nIndex2 = 0; nIndex2 < arr.length; nIndex2++) {

            // init line pointer
            lineInfo = (MLRowLineInfo) (arr[nIndex2]);

            // initialize
            Object arr2[] = lineInfo._vMLItems.toArray();

            // init scanning values
            curXPos = 0.0;
            // Example: row width 50 and line width 32, trailing 2.0 gap included, give a start x
            // of 10 when centred and 20 when right-aligned.
            switch(_iHorAlign) {
                case 1: // center
                     curXPos = (_bounds.width - (lineInfo._dWidth - 2.0)) / 2.0; // pad the left side
                     break;
                case 3: // right
                     curXPos = _bounds.width - (lineInfo._dWidth - 2.0); // pad left on the width
                     break;
                default:
                     break;
            }// end of switch(_iHorAlign) {

            // getting the x value for everything on that line
            for(nIndex = 0; nIndex < arr2.length; nIndex++) {
                // set correct x
                _ptLocations[curCursor++].x = curXPos;

                // pad the horizontal
                mItem = (AbstractMLItem) (arr2[nIndex]);
                // Same 2.0 gap as layoutItem, so flush-left positions match the ones layoutItem
                // set.
                curXPos += mItem.getBounds2D().width + 2.0;
            }// end of for(nIndex = 0; nIndex < arr2.length; nIndex++) {
        }// end of for(int nIndex2 = 0; nIndex2 < arr.length; nIndex2++) {
    }// end of reecomputeAlignment() {


    /**
    * Sets the amount of blank vertical space overriding line height
    * for empty expressions.
    * @param dSpace space to set.
    */
    public void setOverrideBlankLineHeight(double dSpace) {
    }// end of setOverrideBlankLineHeight


    /**
    * Overrides the Leading for the Expression
    */
    public void setOverrideLeading(double dLeading) {
    }// end of setOverrideLeading


    /**
    * Gets The Mathml for this item stored in a String.
    */
    public String getText() {

        AbstractMLItem mItem;
        StringBuffer sBuff = new StringBuffer();
        sBuff.append("<"); // the start
        sBuff.append(getMLTag()); // the tag

        // _mlArgs is written verbatim after a single space.
        if (_mlArgs != null) {
            sBuff.append(" ");
            sBuff.append(_mlArgs);
        }
        sBuff.append("> ");

        Object arr[] = _vMLItems.toArray();
        for(int nIndex = 0; nIndex < arr.length; nIndex++) {
            mItem = (AbstractMLItem) (arr[nIndex]);
            sBuff.append(mItem.getText());
            sBuff.append(" ");
        }


        // An empty row still gets one blank mtext child, so the element is never empty.
        if (arr.length == 0) {
            sBuff.append("<mtext> </mtext> ");
        }

        sBuff.append("</"); // the start
        sBuff.append(getMLTag()); // the tag
        sBuff.append(">");
        return(sBuff.toString());
    }// end of getText()
}// end Of MLBasicRow
