/*
 * Checks on the emulated screen that the MIDlet builds a Game2d, the same object createEngine
 * returns, whose loop reaches phase 5, then Component's key bits and timers. The key tests call
 * the canvas key methods or set pressedKeys inside Emulator.frame, so the loop cannot take the
 * keys meanwhile.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

// The MIDlet's start and Component's rules for keys and timers, on the running screen.
public class PlatformTest {
    static MissionScreen screen;

    @BeforeClass
    public static void start() throws Exception {
        screen = Emulator.start();
    }

    // The MIDlet makes Game2d, and its loop runs the phases up to the sound question
    @Test
    public void theMidletStartsTheScreensLoop() throws Exception {
        assertTrue(screen instanceof game2d.Game2d);
        assertTrue(screen == MissionScreen.createEngine());
        for (int i = 0; i < 200 && screen.phase < 5; i++) {
            Thread.sleep(50);
        }
        assertEquals(5, screen.phase);
        assertEquals("GAME2D", screen.appInfo[0]);
        assertTrue(screen.screenWidth > 0 && screen.screenHeight > 0);
    }

    @Test
    public void aKeyIsHeldUntilReleasedAndPressedUntilConsumed() {
        Emulator.frame(new Runnable() {
            public void run() {
                // KEY_NUM2 maps to bit 7: pressing sets it pending and held, releasing clears held
                // and marks it released.
                screen.keyPressed(Canvas.KEY_NUM2);
                assertEquals(1 << 7, screen.pendingKeys & 1 << 7);
                assertTrue(screen.isUpHeld());
                screen.keyReleased(Canvas.KEY_NUM2);
                assertFalse(screen.isUpHeld());
                assertTrue((screen.releasedKeys & 1 << 7) != 0);
                screen.clearPending();
                // 129 is bit 7 (128) plus bit 0 (1); consuming 128 clears bit 7, so a second
                // consume fails and clearKeys returns the 1 left.
                screen.pressedKeys = 129;
                assertTrue(screen.isUpPressed());
                assertTrue(screen.consumeKey(128));
                assertFalse(screen.consumeKey(128));
                assertTrue(screen.isKeyPressed(1));
                assertEquals(1, screen.clearKeys());
                assertFalse(screen.isUpPressed());
            }
        });
    }

    @Test
    public void softKeysAndBackHaveTheirOwnBits() {
        Emulator.frame(new Runnable() {
            public void run() {
                // Key codes -6 and -7 map to bits 17 and 18.
                screen.keyPressed(-6);
                screen.keyPressed(-7);
                assertEquals(1 << 17 | 1 << 18, screen.pendingKeys & (1 << 17 | 1 << 18));
                screen.clearPending();
            }
        });
    }

    @Test
    public void aTimerEndsWithItsTimeOrAnyKey() throws Exception {
        Emulator.frame(new Runnable() {
            public void run() {
                screen.pressedKeys = 0;
                // A timer of 100000 is not done until a key is pressed (bit 9 here); started with
                // -1 it is done at once.
                screen.setTimer(2, 100000);
                assertFalse(screen.isTimerDone(2));
                screen.pressedKeys = 1 << 9;
                assertTrue(screen.isTimerDone(2));
                screen.pressedKeys = 0;
                screen.startTimer(2, -1);
                assertTrue(screen.isTimerDone(2));
            }
        });
    }
}
