package nlk.util;

/** Told of the clicks on the entities of a SimpleCMapComp. */
public interface SimpleCMapEventListener {

  void graphicalEntityClicked(SimpleCMapEvent e);
}
