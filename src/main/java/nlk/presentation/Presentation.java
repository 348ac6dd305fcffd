package nlk.presentation;

/** A map's presentation: its slides, in order. */
public class Presentation extends StorableList {

    private static final long serialVersionUID = 1L;
}
