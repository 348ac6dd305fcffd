package nlk.exception.resio;

/** A resource address names no resource (code 37). */
public class ResourceIdNotFoundXcp extends ResioXcp {

  public ResourceIdNotFoundXcp() {
    super(37, "resource id not found");
  }

  private static final long serialVersionUID = 1L;
}
