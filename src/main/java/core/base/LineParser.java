package core.base;

/** Splits "key<separator>value" lines at the first separator, trimming both parts. */
public class LineParser {

  private char _separator;

  public LineParser(char separator) {
    _separator = separator;
  }

  /** The part before the first separator, or null when the line has none. */
  public String getKey(String line) {
    int at = line.indexOf(_separator);
    return at < 0 ? null : line.substring(0, at).trim();
  }

  /** The part after the first separator, or null when the line has none. */
  public String getValue(String line) {
    int at = line.indexOf(_separator);
    return at < 0 ? null : line.substring(at + 1).trim();
  }
}
