package unnamed;

// The game's settings and the loading of its resources.
public final class Game {
    /**
     * Sixteen settings: an index past 15 throws. Setting 0 holds the debug bits.
     */
    private static int[] values = new int[16];
    private static int active = -1;

    // Loads the resources of a list now and queues the rest.
    public static void preload(int list) {
        Resources.preload(list);
    }

    // The settings profile in use
    public static void activate(int profile) {
        active = profile;
    }

    public static void setValue(int setting, int value) {
        values[setting] = value;
    }

    public static int getValue(int setting) {
        return values[setting];
    }
}
