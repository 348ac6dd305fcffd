package nlk.acl.directory;

import java.util.Hashtable;

/**
 * What a principal search looks for: one value under each key of the directory's
 * SearchFilterInfo, e.g. "userType" = "individual" and "userId" = "ann*".
 */
public class SearchFilter extends Hashtable {

  private static final long serialVersionUID = 1L;
}
