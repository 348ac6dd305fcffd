package nlk.base;

import java.io.Serializable;

/** A stored pointer to another resource, kept as a resource of its own. */
public class AliasResource implements Serializable {

  private final ResourceReference _targetRef;

  public AliasResource(ResourceReference targetRef) {
    _targetRef = targetRef;
  }

  public ResourceReference getTargetRef() {
    return _targetRef;
  }

  private static final long serialVersionUID = 1L;
}
