/*
 * Holds the clicked entity and its SimpleCMapComp as two settable properties, both null until set;
 * nothing here checks or links them.
 */
package nlk.util;

import nlk.base.GraphicalEntity;

/** A click on an entity of a SimpleCMapComp. */
public class SimpleCMapEvent {

  private GraphicalEntity _ge = null;
  private SimpleCMapComp _scmc = null;

  public GraphicalEntity getGraphicalEntity() {
    return _ge;
  }

  public void setGraphicalEntity(GraphicalEntity ge) {
    _ge = ge;
  }

  public SimpleCMapComp getSimpleCMapComp() {
    return _scmc;
  }

  public void setSimpleCMapComp(SimpleCMapComp scmc) {
    _scmc = scmc;
  }
}
