/*
 * Supplies modules that note every lifecycle call in one static log as SimpleName.call, so tests
 * can check call order; the subclasses differ only in name or in one step, and core builds a
 * CoreImp with TestWnd registered and registration finalized.
 */
package core.base;

import core.event.CoreInitCompletedEvt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Modules and a window type for the framework tests; each module logs what the Core asks. */
public class TestMods {

  /**
   * Shared by every module and test; synchronized so notes from any thread land in one list.
   */
  static final List<String> log = Collections.synchronizedList(new ArrayList<String>());

  public static class Mod implements Module {
    Core _core;

    void note(String what) {
      // The prefix is the simple class name, so ModA logs ModA.initialize.
      log.add(getName() + "." + what);
    }

    /**
     * Keeps the core that addEvtHandlers needs, so initialize must run first.
     */
    public void initialize(Core core) { _core = core; note("initialize"); }
    public void registerDSTypes() { note("registerDSTypes"); }
    public void registerPopupTypes() { note("registerPopupTypes"); }
    public void addMenus() throws Exception { note("addMenus"); }
    public void addEvtHandlers() {
      note("addEvtHandlers");
      // Registers hearInit by name, which is why CoreInitCompletedEvt is logged after
      // initCompleted.
      _core.registerForModuleEvt(this, new CoreInitCompletedEvt(), this, "hearInit", 5);
    }
    public void addDSInstances() { note("addDSInstances"); }
    public void getFromCore() { note("getFromCore"); }
    public void initCompleted() { note("initCompleted"); }
    public void hearInit(CoreInitCompletedEvt evt) { note("CoreInitCompletedEvt"); }
    public String getName() { return getClass().getSimpleName(); }
    public String getVersion() { return "1"; }
    public String getDescription() { return "test module"; }
    public String getAuthorAddress() { return "author@mail.example"; }
    public boolean okToTerminate() { note("okToTerminate"); return true; }
    public void preliminaryCleanup() { note("preliminaryCleanup"); }
    public void finalCleanup() { note("finalCleanup"); }
  }

  public static class ModA extends Mod {
  }

  public static class ModB extends Mod {
  }

  public static class FailingMod extends Mod {
    public void addMenus() throws Exception {
      // Thrown in the addMenus phase, it makes instantiateModules fail.
      throw new Exception("no menus");
    }
  }

  public static class RefusingMod extends Mod {
    public boolean okToTerminate() {
      note("okToTerminate");
      return false;
    }
  }

  public static class TestWnd extends CoreWnd {
    public TestWnd(Core core) {
      super(core);
    }

    public static String getStaticWndType() { return "TestWnd"; }
    public String getContainerType() { return "TestWnd"; }

    /**
     * Registration calls this, so TestWnd already owns the view type panel.
     */
    public static void registerViewTypes(Core core) throws Exception {
      core.registerViewType("TestWnd", "panel");
    }
  }

  /** A Core with TestWnd registered. */
  static CoreImp core() {
    CoreImp core = new CoreImp();
    core.addCoreWndClass(TestWnd.class);
    core.finalizeWndClassRegistration();
    return core;
  }
}
