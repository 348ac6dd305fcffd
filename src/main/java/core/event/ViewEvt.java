package core.event;

/** Base of the events about views inside windows. */
public class ViewEvt extends CoreEvt {

  public ViewEvt() {
  }
}
