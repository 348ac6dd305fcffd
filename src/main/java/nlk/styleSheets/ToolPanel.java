/*
 * Wraps a panel of tools in a BorderLayout panel whose etched border shows the title at the top
 * left in small, plain Dialog type.
 */
package nlk.styleSheets;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/** A group of tools under a title. */
public class ToolPanel extends JPanel {

  public ToolPanel(String title, JPanel tools) {
    super(new BorderLayout());
    setBorder(BorderFactory.createTitledBorder(new EtchedBorder(), title, TitledBorder.LEFT,
        TitledBorder.TOP, new Font("Dialog", Font.PLAIN, 10)));
    // Added without a constraint, so the tools fill the BorderLayout center inside the border.
    add(tools);
  }

  private static final long serialVersionUID = 1L;
}
