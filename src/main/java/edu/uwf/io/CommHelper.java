/*
 * Wraps one socket in object streams made on first use: writeObject flushes each object so the
 * peer can read it at once, readObject blocks until one arrives, and close ends both.
 */
package edu.uwf.io;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;

/** One connection between a client and a server: objects written and read in turn. */
public class CommHelper {

  private final Socket _socket;
  private ObjectOutputStream _out;
  private ObjectInputStream _in;

  public CommHelper(Socket socket) {
    _socket = socket;
  }

  public void writeObject(Object obj) throws IOException {
    // Made on first write, because its constructor sends the stream header that the peer's first
    // read waits for.
    if (_out == null) _out = new ObjectOutputStream(_socket.getOutputStream());
    _out.writeObject(obj);
    _out.flush();
  }

  public Object readObject() throws IOException, ClassNotFoundException {
    if (_in == null) _in = new ObjectInputStream(_socket.getInputStream());
    return _in.readObject();
  }

  public String getRemoteAddress() {
    return _socket.getInetAddress().getHostAddress();
  }

  public void close() {
    try {
      _socket.close();
    }
    catch (IOException xcp) {
      // already closed
    }
  }
}
