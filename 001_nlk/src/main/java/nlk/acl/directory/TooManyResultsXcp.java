package nlk.acl.directory;

import java.util.Vector;

/**
 * A principal search found as many entries as the directory may return, so more may match. The
 * principals found so far travel with it.
 */
public class TooManyResultsXcp extends DirectoryXcp {

  public Vector _partialResults;

  public TooManyResultsXcp(Vector partialResults) {
    super("too many results: " + partialResults.size());
    _partialResults = partialResults;
  }

  private static final long serialVersionUID = 1L;
}
