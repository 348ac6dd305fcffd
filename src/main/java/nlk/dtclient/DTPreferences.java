package nlk.dtclient;

import java.io.Serializable;

/** The discussion thread preferences, kept in the settings under SETTINGS_KEY. */
public class DTPreferences implements Serializable {

  public static final String SETTINGS_KEY = "nlk.dtclient.preferences";

  private final int _updateTime;

  public DTPreferences(int updateTime) {
    _updateTime = updateTime;
  }

  /** How often, in minutes, an open thread is read again; 0 for never. */
  public int getUpdateTime() {
    return _updateTime;
  }

  private static final long serialVersionUID = 1L;
}
