package nlk.util;

import java.io.FilterInputStream;
import java.io.InputStream;

/**
 * The stream a serialized map is read again through after a class of it was not found. It hands
 * the bytes on unchanged: this program knows no class of an older map under another name.
 */
public class SerializationErrorFixer extends FilterInputStream {

  public SerializationErrorFixer(InputStream in) {
    super(in);
  }
}
