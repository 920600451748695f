/*
 * Operations a sound back end provides: choosing a sound table, loading, playing and stopping
 * sounds by id, muting, suspending and ticking.
 */
package unnamed;

public interface SoundControl {
    void setSoundTable(int soundTable);

    void release();

    void load(int sound);

    void play(int sound);

    void startSound(int sound);

    void stop();

    void stop(int sound);

    void pause();

    void setMute(boolean mute);

    void suspend();

    void tick();
}
