package core.base;

/** A menu item added through the Core: a MenuInfo whose params are MenuItemParams. */
public class MenuItemInfo extends MenuInfo {

  public MenuItemInfo(Module module, String menuItemSpec, MenuItemParams params, int kind) {
    super(module, menuItemSpec, params, kind);
  }

  public String getMenuItemSpec() {
    return getMenuSpec();
  }

  public MenuItemParams getMenuItemParams() {
    return (MenuItemParams) getMenuParams();
  }
}
