/*
 * Plays one sound at a time through a single MMAPI Player, built from the bytes that Resources
 * returns for a sound id's row in the sound table. load closes any earlier player and builds a new
 * one, trying to realize and prefetch it. play puts a switch to a different sound off until the
 * next tick, while the same sound is resumed or started at once. The public calls, tick and the
 * endOfMedia listener share the playing, resumePending and currentSound flags and the volume and
 * fadeStep pair. setSoundTable must come before any load, since every table lookup uses it.
 */
package sound.mmapi_single;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

import unnamed.Resources;
import unnamed.MathUtils;
import unnamed.SoundControl;

public class SoundSingle implements SoundControl, PlayerListener {
    /**
     * Sound table id used for every Resources lookup; -1 until setSoundTable is called.
     */
    private int soundTable = -1;
    /**
     * Id of the sound whose player is loaded; -1 when none is, so the next load always rebuilds.
     */
    private int currentSound = -1;
    private boolean muted;
    private Player player;
    /**
     * Set when suspend or pause stops a playing sound, so playSound starts the kept player again
     * instead of going through startPlayer.
     */
    private boolean resumePending;
    private boolean playing;
    private boolean looping;
    /**
     * Column 6 of the sound's row; the bit with value 2 marks a looping sound.
     */
    private int flags;
    /**
     * Ticks left before pendingSound starts; play sets it to 1, so the switch happens on the next
     * tick that finds nothing playing.
     */
    private int countdown = -1;
    private int pendingSound = -1;
    /**
     * Added to volume on each tick while playing; negative fades down, 0 means no fade.
     */
    private int fadeStep;
    // Volume level, 0 to 1024
    private int volume;
    /**
     * Content types indexed by column 3 of a sound's row; indexes 5 to 8 stay null.
     */
    private static String[] mimeTypes = new String[13];

    static {
        mimeTypes[0] = "audio/midi";
        mimeTypes[1] = "audio/x-mid";
        mimeTypes[2] = "audio/sp-midi";
        mimeTypes[4] = "audio/amr";
        mimeTypes[3] = "audio/x-wav";
        mimeTypes[9] = "audio/mpeg";
        mimeTypes[10] = "audio/x-caf";
        mimeTypes[11] = "audio/x-vag";
        mimeTypes[12] = "audio/ogg";
    }

    /**
     * Marks a resume only if something was playing, but stops the player either way; the player
     * stays loaded for a later start.
     */
    public final void suspend() {
        if (this.playing) {
            this.resumePending = true;
        }
        this.stopPlayer();
    }

    /**
     * Unlike play, starts at once, with no mute check and no one-tick delay, loading the sound
     * first if another one is current.
     */
    public final void startSound(int sound) {
        this.startPlayer(sound);
    }

    public final void setSoundTable(int soundTable) {
        this.soundTable = soundTable;
    }

    /**
     * The listener is added only for non-looping sounds, matching closePlayer, which removes it
     * only in that case.
     */
    public final void load(int sound) {
        if (this.currentSound != sound) {
            this.closePlayer();
            this.currentSound = sound;
            this.flags = Resources.get(this.soundTable, this.currentSound, 6);
            this.player = this.createPlayer(this.currentSound);
            this.looping = (this.flags & 2) != 0;
            if (!this.looping && this.player != null) {
                this.player.addPlayerListener(this);
            }
            Resources.get(this.soundTable, this.currentSound, 4);
        }
    }

    /**
     * Only acts while playing: it keeps the player and the playing flag, drops volume to 0 and
     * stops the player, so a later play of the same id resumes it.
     */
    public final void pause() {
        if (this.playing) {
            this.resumePending = true;
            this.pauseOrClose();
        }
    }

    /**
     * Stops without releasing the player; every exception is swallowed, so a player in an
     * unexpected state never aborts the caller.
     */
    private void stopPlayer() {
        if (this.player != null) {
            try {
                this.player.getMediaTime();
            }
            catch (Exception e) {}
            try {
                this.player.stop();
            }
            catch (Exception e) {}
        }
    }

    /**
     * A different id stops and closes the current sound, then queues the new one; stop clears the
     * queue, so the queue has to be set after it.
     */
    public final void play(int sound) {
        if (this.muted) {
            return;
        }
        if (this.currentSound != sound) {
            this.stop();
            this.countdown = 1;
            this.pendingSound = sound;
            return;
        }
        this.playSound(sound);
    }

    private void playSound(int sound) {
        if (this.muted) {
            return;
        }
        // Resume path: volume goes back to full only when no fade up is running, then the kept
        // player is started; a failure leaves playing unchanged.
        if (this.resumePending) {
            try {
                if (this.fadeStep <= 0) {
                    this.restoreVolume();
                }
                this.resumePending = false;
                this.player.start();
                this.playing = true;
                return;
            }
            catch (Exception e) {
                return;
            }
        }
        if (this.playing) {
            this.restoreVolume();
            return;
        }
        this.startPlayer(sound);
    }

    private void startPlayer(int sound) {
        if (this.currentSound != sound) {
            this.load(sound);
        }
        if (this.player != null) {
            try {
                this.restoreVolume();
                // A loop count of -1 repeats without end; 1 plays once, after which endOfMedia
                // reaches playerUpdate.
                if (this.looping) {
                    this.player.setLoopCount(-1);
                } else {
                    this.player.setLoopCount(1);
                }
                this.player.start();
                this.playing = true;
            }
            catch (Exception e) {}
        }
    }

    /**
     * Returns null when the player cannot be created; a failed realize or prefetch still returns
     * the player.
     */
    private Player createPlayer(int sound) {
        Player player = null;
        int type = Resources.get(this.soundTable, sound, 3);
        int dataId = Resources.get(this.soundTable, sound, 0);
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(Resources.loadBytes(dataId));
        try {
            player = Manager.createPlayer(byteArrayInputStream, SoundSingle.mimeTypes[type]);
        }
        catch (Exception e) {
            return null;
        }
        realizePlayer(player);
        try {
            player.prefetch();
        }
        catch (Exception e) {}
        return player;
    }

    /**
     * On MediaException it asks for garbage collection and reports false; the caller ignores the
     * result.
     */
    private static boolean realizePlayer(Player player) {
        boolean realized = false;
        try {
            player.realize();
            realized = true;
        }
        catch (MediaException e) {
            System.gc();
        }
        return realized;
    }

    /**
     * Example: after endOfMedia, volume 0 and fadeStep -1 become 1024 and 0. A fade up that is
     * under way is left alone.
     */
    private void restoreVolume() {
        if (this.volume == 0 || this.fadeStep < 0) {
            this.volume = 1024;
            this.fadeStep = 0;
        }
    }

    /**
     * With resumePending set the player is only stopped and can be started again; otherwise it is
     * closed and every playback field reset.
     */
    private void pauseOrClose() {
        this.volume = 0;
        if (this.resumePending) {
            this.stopPlayer();
            return;
        }
        this.closePlayer();
    }

    /**
     * Only the change from unmuted to muted stops playback; after that the mute flag blocks play
     * and playSound.
     */
    public final void setMute(boolean mute) {
        if (mute && !this.muted) {
            this.stopAndReset();
        }
        this.muted = mute;
    }

    public final void release() {
        this.closePlayer();
    }

    public final void stop() {
        if (this.playing) {
            this.resumePending = false;
            this.pauseOrClose();
        }
        this.clearPending();
    }

    /**
     * Touches playback only if sound is current, and the queue only if sound is the queued one.
     */
    public final void stop(int sound) {
        if (this.playing && sound == this.currentSound) {
            this.resumePending = false;
            this.pauseOrClose();
        }
        if (this.pendingSound == sound) {
            this.clearPending();
        }
    }

    /**
     * Keeps the loaded player but clears both flags, so the next play goes through startPlayer
     * rather than the resume path.
     */
    private void stopAndReset() {
        this.stopPlayer();
        this.playing = false;
        this.resumePending = false;
    }

    /**
     * Blocks the calling thread, sleeping 50 ms between checks, until the player leaves STARTED,
     * and only then deallocates and closes it. Resetting currentSound makes a later load of the
     * same id build a new player.
     */
    private void closePlayer() {
        if (this.player != null) {
            if (this.player.getState() != Player.CLOSED) {
                try {
                    this.player.stop();
                }
                catch (Exception e) {}
                while (this.player.getState() == Player.STARTED) {
                    try {
                        Thread.sleep(50L);
                    }
                    catch (Exception e) {}
                }
                if (!this.looping) {
                    try {
                        this.player.removePlayerListener(this);
                    }
                    catch (Exception e) {}
                }
                try {
                    this.player.deallocate();
                }
                catch (Exception e) {}
            }
            try {
                this.player.close();
            }
            catch (Exception e) {}
            this.player = null;
        }
        this.playing = false;
        this.resumePending = false;
        this.fadeStep = 0;
        this.volume = 0;
        this.currentSound = -1;
    }

    private void clearPending() {
        this.pendingSound = -1;
        this.countdown = -1;
    }

    /**
     * Example of a fade: volume 2 and fadeStep -1 give 1, then 0, which ends the fade and stops
     * the player, keeping it resumable if resumePending is set. When nothing plays, the queued
     * sound is counted down and starts once the count reaches 0.
     */
    public final void tick() {
        if (this.playing) {
            if (this.fadeStep != 0) {
                this.volume = MathUtils.clamp(this.volume + this.fadeStep, 0, 1024);
                if (this.volume <= 0 || this.volume >= 1024) {
                    this.fadeStep = 0;
                    if (this.volume <= 0) {
                        if (this.resumePending) {
                            this.stopPlayer();
                        } else {
                            this.stopAndReset();
                        }
                    }
                }
            }
        } else if (this.pendingSound >= 0 && --this.countdown == 0) {
            // The id is copied before clearPending erases it.
            int pendingSound = this.pendingSound;
            this.clearPending();
            this.playSound(pendingSound);
        }
    }

    /**
     * Only the current non-looping player's endOfMedia counts. fadeStep -1 lets restoreVolume
     * bring the volume back to full on the next start, and clearing playing lets tick start queued
     * sounds.
     */
    public void playerUpdate(Player source, String event, Object data) {
        if (!this.looping && source == this.player && event.equals("endOfMedia")) {
            this.volume = 0;
            this.fadeStep = -1;
            this.playing = false;
        }
    }
}
