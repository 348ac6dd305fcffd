package nlk.base;

/** A concept: a node drawn as a box with its label. */
public class Concept extends Node {

  public Concept(String label) {
    super(label);
  }

  private static final long serialVersionUID = 1L;
}
