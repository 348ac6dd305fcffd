/*
 * Holds a content type as major and minor parts, compared and hashed without regard to case on the
 * joined major/minor form.
 */
package nlk.base;

import java.io.Serializable;

import nlk.exception.InvalidParameterXcp;

/** A type of content such as "x-cmap/x-storable": a major and a minor part. */
public class MIMEType implements Serializable {

  private final String _majorType;
  private final String _minorType;

  public MIMEType(String majorType, String minorType) {
    _majorType = majorType;
    _minorType = minorType;
  }

  public MIMEType(String type) throws InvalidParameterXcp {
    int slash = type == null ? -1 : type.indexOf('/');
    // The slash needs text on both sides: "text/html" passes with the slash at 4, while null,
    // "html", "/html" and "text/" throw.
    if (slash <= 0 || slash == type.length() - 1) {
      throw new InvalidParameterXcp("not a MIME type: " + type);
    }
    _majorType = type.substring(0, slash).trim();
    _minorType = type.substring(slash + 1).trim();
  }

  public String getMajorType() {
    return _majorType;
  }

  public String getMinorType() {
    return _minorType;
  }

  public boolean equals(Object o) {
    // TEXT/HTML equals text/html here, and hashCode lowercases the same string so equal types hash
    // alike.
    return o instanceof MIMEType && toString().equalsIgnoreCase(o.toString());
  }

  public int hashCode() {
    return toString().toLowerCase().hashCode();
  }

  public String toString() {
    return _majorType + "/" + _minorType;
  }

  private static final long serialVersionUID = 1L;
}
