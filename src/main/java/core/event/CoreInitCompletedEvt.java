package core.event;

/** Posted to every module once all modules have gone through every start-up phase. */
public class CoreInitCompletedEvt extends ModuleEvt {

  public CoreInitCompletedEvt() {
  }
}
