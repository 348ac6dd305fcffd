package nlk.event.profile;

import core.base.Module;
import core.event.ModuleEvt;

import nlk.profile.ProfilePanel;

/** Posted by a module to add its page, under a title and at an index, to the preferences. */
public class AddProfilePanelEvt extends ModuleEvt {

  public ProfilePanel _profilePanel = null;
  public String _title = null;
  public int _index = 0;

  public AddProfilePanelEvt() {
  }

  public AddProfilePanelEvt(Module module, ProfilePanel profilePanel, String title, int index) {
    super(module);
    _profilePanel = profilePanel;
    _title = title;
    _index = index;
  }
}
