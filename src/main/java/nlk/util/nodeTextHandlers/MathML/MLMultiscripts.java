package nlk.util.nodeTextHandlers.MathML;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A base with at most one prescript pair and one postscript pair, held in five slots: 0 upper
 * left, 1 lower left, 2 base, 3 upper right, 4 lower right, as layoutItem places them. Missing
 * scripts are MLNone fillers.
 */
public class MLMultiscripts extends AbstractMLNItemContainer {

    /**
     * Vertical overlap between a script and the edge of the base it sits against.
     */
    protected final static double SCRIPT_OVERLAP = 3.0;
    /**
     * Horizontal gap between the base and a script column.
     */
    protected final static double SCRIPT_SPACING_X = 2.0;

    {
        // Five slots, and parse fills all of them.
        setSize(5);
    }

    /**
    * Gets the starting mathml tag.  Ex: &lt;mmultiscripts&lt;
    */
    public String getMLTag() {
        return("mmultiscripts");
    }


    /**
    * Parses an item in the MathML and returns it.
    */
    public AbstractMLItem parse(String mlStart,
                                    StringTokenizer st,
                                    AbstractMLItem parent) {

        // the new multiscripts item
        MLMultiscripts myThis = new MLMultiscripts();

        // get the list of MLTags, either 3 or 6 members
        Vector vMLItems = MathMLUtils.parseMLItemList("/mmultiscripts>", st, myThis);
        // Accepts only base plus two postscripts, or that plus <mprescripts/> and two prescripts.
        // Longer script lists are rejected.
        if ((vMLItems == null) || ((vMLItems.size() != 3) && (vMLItems.size() != 6))) {
            System.out.println("PARSE ERROR : ML Multiscripts : invalid number of MItems - " + (vMLItems == null ? "null" : "" + vMLItems.size()));
            return(null);
        }

        // add none vectors
        if(vMLItems.size() == 3) {
            // put in a MNOne at the end twice
            MLNone mNone = new MLNone();
            // The three-child form gets two MLNone fillers for the missing prescripts, so both
            // forms go through the same reordering below.
            mNone.initialize(null, myThis);
            vMLItems.add(mNone);
            MLNone mNone2 = new MLNone();
            mNone2.initialize(null, myThis);
            vMLItems.add(mNone2);
        } else {
            // ensure that the 3 position is prescript
            if (!(vMLItems.elementAt(3) instanceof MLPrescripts)) {
                // The fourth child must be the mprescripts marker, which is dropped once checked.
                return(null);
            }// end of if(!(vMLItems.elementAt(3) instanceof MLPrescripts)) {
            // remove prescript MLItem
            vMLItems.removeElementAt(3);
        }

        // move the last prescript to the front
        Object obj = vMLItems.elementAt(4);
        // Reorders [base, post1, post2, pre1, pre2] into [pre2, pre1, base, post2, post1], the
        // slot order used everywhere else. Every slot except the base is marked to draw as a
        // script, fillers included.
        vMLItems.removeElementAt(4);
        vMLItems.insertElementAt(obj, 0);
        ((AbstractMLItem) obj).setDrawAsScript(true);

        // move the first prescript to position 1
        obj = vMLItems.elementAt(4);
        vMLItems.removeElementAt(4);
        vMLItems.insertElementAt(obj, 1);
        ((AbstractMLItem) obj).setDrawAsScript(true);


        // move the second postscript to position 3
        obj = vMLItems.elementAt(4);
        vMLItems.removeElementAt(4);
        vMLItems.insertElementAt(obj, 3);
        ((AbstractMLItem) obj).setDrawAsScript(true);

        // the first postscript ends up last
        obj = vMLItems.elementAt(4);
        ((AbstractMLItem) obj).setDrawAsScript(true);

        // If initialize fails, parse yields null.
        if (!myThis.initialize(vMLItems, parent)) {
            return(null);
        }

        return(myThis);
    }// end of parse()


    /**
    * Lyout out the subitems
    */
    public void layoutItem(Vector vSelInfo) {

        // lays out the subitems and sets all the relative positionings
        super.layoutItem(vSelInfo);


        // the math chunk goes in the center
        // the scripts go around it
        _bounds.x = 0;
        // The left column width comes from slots 0 and 1 and the right column from slots 3 and 4,
        // each plus SCRIPT_SPACING_X. The top row height comes from slots 0 and 3 and the bottom
        // row from slots 1 and 4. MLNone slots count as 0.
        _bounds.y = 0;

        // used to get the horizontal size
        double maxSuperScriptPadding = 0;
        double maxSuperScriptRightPadding = 0;
        double maxSubscriptPadding = 0;
        double maxSubscriptRightPadding = 0;
        AbstractMLItem mItem = (AbstractMLItem) (_vMLItems.elementAt(2)); // stores the base
        AbstractMLItem mSuperscrip = (AbstractMLItem) (_vMLItems.elementAt(4));
        AbstractMLItem mSubscript = (AbstractMLItem) (_vMLItems.elementAt(3));

        // the left scripts
        AbstractMLItem mPresuperScrip = (AbstractMLItem) (_vMLItems.elementAt(1));
        AbstractMLItem mPresubScript = (AbstractMLItem) (_vMLItems.elementAt(0));

        // do the horizontal
        maxSuperScriptPadding = mPresubScript instanceof MLNone ? 0 : mPresubScript.getBounds2D().width + SCRIPT_SPACING_X;
        maxSubscriptPadding = mPresubScript instanceof MLNone ? 0 : mPresubScript.getBounds2D().height;
        if((!(mPresuperScrip instanceof MLNone) && (maxSuperScriptPadding < mPresuperScrip.getBounds2D().width))) {
            maxSuperScriptPadding = mPresuperScrip.getBounds2D().width + SCRIPT_SPACING_X;
        }
        maxSubscriptRightPadding = mPresuperScrip instanceof MLNone ? 0 : mPresuperScrip.getBounds2D().height;
        if((!(mSubscript instanceof MLNone) && (maxSubscriptPadding < mSubscript.getBounds2D().height))) {
            maxSubscriptPadding = mSubscript.getBounds2D().height;
        }

        // post
        maxSuperScriptRightPadding = mSubscript instanceof MLNone ? 0 : mSubscript.getBounds2D().width + SCRIPT_SPACING_X;
        if((!(mSuperscrip instanceof MLNone) && (maxSuperScriptRightPadding < mSuperscrip.getBounds2D().width + SCRIPT_SPACING_X))) {
            maxSuperScriptRightPadding = mSuperscrip.getBounds2D().width + SCRIPT_SPACING_X;
        }
        if((!(mSuperscrip instanceof MLNone) && (maxSubscriptRightPadding < mSuperscrip.getBounds2D().height))) {
            maxSubscriptRightPadding = mSuperscrip.getBounds2D().height;
        }

        // if there is a prescript member,then we need an additional 2 pad
        boolean hasPrescript = false;
        boolean hasPostscript = false;
        if((mPresubScript instanceof MLNone) &&
           (mPresuperScrip instanceof MLNone)) {
           hasPrescript = false; //  ther are no prescripts
        } else {
           hasPrescript = true;
        }// end of if else((mPresubScript instanceof MLNone) &&
          //(mPresuperScrip instanceof MLNone)) {

        // if there is a postscript member,then we need an additional 2 pad
        if((mSubscript instanceof MLNone) &&
           (mSuperscrip instanceof MLNone)) {
           hasPostscript = false; // there are no postscripts
        } else {
           hasPostscript = true;
        }// end of if else((mSubscript instanceof MLNone) &&
         // (mSuperscrip instanceof MLNone)) {


        // compute in the left and right positions,
        _ptLocations[2].x = maxSuperScriptPadding + (hasPrescript ? SCRIPT_SPACING_X : 0);
        // Base x is the left column plus another SCRIPT_SPACING_X when any prescript exists. Base
        // y is the top row height less SCRIPT_OVERLAP, or 0 when there are no upper scripts.
        _ptLocations[2].y = maxSubscriptPadding > 0 ? maxSubscriptPadding - SCRIPT_OVERLAP : 0;

        // set the total bounds
        _bounds.width = _ptLocations[2].x + mItem.getBounds2D().width + maxSuperScriptRightPadding;
        // Example: slot 0 is 6x8, the base is 20x15 with baseline 12, slot 4 is 5x7 and the rest
        // are MLNone. The base sits at (10, 5), width is 10+20+7 = 37, height is 5+15+4 = 24,
        // baseline 17 and decent 7. Slot 0 lands at (4, 0) and slot 4 at (32, 17).
        _bounds.height = _ptLocations[2].y + mItem.getBounds2D().height + (maxSubscriptRightPadding > 0 ? maxSubscriptRightPadding - SCRIPT_OVERLAP : 0);

        // do the lower left script
        if (mPresuperScrip != null) {
            // Left scripts end at the base x. Lower scripts start SCRIPT_OVERLAP above the base
            // bottom, and upper scripts end SCRIPT_OVERLAP below the base top.
            _ptLocations[1].x = _ptLocations[2].x - mPresuperScrip.getBounds2D().width;
            _ptLocations[1].y = _ptLocations[2].y + mItem.getBounds2D().height - SCRIPT_OVERLAP;
        }

        if (mPresubScript != null) {
            // do the upper left script
            _ptLocations[0].x = _ptLocations[2].x - mPresubScript.getBounds2D().width;
            _ptLocations[0].y = _ptLocations[2].y - mPresubScript.getBounds2D().height + SCRIPT_OVERLAP;
        }

        // do the lower right script
        if (mSuperscrip != null) {
            // Right scripts start SCRIPT_SPACING_X after the base.
            _ptLocations[4].x = _ptLocations[2].x + mItem.getBounds2D().width + (hasPostscript ? SCRIPT_SPACING_X : 0);
            _ptLocations[4].y = _ptLocations[2].y + mItem.getBounds2D().height - SCRIPT_OVERLAP;
        }

        // do the upper right script
        if (mSubscript != null) {
            _ptLocations[3].x = _ptLocations[2].x + mItem.getBounds2D().width + (hasPostscript ? SCRIPT_SPACING_X : 0);
            _ptLocations[3].y = _ptLocations[2].y - mSubscript.getBounds2D().height + SCRIPT_OVERLAP;
        }

        // set the baseline and decent
        _baseline = _ptLocations[2].y + mItem.getBaseline();
        _decent = _bounds.height - _baseline;
    }// end of layoutItem()


    /**
    * Gets The Mathml for this item stored in a String.
    */
    public String getText() {
        StringBuffer sBuff = new StringBuffer();
        sBuff.append("<mmultiscripts> "); // the tag

        // Writes the slots back in source order: base, 4 and 3, then 1 and 0 after <mprescripts/>.
        // This undoes the parse reordering, so the text parses back into the same slots. The
        // prescript section is left out only when both prescript slots are MLNone.
        sBuff.append(((AbstractMLItem) _vMLItems.elementAt(2)).getText()); // the base
        sBuff.append(" ");
        sBuff.append(((AbstractMLItem) (_vMLItems.elementAt(4))).getText());
        sBuff.append(" ");
        sBuff.append(((AbstractMLItem) (_vMLItems.elementAt(3))).getText());

        // check if we have an mprescrips - it is there if any prescrip exists
        if (!((AbstractMLItem) _vMLItems.elementAt(1) instanceof MLNone) || !((AbstractMLItem) _vMLItems.elementAt(0) instanceof MLNone)) {
            // we also have to have a prescripts tag
            sBuff.append(" <mprescripts/> ");
            sBuff.append(((AbstractMLItem) (_vMLItems.elementAt(1))).getText());
            sBuff.append(" ");
            sBuff.append(((AbstractMLItem) (_vMLItems.elementAt(0))).getText());
        }
        sBuff.append(" </mmultiscripts>");
        return(sBuff.toString());
    }// end of getText()


    /**
    * Removes the region between the cursors.
    * returns the ML string that is left behind as a xml file string
    */
    public String remove(int iStart, int iEnd) {
        AbstractMLItem mItem;
        // Works on a copy because entirely selected slots are replaced in _vMLItems during the
        // loop.
        Object arr[] = ((Vector) _vMLItems.clone()).toArray();
        String ret = null;
        String leftText = null;
        int nIndex = 0;
        int removeCount = 0;
        int textCount = 0;
        Vector removeRet = new Vector(arr.length);
        // The rebuilt text keeps <mprescripts/> only if a prescript slot held something other than
        // MLNone before removal.
        boolean bHasPrescripts = true;
        if((arr[0] instanceof MLNone) &&
           (arr[1] instanceof MLNone)) {
           bHasPrescripts = false; // there are no prescripts
        };
        // remove all possible items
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
                     ret = mItem.getText();
                     // An entirely selected MLNone filler is neither replaced nor counted, though
                     // its text is still recorded for its slot. Other slots become empty text, so
                     // a removed prescript is no longer MLNone and getText will then write the
                     // prescript section.
                     if (!(mItem instanceof MLNone)) {
                        _vMLItems.removeElementAt(nIndex);
                        _vMLItems.insertElementAt(createMText(), nIndex);
                        removeCount++;
                        leftText = ret;
                     }
                     removeRet.add(ret);
                     break;
                default:
                     // placeholder for the unselected part
                     removeRet.add("<mtext> </mtext>");
                     break;
            }// end of switch(mItem.getSelectionType(iStart, iEnd)) {
        }// end of for(nIndex = 0; nIndex < arr.length; nIndex++) {

        // return null if there was un update
        if (removeCount == 0) {
            return(null); // nothing to do here but return NULL
        }

        // return the sole member if applicable
        if ((removeCount == 1) && (leftText != null)) {
            // With one touched slot, its text is returned on its own. Otherwise removeRet holds
            // one entry per slot, indexed like the slots, and it is written in getText order with
            // untouched slots as blank mtext.
            return(leftText); // there is only one member so just return that
        }

        // construct the removed ml out of the rest
        StringBuffer sBuff = new StringBuffer();
        sBuff.append("<mmultiscripts> ");
        sBuff.append(removeRet.elementAt(2));
        sBuff.append(" ");
        sBuff.append(removeRet.elementAt(4));
        sBuff.append(" ");
        sBuff.append(removeRet.elementAt(3));
        sBuff.append(" ");
        if (bHasPrescripts) {
            sBuff.append("<mprescripts/> ");
            sBuff.append(removeRet.elementAt(1));
            sBuff.append(" ");
            sBuff.append(removeRet.elementAt(0));
            sBuff.append(" ");
        }
        sBuff.append("</mmultiscripts>");
        return(sBuff.toString());
    }// end of remove()


   /**
    * Gets the selection part of the ML in a  MathML string.
    */
    public String getSelectedText() {
        AbstractMLItem mItem;
        Object arr[] = _vMLItems.toArray();
        String ret = null;
        String leftText = null;
        int nIndex = 0;
        int removeCount = 0;
        int textCount = 0;
        Vector removeRet = new Vector(arr.length);
        boolean bHasPrescripts = true;
        if((arr[1] instanceof MLNone) &&
           (arr[0] instanceof MLNone)) {
           bHasPrescripts = false; // there are no prescripts
        };


        // collect all selected items
        for(nIndex = 0; nIndex < arr.length; nIndex++) {

            // decide if we just let it pick out the selection
            mItem = (AbstractMLItem) (arr[nIndex]);

            // see what the type of selection is
            // if there are any other types, we just let it through
            switch(mItem.getSelectionType(_iSelStart, _iSelEnd)) {
                // Same rules as remove, but it uses the current selection and replaces no slot.
                case 1: // partially selected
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
                     if (!(mItem instanceof MLNone)) {
                        leftText = ret;
                        removeCount++;
                     }
                     removeRet.add(ret);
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
        sBuff.append("<mmultiscripts> ");
        sBuff.append(removeRet.elementAt(2));
        sBuff.append(" ");
        sBuff.append(removeRet.elementAt(4));
        sBuff.append(" ");
        sBuff.append(removeRet.elementAt(3));
        sBuff.append(" ");
        if (bHasPrescripts) {
            sBuff.append("<mprescripts/> ");
            sBuff.append(removeRet.elementAt(1));
            sBuff.append(" ");
            sBuff.append(removeRet.elementAt(0));
            sBuff.append(" ");
        }
        sBuff.append("</mmultiscripts>");
        return(sBuff.toString());
    }// end of getSelectedText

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
}
