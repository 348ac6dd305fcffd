package nlk.resio;

/** Ends the server's start-up when it cannot go on. */
public class StartupMonitor {

    public static void abort(String message) {
        System.out.println("CmapServer start-up aborted: " + message);
        System.exit(1);
    }
}
