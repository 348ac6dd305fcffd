package nlk.dtservice.utils;

/** What the discussion thread service and its client share. */
public class Utils {

  /** The MIME type of a discussion thread resource. */
  public static final String DT_MIMETYPE = "x-cdt/x-mbx";
}
