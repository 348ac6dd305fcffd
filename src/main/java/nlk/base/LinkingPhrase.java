package nlk.base;

/** A linking phrase: the words on the lines between two concepts. */
public class LinkingPhrase extends Node {

  public LinkingPhrase(String label) {
    super(label);
  }

  private static final long serialVersionUID = 1L;
}
