package nlk.util;

import java.util.Collection;
import java.util.Vector;

/** The ResourceInfo keys a folder listing leaves out. */
public class ExclusionKeys extends Vector {

  public ExclusionKeys(Collection keys) {
    super(keys);
  }

  private static final long serialVersionUID = 1L;
}
