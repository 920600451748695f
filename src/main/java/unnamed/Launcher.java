package unnamed;

import javax.microedition.midlet.MIDlet;

public final class Launcher {
    // Asks the platform to open a link; true when the MIDlet must end first.
    public static boolean open(MIDlet midlet, String url) throws Exception {
        // Throws when the platform cannot handle the link.
        return midlet.platformRequest(url);
    }
}
