package nlk.util;

import java.util.Collection;
import java.util.Vector;

/** The ResourceInfo keys a folder listing keeps; the others are left out. */
public class InclusionKeys extends Vector {

  public InclusionKeys(Collection keys) {
    super(keys);
  }

  private static final long serialVersionUID = 1L;
}
