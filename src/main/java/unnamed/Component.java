/*
 * Runs the game as a full-screen lcdui Canvas driven by its own thread: run repeats step, repaint
 * and serviceRepaints at most once every 60 ms, and step hands the frame's keys to onKey and then
 * calls refresh. Key events arrive on the platform's thread and are merged under keyLock, while
 * step and paint both lock the component, so a frame's update and its drawing never overlap.
 * onResume starts the thread and onPause stops it by clearing loop; stop also releases the sound
 * and ends the MIDlet.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Manager;
import javax.microedition.midlet.MIDlet;

// A full-screen Canvas with its own loop: each frame hands the keys over,
// calls refresh() and paints. Key bits: 0 up, 1 right, 2 down, 3 left, 4 fire,
// 5 + d the digit key d, 15 star, 16 pound, 17 left soft key, 18 right soft key, 20 back.
public abstract class Component extends Command implements Runnable {
    public static final int FRAME_TIME = 60;
    /**
     * Set by each constructor call, so it holds the last screen made; Actor reads it for game
     * state.
     */
    public static Component instance;

    public MIDlet app;
    public int pressedKeys;
    public int heldKeys;
    public int releasedKeys;
    /**
     * Presses since the last frame, written by the event thread; step moves them into pressedKeys.
     */
    public int pendingKeys;
    public int screenWidth;
    public int screenHeight;
    /**
     * Frames finished in the last full second.
     */
    public int fps;
    /**
     * Milliseconds that the last frame's step and paint took.
     */
    public int frameTime;
    public int[] options = {-1, -1};
    public SoundPlayer soundPlayer;
    /**
     * Four deadlines in system milliseconds, set by startTimer.
     */
    private long[] timers = new long[4];
    private final Object keyLock = new Object();
    private final Graphics painter = new Graphics();
    /**
     * The running frame thread, with null meaning stopped; a thread whose reference is replaced
     * leaves its loop.
     */
    private volatile Thread loop;
    /**
     * False until ensureInitialized, so size changes before then only record the size.
     */
    private boolean ready;
    private boolean soundEnabled;

    public Component() {
        instance = this;
    }

    // The running screen, made from its class name the first time.
    public static Component lookup(String name) {
        if (instance == null) {
            try {
                // The new instance's constructor stores itself in instance; any failure to load or
                // make the class becomes a RuntimeException.
                Class.forName(name).newInstance();
            } catch (Exception e) {
                throw new RuntimeException(e.toString());
            }
        }
        return instance;
    }

    public MIDlet getMidlet() {
        return this.app;
    }

    public void ensureInitialized() {
        this.setFullScreenMode(true);
        // ready goes true before sizeChanged so that the first size reaches setViewportSize.
        this.ready = true;
        this.sizeChanged(this.getWidth(), this.getHeight());
    }

    protected void sizeChanged(int width, int height) {
        this.screenWidth = width;
        this.screenHeight = height;
        if (this.ready) {
            // Taken under the component's lock, so a resize never lands in the middle of a frame.
            synchronized (this) {
                this.setViewportSize(width, height);
            }
        }
    }

    public void setViewportSize(int width, int height) {
    }

    protected void onStart() {
        this.onResume();
    }

    protected void onResume() {
        // There is only one frame thread: a resume while one runs does nothing.
        if (this.loop == null) {
            this.loop = new Thread(this);
            this.loop.start();
        }
    }

    public void onPause() {
        // The thread notices that loop has changed and stops after its current frame; it is not
        // interrupted.
        this.loop = null;
    }

    // After onPause (stop and destroyApp call both): lets the sound go
    protected void onHide() {
        if (this.soundPlayer != null) {
            this.soundPlayer.release();
        }
    }

    protected void onEnter(int stage, int mode, int origin, int dest) {
    }

    public void onVisibility(boolean shown) {
        if (this.soundPlayer != null) {
            this.soundPlayer.setEnabled(shown && this.soundEnabled);
        }
    }

    public void onAction() {
    }

    // A hook for when a new game has begun
    protected void onGameStart() {
    }

    protected void onKey(int keys) {
    }

    public abstract void refresh();

    public abstract void paint(Graphics graphics);

    public void run() {
        long second = System.currentTimeMillis();
        int frames = 0;
        while (this.loop == Thread.currentThread()) {
            long start = System.currentTimeMillis();
            this.step();
            this.repaint();
            this.serviceRepaints();
            long now = System.currentTimeMillis();
            this.frameTime = (int) (now - start);
            frames++;
            if (now - second >= 1000) {
                this.fps = frames;
                frames = 0;
                second = now;
            }
            // Sleeps out the rest of the 60 ms, so a 45 ms frame sleeps 15. A slower frame starts
            // the next one at once, and the rate falls below about 16 a second.
            if (this.frameTime < FRAME_TIME) {
                try {
                    Thread.sleep(FRAME_TIME - this.frameTime);
                } catch (InterruptedException e) {
                }
            }
        }
    }

    // One frame: the keys pressed since the last one, then refresh()
    synchronized void step() {
        synchronized (this.keyLock) {
            // Presses that came between frames are handed over under keyLock; keys pressed during
            // refresh wait for the next frame.
            this.pressedKeys |= this.pendingKeys;
            this.pendingKeys = 0;
        }
        if (this.pressedKeys != 0) {
            this.onKey(this.pressedKeys);
        }
        this.refresh();
        // Presses that nothing consumed last one frame.
        this.pressedKeys = 0;
        this.releasedKeys = 0;
        if (this.soundPlayer != null) {
            this.soundPlayer.tick();
        }
    }

    protected final void paint(javax.microedition.lcdui.Graphics g) {
        synchronized (this) {
            // bind resets the painter's stacks and translation for each paint.
            this.painter.bind(g);
            this.paint(this.painter);
        }
    }

    protected void showNotify() {
        this.onVisibility(true);
    }

    protected void hideNotify() {
        this.onVisibility(false);
        synchronized (this) {
            // Runs under the lock so that it never overlaps a frame.
            this.onAction();
        }
    }

    protected void keyPressed(int keyCode) {
        int bits = this.keyBits(keyCode);
        synchronized (this.keyLock) {
            this.pendingKeys |= bits;
            // A press sets both the one-frame bit and the held bit, and only a release clears the
            // held one.
            this.heldKeys |= bits;
        }
    }

    protected void keyReleased(int keyCode) {
        int bits = this.keyBits(keyCode);
        synchronized (this.keyLock) {
            this.heldKeys &= ~bits;
            this.releasedKeys |= bits;
        }
    }

    private int keyBits(int keyCode) {
        int bits = 0;
        if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
            // Because + binds tighter than <<, the 7 key gives 1 << 12.
            bits = 1 << 5 + keyCode - Canvas.KEY_NUM0;
        } else if (keyCode == Canvas.KEY_STAR) {
            bits = 1 << 15;
        } else if (keyCode == Canvas.KEY_POUND) {
            bits = 1 << 16;
        } else if (keyCode == -6) {
            return 1 << 17;
        } else if (keyCode == -7) {
            return 1 << 18;
        } else if (keyCode == -8 || keyCode == -11) {
            return 1 << 20;
        }
        int action = 0;
        try {
            // getGameAction may throw for codes it does not know, and those keep action 0.
            action = this.getGameAction(keyCode);
        } catch (Exception e) {
        }
        switch (action) {
            case Canvas.UP:
                return bits | 1;
            case Canvas.RIGHT:
                return bits | 2;
            case Canvas.DOWN:
                return bits | 4;
            case Canvas.LEFT:
                return bits | 8;
            case Canvas.FIRE:
                return bits | 16;
        }
        return bits;
    }

    // Clears this frame's presses and returns them.
    public int clearKeys() {
        int keys = this.pressedKeys;
        this.pressedKeys = 0;
        return keys;
    }

    public void clearPending() {
        synchronized (this.keyLock) {
            this.pendingKeys = 0;
            this.heldKeys = 0;
        }
    }

    public boolean isKeyPressed(int mask) {
        return (this.pressedKeys & mask) != 0;
    }

    public boolean consumeKey(int mask) {
        if ((this.pressedKeys & mask) != 0) {
            this.pressedKeys &= ~mask;
            return true;
        }
        return false;
    }

    public boolean isUpPressed() {
        // 129 is bit 0 (up) or bit 7 (the 2 key); the masks below pair down, left, right and fire
        // with keys 8, 4, 6 and 5 in the same way.
        return this.isKeyPressed(129);
    }

    public boolean isDownPressed() {
        return this.isKeyPressed(8196);
    }

    public boolean isLeftPressed() {
        return this.isKeyPressed(520);
    }

    public boolean isRightPressed() {
        return this.isKeyPressed(2050);
    }

    public boolean isSelectPressed() {
        return this.isKeyPressed(1040);
    }

    public boolean isUpHeld() {
        return (this.heldKeys & 129) != 0;
    }

    public boolean isDownHeld() {
        return (this.heldKeys & 8196) != 0;
    }

    public boolean isFireHeld() {
        return (this.heldKeys & 1040) != 0;
    }

    // Boost: the 0 key
    public boolean isBoostHeld() {
        return (this.heldKeys & 32) != 0;
    }

    public void startTimer(int timer, int duration) {
        this.timers[timer] = System.currentTimeMillis() + duration;
    }

    public void setTimer(int timer, int duration) {
        this.startTimer(timer, duration);
    }

    // A timer is done when its time is up or a key cuts it short.
    public boolean isTimerDone(int timer) {
        // Any key press this frame also ends a timer.
        return System.currentTimeMillis() >= this.timers[timer] || this.pressedKeys != 0;
    }

    // The debug options are setting 0 of Game: a bit for each (0 shows the frames a second).
    public boolean isCheatOn(int cheat) {
        // For example, setting 0 equal to 5 turns on cheats 0 and 2.
        return (Game.getValue(0) >> cheat & 1) != 0;
    }

    public void applyOption(int option) {
        // Replaces the whole bit set held in setting 0.
        Game.setValue(0, option);
    }

    protected void resetSettings(boolean reset) {
        if (reset) {
            Game.setValue(0, 0);
        }
    }

    // Ends the MIDlet.
    public void stop() {
        // Stops the frame loop and releases the sound before telling the platform the MIDlet is
        // done.
        this.onPause();
        this.onHide();
        this.app.notifyDestroyed();
    }

    public void setSoundEnabled(boolean enabled) {
        this.soundEnabled = enabled;
        if (this.soundPlayer != null) {
            this.soundPlayer.setEnabled(enabled);
        }
    }

    public void setSound(int sound) {
        if (this.soundPlayer != null) {
            this.soundPlayer.playSound(sound);
        }
    }

    public void setSoundChoice(int choice) {
        if (this.soundPlayer != null) {
            this.soundPlayer.setMode(choice);
        }
    }

    public void stopSounds() {
        if (this.soundPlayer != null) {
            this.soundPlayer.stop();
        }
    }

    public void playTone(int tone) {
        if (this.soundEnabled) {
            try {
                // Plays note 72 plus 4 per tone for 120 ms at volume 80 of 100, so tone 3 plays
                // note 84; errors are ignored, and nothing plays while sound is off.
                Manager.playTone(72 + tone * 4, 120, 80);
            } catch (Exception e) {
            }
        }
    }
}
