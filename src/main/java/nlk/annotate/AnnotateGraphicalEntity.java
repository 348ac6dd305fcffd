package nlk.annotate;

import nlk.base.GraphicalEntity;
import nlk.base.ObjectId;

/** The graphical representation of an annotation; its entity is an AnnotateEntity. */
public class AnnotateGraphicalEntity extends GraphicalEntity {

  public AnnotateGraphicalEntity(AnnotateEntity annotation) {
    super(new ObjectId(), 1);
    setEntityRef(annotation);
  }

  private static final long serialVersionUID = 1L;
}
