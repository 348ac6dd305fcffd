package core.base;

/**
 * A part of the application that the Core loads at start-up. The Core calls each start-up phase on
 * every module before it starts the next phase, in the order the methods are listed here, then
 * posts CoreInitCompletedEvt.
 */
public interface Module {

  void initialize(Core core) throws Exception;

  void registerDSTypes() throws Exception;

  void registerPopupTypes() throws Exception;

  void addMenus() throws Exception;

  void addEvtHandlers() throws Exception;

  void addDSInstances() throws Exception;

  void getFromCore() throws Exception;

  void initCompleted();

  String getName();

  String getVersion();

  String getDescription();

  String getAuthorAddress();

  boolean okToTerminate();

  void preliminaryCleanup() throws Exception;

  void finalCleanup();
}
