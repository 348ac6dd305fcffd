package nlk.resio;

import java.util.Enumeration;

import nlk.base.Authentication;
import nlk.exception.resio.ResioXcp;

/** Starts the document server: ServerMain [settings file], conf/cmapserver.properties by default. */
public class ServerMain {

    public static void main(String[] args) throws Exception {
        start(new CMapServerSettings(args.length > 0 ? args[0] : "conf/cmapserver.properties"));
    }

    /**
     * Starts a server with the settings. Authentication reads its keys (user.authentication,
     * ldap.*, pki.*) from the system properties once, so they are copied there first, unless the
     * command line set them.
     */
    public static RemoteServer start(CMapServerSettings settings) throws ResioXcp {
        for (Enumeration en = settings.propertyNames(); en.hasMoreElements();) {
            String key = (String) en.nextElement();
            if ((key.equals("user.authentication") || key.startsWith("ldap.") || key.startsWith("pki."))
                && System.getProperty(key) == null) {
                System.setProperty(key, settings.getProperty(key));
            }
        }
        Authentication.init();
        RemoteServer server = new RemoteServer(settings);
        server.startProjectManager();
        server.createHomeFoldersDirectory();
        server.startServer();
        return server;
    }
}
