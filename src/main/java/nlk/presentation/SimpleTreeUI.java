/*
 * Extends Swing's BasicTreeUI and overrides both leg-painting hooks with empty bodies, so rows
 * keep their indentation but no connecting lines are drawn.
 */
package nlk.presentation;

import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.tree.TreePath;

/** A tree look without the lines that join the rows. */
public class SimpleTreeUI extends BasicTreeUI {

    /**
     * Called for each row's horizontal stub; the empty body paints nothing.
     */
    protected void paintHorizontalPartOfLeg(Graphics g, Rectangle clipBounds, Insets insets, Rectangle bounds,
                                            TreePath path, int row, boolean isExpanded, boolean hasBeenExpanded, boolean isLeaf) {
    }

    protected void paintVerticalPartOfLeg(Graphics g, Rectangle clipBounds, Insets insets, TreePath path) {
    }
}
