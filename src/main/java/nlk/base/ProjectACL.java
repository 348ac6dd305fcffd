package nlk.base;

import java.util.Hashtable;

/**
 * A folder's access list in its older form: each entry (an account String or a Principal) to its
 * Vector of permissions, with no passwords, inheritance or defaults. The passwords of new
 * accounts travel beside it.
 */
public class ProjectACL extends Hashtable {

  private static final long serialVersionUID = 1L;
}
