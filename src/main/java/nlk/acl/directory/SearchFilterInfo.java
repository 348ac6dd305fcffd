package nlk.acl.directory;

import java.util.Hashtable;

/**
 * The keys a directory's principal search takes. Each key maps to "string" for free text, or to
 * a Vector of the values it may take.
 */
public class SearchFilterInfo extends Hashtable {

  private static final long serialVersionUID = 1L;
}
