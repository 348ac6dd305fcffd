package nlk.util.nodeTextHandlers;

import java.text.AttributedCharacterIterator;

/**
 * Text attributes of a whole node text that are not character attributes: they lead the style
 * list given to a DrawHandler, which takes them off it.
 */
public class ExtraTextAttributes extends AttributedCharacterIterator.Attribute {

  /** Float: the width at which lines wrap. */
  public static final ExtraTextAttributes MAX_WIDTH = new ExtraTextAttributes("max_width");
  /** Float: the distance from one line's baseline to the next. */
  public static final ExtraTextAttributes FONT_LEADING = new ExtraTextAttributes("font_leading");
  /** Float: the height of an empty line. */
  public static final ExtraTextAttributes PARAGRAPH_BLANKLINE_HEIGHT =
      new ExtraTextAttributes("paragraph_blankline_height");

  protected ExtraTextAttributes(String name) {
    super(name);
  }

  private static final long serialVersionUID = 1L;
}
