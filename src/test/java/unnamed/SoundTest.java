/*
 * Drives a running MissionScreen through handleCommand and checks the MMAPI Player held inside its
 * sound control, reading private fields by reflection. Each command runs inside an emulator frame,
 * and the test waits five frames before asserting.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.media.Player;

import org.junit.Test;

import sound.mmapi_single.SoundSingle;

// Sound on and off through the game's own commands, heard through MMAPI's Player.
public class SoundTest {
    /**
     * Only fields declared on the owner's exact class are found, since getDeclaredField does not
     * search superclasses.
     */
    static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    static int playerState(MissionScreen screen) throws Exception {
        Player player = (Player) field(field(screen.soundPlayer, "control"), "player");
        // A null player reads as CLOSED, so a control without a player never counts as started.
        return player == null ? Player.CLOSED : player.getState();
    }

    static void command(final MissionScreen screen, final int command) throws Exception {
        Emulator.frame(new Runnable() {
            public void run() {
                screen.handleCommand(command);
            }
        });
        Emulator.waitFrames(5);
    }

    @Test
    public void soundOnPlaysTheMusicAndOffSilencesIt() throws Exception {
        MissionScreen screen = Emulator.start();
        // Polls up to 200 times at 50 ms, about ten seconds, and goes on even if phase never
        // reaches 5.
        for (int i = 0; i < 200 && screen.phase < 5; i++) {
            Thread.sleep(50);
        }
        command(screen, Command.pack(15, 1));
        assertEquals(1, screen.getState(4));
        assertEquals(Player.STARTED, playerState(screen));
        command(screen, Command.pack(15, 0));
        assertEquals(0, screen.getState(4));
        assertTrue(playerState(screen) != Player.STARTED);
        command(screen, Command.pack(13, 1));
        assertEquals(Player.STARTED, playerState(screen));
    }

    // A sound that no player takes (type 5 names no format) stays silent, and the next one plays
    @Test
    public void aSoundNoPlayerTakesStaysSilent() throws Exception {
        Emulator.start();
        Resources.parse("table 9990 7\n142 0 0 5 0 0 0\n142 0 0 0 0 0 2\n");
        SoundSingle control = new SoundSingle();
        control.setSoundTable(9990);
        control.startSound(0);
        // The first row yields no player, so the field is still null.
        assertEquals(null, field(control, "player"));
        control.startSound(1);
        assertEquals(Player.STARTED, ((Player) field(control, "player")).getState());
        control.release();
    }
}
