package nlk.base;

import java.util.Vector;

/**
 * A link to a resource: where it is (server, folder, id, URL), its name and description, and the
 * name and type the resource had when it was linked. The table holds the entity it focuses on
 * (_positionalClue).
 */
public class ResourceLink extends Entity {

  private final ResourceReference _ref;
  private final String _name;
  private final String _description;
  private final String _cachedName;
  private final MIMEType _cachedMIMEType;
  private String _url = null;
  ResourceGroup _groupRef = null;

  public ResourceLink(ResourceReference ref, String name, String description, String cachedName,
                      MIMEType cachedMIMEType, Vector folderPath) {
    _ref = ref;
    _name = name;
    _description = description;
    _cachedName = cachedName;
    _cachedMIMEType = cachedMIMEType;
  }

  public ResourceReference getResourceReferenceRef() {
    return _ref;
  }

  public String getResourceName() {
    return _name;
  }

  public String getResourceDescription() {
    return _description;
  }

  public String getCachedResourceName() {
    return _cachedName;
  }

  public MIMEType getCachedResourceMIMEType() {
    return _cachedMIMEType;
  }

  public String getURLString() {
    return _url;
  }

  public void setURLString(String url) {
    _url = url;
  }

  public Vector getDefaultKeys() {
    Vector v = super.getDefaultKeys();
    v.add("_positionalClue");
    return v;
  }

  private static final long serialVersionUID = 1L;
}
