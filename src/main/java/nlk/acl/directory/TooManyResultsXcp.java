package nlk.acl.directory;

import java.util.Vector;

/**
 * A principal search found more entries than the directory may return. As many principals as it
 * may return travel with it.
 */
public class TooManyResultsXcp extends DirectoryXcp {

  public Vector _partialResults;

  public TooManyResultsXcp(Vector partialResults) {
    super("too many results: " + partialResults.size());
    _partialResults = partialResults;
  }

  private static final long serialVersionUID = 1L;
}
