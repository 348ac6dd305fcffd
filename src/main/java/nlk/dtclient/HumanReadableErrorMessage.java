package nlk.dtclient;

import core.util.I18N;

import nlk.exception.dt.DTXcp;

/** Says in the user's words why a discussion thread operation failed. */
public class HumanReadableErrorMessage {

  private static I18N _i18N = null;

  public static synchronized String getHumanReadableMessage(DTXcp xcp) {
    if (_i18N == null) _i18N = new I18N("nlk.dtclient.encodings.HumanReadableErrorMessage");
    String key = "error" + xcp.getCode();
    return _i18N.containsKey(key) ? _i18N.getString(key) : _i18N.getString("error", new String[] {xcp.getMessage()});
  }
}
