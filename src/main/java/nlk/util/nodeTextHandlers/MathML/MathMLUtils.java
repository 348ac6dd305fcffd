package nlk.util.nodeTextHandlers.MathML;

import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/** Reading and writing MathML labels: the item of each element, and XML escapes. */
public class MathMLUtils {

  private static final Hashtable _htPrototypes = new Hashtable();
  private static final Hashtable _htSymbols = new Hashtable();

  static {
    String[] texts = {"mtext", "mi", "mn", "mo", "ms"};
    for (int i = 0; i < texts.length; i++) _htPrototypes.put(texts[i], new MLText());
    String[][] symbols = {{"sum", "\u2211"}, {"int", "\u222b"}, {"Int", "\u222c"}, {"tint", "\u222d"},
        {"conint", "\u222e"}, {"Conint", "\u222f"}, {"Cconint", "\u2230"}};
    for (int i = 0; i < symbols.length; i++) {
      _htSymbols.put(symbols[i][0], symbols[i][1]);
      _htPrototypes.put(symbols[i][0], new MLText());
    }
    _htPrototypes.put("mfrac", new MLFrac());
    _htPrototypes.put("mroot", new MLRoot());
    _htPrototypes.put("msqrt", new MLSqrt());
    _htPrototypes.put("mmultiscripts", new MLMultiscripts());
    _htPrototypes.put("munderover", new MLUnderOver());
    _htPrototypes.put("mspace", new MLSpace());
    _htPrototypes.put("none", new MLNone());
    _htPrototypes.put("mprescripts", new MLPrescripts());
  }

  /** True for MathML: a whole label (&lt;math ...&gt;) or an element to insert into one. */
  public static boolean isMathML(String s) {
    return s != null && s.trim().matches("(?s)<[a-zA-Z].*");
  }

  /**
   * Reads items from the tokenizer up to the end tag (such as "/mfrac>"), each built by the
   * prototype for its element, with parent as their parent. With a null end tag it reads to the
   * end. Returns null on an error: an unexpected end tag, an item that fails, or a missing end.
   * Elements without a layout of their own are read as rows.
   */
  public static Vector parseMLItemList(String endTag, StringTokenizer st, AbstractMLItem parent) {
    Vector v = new Vector(3);
    while (st.hasMoreTokens()) {
      String t = st.nextToken().trim();
      if (t.length() == 0) continue;
      if (t.equals(endTag)) return v;
      String name = getTagName(t);
      if (t.startsWith("/")) {
        if (name.equals("/none") || name.equals("/mprescripts") || name.equals("/mspace")) continue;
        return null;
      }
      AbstractMLItem proto = (AbstractMLItem) _htPrototypes.get(name);
      AbstractMLItem item = (proto == null ? new MLRow() : proto).parse(t, st, parent);
      if (item == null) return null;
      v.addElement(item);
    }
    return endTag == null ? v : null;
  }

  /** The element name at the start of a token, such as "mfrac" in "mfrac beveled=\"true\" > ". */
  public static String getTagName(String token) {
    String t = token.trim();
    int i = t.startsWith("/") ? 1 : 0;
    while (i < t.length() && " \t\r\n>/".indexOf(t.charAt(i)) == -1) i++;
    return t.substring(0, i);
  }

  /** The attributes written after the element name, or null if there are none. */
  public static String getTagArgs(String token) {
    String t = token.trim();
    int end = t.indexOf('>');
    String args = t.substring(getTagName(t).length(), end < 0 ? t.length() : end).trim();
    if (args.endsWith("/")) args = args.substring(0, args.length() - 1).trim();
    return args.length() == 0 ? null : args;
  }

  /** The character a big-operator element (sum, int ...) stands for, or null. */
  public static String getSymbol(String name) {
    return (String) _htSymbols.get(name);
  }

  public static String encodeSpecialCharacters(String s) {
    StringBuffer sb = new StringBuffer(s.length() + 8);
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  public static String decodeSpecialCharacters(String s) {
    StringBuffer sb = new StringBuffer(s.length());
    for (int i = 0; i < s.length(); i++) {
      int semi = s.indexOf(';', i);
      if (s.charAt(i) != '&' || semi < 0) {
        sb.append(s.charAt(i));
        continue;
      }
      String e = s.substring(i + 1, semi);
      try {
        if (e.startsWith("#x")) sb.append((char) Integer.parseInt(e.substring(2), 16));
        else if (e.startsWith("#")) sb.append((char) Integer.parseInt(e.substring(1)));
        else if (e.equals("lt")) sb.append('<');
        else if (e.equals("gt")) sb.append('>');
        else if (e.equals("amp")) sb.append('&');
        else if (e.equals("quot")) sb.append('"');
        else if (e.equals("apos")) sb.append('\'');
        else {
          sb.append('&');
          continue;
        }
      } catch (NumberFormatException x) {
        sb.append('&');
        continue;
      }
      i = semi;
    }
    return sb.toString();
  }
}
