package unnamed;

import javax.microedition.midlet.MIDlet;

// The link to more games, read from the application's properties.
public final class Audio {
    public static String linkUrl;

    /**
     * Null when the property is not set.
     */
    public static String readLink(MIDlet midlet) {
        String url = midlet.getAppProperty("MIDlet-Info-URL");
        return url == null ? null : url.trim();
    }
}
