package nlk.resio;

/** A server front that hands its work to a PrivServer, as RemoteServer does. */
public interface Server {
}
