package nlk.resio;

import edu.uwf.exception.GenericXcp;
import edu.uwf.io.CommHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Hashtable;
import java.util.Vector;

import nlk.acl.xml.XmlProfileHelper;
import nlk.base.AccountPassword;
import nlk.base.ObjectId;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.exception.resio.ResioXcp;
import nlk.util.ACLXcpHelper;
import nlk.util.CMapSettings;
import nlk.util.ServerList;

/**
 * Sends a client's requests to a server: one ServiceRequest over a new connection to the server's
 * address and port, as ServerList knows them, and one reply back. The caller's account and
 * password (for a copy or a move, the destination's; the source's join the accounts) go with it
 * as the caller's identity, with the accounts this client was let in with before on that server,
 * the client's id and its protocol version. A Throwable in reply is thrown
 * here. When the server refuses access (ResioXcp 55) and the caller gave an ACLXcpHelper, the
 * user is asked for another account and the request is sent again with it; once it goes through,
 * the account is kept in the profile unless it was given for this session only. The server of this
 * program's own folders (a PrivServer that does not listen) is served here, without a connection.
 */
public class RequestHandler {

  /** Server id to the accounts ([account, password] Vectors) let in there, the latest first. */
  private static final Hashtable _accounts = new Hashtable();

  private static final int CONNECT_TIMEOUT = 30000;

  public static Object sendServerRequest(ObjectId serverId, String serviceName, Hashtable params)
      throws GenericXcp {
    return sendServerRequest(serverId, serviceName, params, null);
  }

  public static Object sendServerRequest(ObjectId serverId, String serviceName, Hashtable params,
                                         ACLXcpHelper aclXcpHelper) throws GenericXcp {
    PrivServer local = PrivServer.getPrivServer();
    boolean inProcess = PrivServer.answersInProcess(serverId);
    ServerInfo si = ServerList.getServerList().getServerInfo(serverId);
    if (si == null) throw new ResioXcp(39, "unknown server " + serverId);
    ServiceRequest request = new ServiceRequest(serviceName, params);
    // a copy or a move names the destination's account and the source's instead
    boolean copyOrMove = params.get("account") == null && params.get("dst.account") != null;
    request.put("user.id", params.get(copyOrMove ? "dst.account" : "account"));
    request.put("password", params.get(copyOrMove ? "dst.password" : "password"));
    request.put("client.id", getClientId());
    AccountPassword given = null;
    while (true) {
      Vector accounts = getAccounts(serverId);
      if (copyOrMove && params.get("src.account") != null) {
        Vector source = new Vector();
        source.addElement(params.get("src.account"));
        source.addElement(params.get("src.password"));
        accounts.addElement(source);
      }
      request.put("accounts.list", accounts);
      Object reply;
      try {
        reply = inProcess ? copy(local.answer(copy(request))) : send(si.getIPAddress(), si.getPortNumber(), 0, request);
      }
      catch (Exception xcp) {
        throw new GenericXcp("no answer from " + si, xcp);
      }
      if (!(reply instanceof Throwable)) {
        if (given != null && given._isPersisted)
          XmlProfileHelper.getXmlProfileHelper(CMapSettings.getCMapSettings().getWorkingDirectory())
                          .addPrincipal(given._account, given._password, serverId);
        return reply;
      }
      if (aclXcpHelper != null && reply instanceof ResioXcp && ((ResioXcp) reply).getCode() == 55) {
        given = aclXcpHelper.getAccountPassword(serverId, (ObjectId) params.get("folder.id"));
        if (given != null) {
          addAccount(serverId, given._account, given._password);
          continue;
        }
      }
      if (reply instanceof GenericXcp) throw (GenericXcp) reply;
      if (reply instanceof RuntimeException) throw (RuntimeException) reply;
      if (reply instanceof Error) throw (Error) reply;
      throw new GenericXcp(reply.toString(), (Throwable) reply);
    }
  }

  /** Remembers an account let in on the server, sent first with every later request there. */
  public static synchronized void addAccount(ObjectId serverId, String account, String password) {
    Vector credentials = new Vector();
    credentials.addElement(account);
    credentials.addElement(password);
    Vector accounts = getAccounts(serverId);
    accounts.remove(credentials);
    accounts.insertElementAt(credentials, 0);
    _accounts.put(serverId, accounts);
  }

  private static synchronized Vector getAccounts(ObjectId serverId) {
    Vector accounts = (Vector) _accounts.get(serverId);
    return accounts == null ? new Vector() : new Vector(accounts);
  }

  /** This client's id, kept in its settings under "client.id"; a new one the first time. */
  private static synchronized ObjectId getClientId() {
    CMapSettings settings = CMapSettings.getCMapSettings();
    ObjectId clientId = (ObjectId) settings.get("client.id");
    if (clientId == null) {
      clientId = new ObjectId();
      settings.put("client.id", clientId);
    }
    return clientId;
  }

  /** A copy through serialization, as the network would make it. */
  private static Object copy(Object obj) throws IOException, ClassNotFoundException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
      out.writeObject(obj);
    }
    try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
      return in.readObject();
    }
  }

  /** Sends one request to host:port and returns the reply; timeout 0 waits as long as it takes. */
  public static Object send(String host, int port, int timeout, ServiceRequest request)
      throws IOException, ClassNotFoundException {
    Socket socket = new Socket();
    CommHelper comm = new CommHelper(socket);
    try {
      socket.connect(new InetSocketAddress(host, port), timeout > 0 ? timeout : CONNECT_TIMEOUT);
      socket.setSoTimeout(timeout);
      comm.writeObject(request);
      return comm.readObject();
    }
    finally {
      comm.close();
    }
  }
}
