package nlk.base;

import java.awt.Color;
import java.awt.font.TextAttribute;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.AttributedCharacterIterator;
import java.util.Hashtable;

/**
 * One text attribute (a font, size, weight, colour ...) applied to the characters from
 * _startIndex up to _endIndex of a node's label; -99 for both means the whole text. The string
 * form, which the model stores, is "start:end:ATTRIBUTE:type:value" with the TextAttribute's
 * field name and a one-letter value type (S string, F float, I integer, C colour, B boolean), and
 * the (String) constructor reads it back.
 */
public class LocalStyleInfo {

  public AttributedCharacterIterator.Attribute _attrib = null;
  public Object _value = null;
  public int _startIndex = -99;
  public int _endIndex = -99;

  public LocalStyleInfo() {
  }

  public LocalStyleInfo(LocalStyleInfo lsi) {
    _attrib = lsi._attrib;
    _value = lsi._value;
    _startIndex = lsi._startIndex;
    _endIndex = lsi._endIndex;
  }

  /** Reads the string form; on bad input _attrib and _value stay null. */
  public LocalStyleInfo(String s) {
    String[] parts = s.split(":", 5);
    try {
      _startIndex = Integer.parseInt(parts[0]);
      _endIndex = Integer.parseInt(parts[1]);
      AttributedCharacterIterator.Attribute attrib =
          (AttributedCharacterIterator.Attribute) attributesByName().get(parts[2]);
      char type = parts[3].charAt(0);
      String v = parts[4];
      Object value = type == 'S' ? v
          : type == 'F' ? Float.valueOf(v)
          : type == 'I' ? Integer.valueOf(v)
          : type == 'C' ? new ExtColor(v)
          : type == 'B' ? Boolean.valueOf(v) : null;
      if (attrib != null && value != null) {
        _attrib = attrib;
        _value = value;
      }
    } catch (RuntimeException e) {
      // bad input: the attribute and value stay null
    }
  }

  public String toString() {
    String type = "S";
    Object v = _value;
    if (_value instanceof Float) type = "F";
    else if (_value instanceof Integer) type = "I";
    else if (_value instanceof Boolean) type = "B";
    else if (_value instanceof Color) {
      type = "C";
      v = new ExtColor((Color) _value);
    }
    return _startIndex + ":" + _endIndex + ":" + (_attrib == null ? null : attributesByName().get(_attrib)) + ":" + type + ":" + v;
  }

  private static Hashtable _htNames;

  /** The TextAttribute constants under their field names, and the names under the constants. */
  private static synchronized Hashtable attributesByName() {
    if (_htNames == null) {
      _htNames = new Hashtable();
      Field[] fields = TextAttribute.class.getFields();
      for (int i = 0; i < fields.length; i++) {
        try {
          Object o = fields[i].get(null);
          if (Modifier.isStatic(fields[i].getModifiers()) && o instanceof TextAttribute) {
            _htNames.put(fields[i].getName(), o);
            _htNames.put(o, fields[i].getName());
          }
        } catch (IllegalAccessException e) {
          // public fields only
        }
      }
    }
    return _htNames;
  }
}
