package nlk.util;

import javax.swing.ImageIcon;

/** One choice of an IconPickerButton: its icon, the value it stands for, a text and a tip. */
public class IconButtonInfo {

  public ImageIcon buttonIcon = null;
  public Integer value = null;
  public String text = null;
  public String toolTip = null;
}
