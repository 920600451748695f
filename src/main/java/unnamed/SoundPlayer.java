package unnamed;

// Drives the game's SoundControl: the music chosen for the menus (mode 1) or a
// ride (mode 2), sounds played by their row in the sound table, and silence
// while sound is off or the screen hidden.
public class SoundPlayer {
    private final SoundControl control;
    private boolean ready;
    private boolean on;
    private int music = -1;

    public SoundPlayer(SoundControl control) {
        this.control = control;
    }

    // Starts the sound system with its table, and the menus' music.
    public void play(int soundTable) {
        this.control.setSoundTable(soundTable);
        this.ready = true;
        // Music is -1 before any setMode and after setMode(0); in both cases play starts the
        // menus' music.
        if (this.music < 0) {
            this.music = 2;
        }
        // Muting follows the enabled state even when nothing is started.
        this.control.setMute(!this.on);
        if (this.on) {
            this.control.play(this.music);
        }
    }

    public void playSound(int sound) {
        // Sounds asked for before play or while sound is off are dropped, not kept.
        if (this.ready && this.on) {
            this.control.play(sound);
        }
    }

    // Mode 0 is silence, 1 the menus' music (row 2), 2 a ride's (row 1).
    public void setMode(int mode) {
        // This maps mode 1 to row 2 and mode 2 to row 1.
        this.music = mode == 0 ? -1 : 3 - mode;
        // Before play only the choice is kept, and play starts it.
        if (this.ready) {
            if (this.music < 0) {
                this.control.stop();
            } else if (this.on) {
                this.control.play(this.music);
            }
        }
    }

    public void setEnabled(boolean on) {
        this.on = on;
        if (this.ready) {
            if (on) {
                this.control.setMute(false);
                if (this.music >= 0) {
                    this.control.play(this.music);
                }
            } else {
                // Playback is suspended first and then muted; turning sound on again restarts the
                // chosen music from play.
                this.control.suspend();
                this.control.setMute(true);
            }
        }
    }

    public void pause() {
        if (this.ready) {
            this.control.pause();
        }
    }

    public void stop() {
        if (this.ready) {
            this.control.stop();
        }
    }

    public void release() {
        if (this.ready) {
            this.control.release();
        }
    }

    public void tick() {
        if (this.ready) {
            this.control.tick();
        }
    }
}
