package nlk.annotate;

import nlk.base.Entity;

/** An annotation: a note put on a map. */
public class AnnotateEntity extends Entity {

  private String _text;

  public AnnotateEntity(String text) {
    _text = text;
  }

  public String getAnnotationText() {
    return _text;
  }

  private static final long serialVersionUID = 1L;
}
