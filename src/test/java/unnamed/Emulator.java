package unnamed;

import org.microemu.app.Headless;

// Starts the real MIDlet in MicroEmulator, in this process and without a window.
public final class Emulator {
    public static MissionScreen start() throws Exception {
        // Only the first call starts the MIDlet; later calls return the screen already running.
        if (Component.instance == null) {
            // The system class loader makes the MIDlet's Component the one this class reads;
            // record stores live in memory; the screen is 240 x 320.
            Headless.main(new String[] {"--appclassloader", "system", "--rms", "memory", "--resizableDevice", "240",
                    "320", "unnamed.GameMIDlet", "--propertiesjad", "Game2d.jad"});
            // Waits up to 100 * 50 ms = 5 s for both the screen and its app.
            for (int i = 0; i < 100 && (Component.instance == null || Component.instance.app == null); i++) {
                Thread.sleep(50);
            }
        }
        return (MissionScreen) Component.instance;
    }

    // Runs code on the screen between two frames of its loop.
    public static void frame(Runnable code) {
        // Callers change and check the screen while holding its lock.
        synchronized (Component.instance) {
            code.run();
        }
    }

    public static void waitFrames(int frames) throws InterruptedException {
        // The cast to long comes before the multiply, so a large frame count cannot overflow int.
        Thread.sleep(frames * (long) Component.FRAME_TIME);
    }
}
