/*
 * Stand-in for the account service that the document server asks to send confirmation emails:
 * Authentication.confirmUserEmail POSTs https://accounts.example/ums/rest/users/<uid>/validate/new
 * (a new account, or a confirmation asked again) or .../validate/update (a changed email). It
 * sends no email: it answers such a POST with 200 and logs it on standard output, one line a call
 * ("POST /ums/rest/users/<uid>/validate/new"); anything else gets 404.
 *
 * Run (JDK 11 or later runs the source file as it is):
 *   java stubs/accounts/AccountService.java [key store] [password] [port]
 * defaults: stubs/ldap/localhost.p12, changeit, 443 (binding 443 needs root). It listens on the
 * loopback address; the key store's certificate names accounts.example. The server JVM reaches it
 * with -Djdk.net.hosts.file=stubs/accounts/hosts (accounts.example is this machine) and
 * -Djavax.net.ssl.trustStore=stubs/ldap/localhost.p12 -Djavax.net.ssl.trustStorePassword=changeit.
 */
import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class AccountService {

  public static void main(String[] args) throws Exception {
    String keyStore = args.length > 0 ? args[0] : "stubs/ldap/localhost.p12";
    char[] password = (args.length > 1 ? args[1] : "changeit").toCharArray();
    int port = args.length > 2 ? Integer.parseInt(args[2]) : 443;

    KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    kmf.init(KeyStore.getInstance(new File(keyStore), password), password);
    SSLContext ssl = SSLContext.getInstance("TLS");
    ssl.init(kmf.getKeyManagers(), null, null);

    HttpsServer server =
        HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.setHttpsConfigurator(new HttpsConfigurator(ssl));
    server.createContext("/", exchange -> {
      exchange.getRequestBody().readAllBytes();
      String call = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
      boolean known = call.matches("POST /ums/rest/users/[^/]+/validate/(new|update)");
      System.out.println(call);
      byte[] body = (known ? "confirmation email sent\n" : "not found\n").getBytes("UTF-8");
      exchange.sendResponseHeaders(known ? 200 : 404, body.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(body);
      }
    });
    server.start();
    System.out.println("account service stand-in listening on port " + port);
  }
}
