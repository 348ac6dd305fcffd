/*
 * Represents the chooser's fixed top-level locations as FolderEntry items. The type code given to
 * the constructor picks the entry's localized name and small icon, and getType lets callers such
 * as SaveDialog branch on the location kind. MY_PLACES is an alias of PLACES_VIEW.
 */
package nlk.util.resourceChoosers;

import core.exception.ImageNotFoundXcp;
import core.util.I18N;
import core.util.ImageLoader;

import javax.swing.Icon;

public class TopEntry implements FolderEntry
{
  /**
   * Type codes. MY_PLACES has the same value as PLACES_VIEW (2), so the two produce identical
   * entries.
   */
  public static final int DESKTOP = 0;
  public static final int MY_CMAPS = 1;
  public static final int PLACES_VIEW = 2;
  public static final int MY_PLACES = PLACES_VIEW;
  public static final int ALL_PLACES = 3;
  public static final int CLOUD_FOLDER = 4;

  /**
   * The first call creates the shared I18N. If an icon can't be loaded, the stack trace is printed
   * and the icon stays null. A code outside 0–4, for example 5, throws NullPointerException.
   */
  public TopEntry(int type)
  {
    if(_i18N == null)
      _i18N = new I18N("nlk.util.resourceChoosers.encodings.TopEntry");

    _type = type;

    switch(type)
    {
      case DESKTOP:
        _name = _i18N.getString("desktop");
        try
        {
          _icon = ImageLoader.getImageAsImageIcon(this, "desktop_small.gif");
        }
        catch(ImageNotFoundXcp ex)
        {
          ex.printStackTrace();
        }
        break;
      case MY_CMAPS:
        _name = _i18N.getString("myCMaps");
        try
        {
          _icon = ImageLoader.getImageAsImageIcon(this, "myview_small.gif");
        }
        catch(ImageNotFoundXcp ex)
        {
          ex.printStackTrace();
        }
        break;
      case PLACES_VIEW:
        _name = _i18N.getString("myPlaces");
        try
        {
          _icon = ImageLoader.getImageAsImageIcon(this, "myPlaces.gif");
        }
        catch(ImageNotFoundXcp ex)
        {
          ex.printStackTrace();
        }
        break;
      case ALL_PLACES:
        _name = _i18N.getString("allPlaces");
        try
        {
          _icon = ImageLoader.getImageAsImageIcon(this, "places_small.gif");
        }
        catch(ImageNotFoundXcp ex)
        {
          ex.printStackTrace();
        }
        break;
      case CLOUD_FOLDER:
        _name = _i18N.getString("cloudFolder");
        try
        {
          _icon = ImageLoader.getImageAsImageIcon(this, "cloudview_small.gif");
        }
        catch(ImageNotFoundXcp ex)
        {
          ex.printStackTrace();
        }
        break;
      default:
        throw new NullPointerException("unknown type");
    }
  }

  public String getName()
  {
    return _name;
  }

  public Icon getIcon()
  {
    return _icon;
  }

  public int getType()
  {
    return _type;
  }

  private Icon _icon;

  private String _name;

  private int _type;

  /**
   * Shared by all instances and created lazily by the first constructor call.
   */
  private static I18N _i18N = null;
}
