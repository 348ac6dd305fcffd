package core.base;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/** Reads a stream line by line; at its end it gives empty lines. */
public class LineReader {

  private BufferedReader _reader;

  public LineReader(InputStream input) {
    _reader = new BufferedReader(new InputStreamReader(input));
  }

  /** The next line without its line end, or "" at the end of the stream. */
  public String nextLine() throws IOException {
    String line = _reader.readLine();
    return line == null ? "" : line;
  }
}
