/*
 * Builds the MissionScreen on the first startApp, wiring in the MIDlet and a SoundPlayer, then
 * shows it and starts its frame thread. pauseApp and destroyApp stop that thread, and destroy also
 * releases the sound.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

// The MIDlet: makes the game's screen, shows it and hands it the lifecycle.
public class GameMIDlet extends MIDlet {
    private MissionScreen screen;

    protected void startApp() {
        if (this.screen == null) {
            this.screen = (MissionScreen) MissionScreen.createEngine();
            this.screen.app = this;
            this.screen.soundPlayer = new SoundPlayer(new sound.mmapi_single.SoundSingle());
            this.screen.loadAppInfo();
            this.screen.ensureInitialized();
            Display.getDisplay(this).setCurrent(this.screen);
            this.screen.onStart();
        } else {
            Display.getDisplay(this).setCurrent(this.screen);
            this.screen.onResume();
        }
    }

    protected void pauseApp() {
        this.screen.onPause();
    }

    protected void destroyApp(boolean unconditional) {
        if (this.screen != null) {
            this.screen.onPause();
            this.screen.onHide();
        }
    }
}
