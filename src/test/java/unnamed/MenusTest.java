/*
 * Drives the running MIDlet through its menus, then checks the widget rules under them on widgets
 * built by hand. All tests share one static screen, and JUnit's name order makes a1 take the app
 * from loading to the main menu first; each later a-test returns there through mainMenu. run calls
 * handleCommand under the screen's lock, press sets pending key bits for the loop to take, and
 * waitFor polls the current screen index. The b-tests build, update and lay out widgets inside one
 * frame, with the screen deciding conditions.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// The menus as the MIDlet runs them (MicroEmulator in-process), then the widget rules under them.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenusTest {
    /**
     * Bits of pendingKeys; PlatformTest checks that key codes -6 and -7 set bits 17 and 18.
     */
    static final int UP = 1, DOWN = 4, FIRE = 16, LEFT_SOFT = 1 << 17, RIGHT_SOFT = 1 << 18, BACK = 1 << 20;
    static MissionScreen s;

    @BeforeClass
    public static void start() throws Exception {
        s = Emulator.start();
    }

    static void run(final int command) {
        // Applies the command synchronously under the lock, so most callers assert its effect
        // without waiting.
        Emulator.frame(() -> s.handleCommand(command));
    }

    static void press(final int keys) throws Exception {
        Emulator.frame(() -> s.pendingKeys |= keys);
        // Polls up to 40 × 50 ms for the loop to clear pendingKeys, then waits four more frames
        // for the key's effect.
        for (int i = 0; i < 40 && s.pendingKeys != 0; i++) {
            Thread.sleep(50);
        }
        Emulator.waitFrames(4);
    }

    static void waitFor(int screen, int seconds) throws Exception {
        // Polls 20 times a second for the given seconds, then asserts, so a timeout reports both
        // expected and actual index.
        for (int i = 0; i < seconds * 20 && s.getCurrentIndex() != screen; i++) {
            Thread.sleep(50);
        }
        assertEquals(screen, s.getCurrentIndex());
    }

    static Widget focused() throws Exception {
        Field f = GameScreen.class.getDeclaredField("focusedItem");
        f.setAccessible(true);
        return (Widget) f.get(s);
    }

    static int focusedText() throws Exception {
        return focused().part(1).getText();
    }

    static Widget find(int id) {
        return s.getRootLayer().find(id);
    }

    static void mainMenu() throws Exception {
        // Below phase 8 the way in is still running (a1 reaches phase 8 on the main menu), so this
        // waits for screen 3 and answers it with 15:0 as a1 does.
        if (s.phase < 8) {
            waitFor(3, 10);
            run(Command.pack(15, 0));
        }
        run(39);
        waitFor(5, 1);
    }

    // Loading, the sound question (no: command 15:0), splash, title, then any key: the main menu
    @Test
    public void a1WayIn() throws Exception {
        waitFor(3, 10);
        assertEquals(Command.pack(15, 1), focused().getSelectAction());
        press(DOWN);
        assertEquals(Command.pack(15, 0), focused().getSelectAction());
        press(FIRE);
        // Choosing 15:0 leaves state 4 at 0, the state a3's sound toggle flips.
        assertEquals(0, s.getState(4));
        waitFor(1, 1);
        waitFor(2, 4);
        press(1 << 10);
        waitFor(5, 2);
        assertEquals(8, s.phase);
        assertEquals(408, focusedText());
    }

    // Up/down move the focus, fire selects, the right soft key and the back key go back
    @Test
    public void a2MovingInMenus() throws Exception {
        mainMenu();
        press(DOWN);
        assertEquals(409, focusedText());
        press(FIRE);
        waitFor(8, 1);
        press(RIGHT_SOFT);
        waitFor(5, 1);
        // Coming back restores the focus on the item that opened screen 8.
        assertEquals(409, focusedText());
        press(UP);
        press(UP);
        assertEquals(416, focusedText());
        press(FIRE);
        waitFor(27, 1);
        assertEquals(11, s.getRootLayer().find(22).childAt(0).getSelectAction());
        // The back key returns to screen 5 from here, as the right soft key did from screen 8.
        press(BACK);
        waitFor(5, 1);
        // The main menu's bar holds two soft keys, text 417 on the left.
        Widget bar = find(10);
        assertEquals(2, bar.getChildCount());
        assertEquals(417, bar.childAt(0).getText());
        assertTrue(bar.childAt(0).getBounds().left < bar.childAt(1).getBounds().left);
        press(LEFT_SOFT);
        waitFor(27, 1);
    }

    // Sound on/off and the debug toggle (command 24), then reset progress (50)
    @Test
    public void a3Options() throws Exception {
        mainMenu();
        // On screen 8 fire flips state 4 between 0 and 1, and 24:4 flips it again.
        run(Command.pack(18, 8));
        int sound = s.getState(4);
        press(FIRE);
        assertEquals(1 - sound, s.getState(4));
        run(Command.pack(24, 4));
        assertEquals(sound, s.getState(4));
        // 24:7 toggles cheat 0, so two runs leave it as it was.
        run(Command.pack(24, 7));
        assertTrue(s.isCheatOn(0));
        run(Command.pack(24, 7));
        assertFalse(s.isCheatOn(0));
        run(Command.pack(18, 13));
        assertEquals(424, find(9).getText());
        // Command 50 keeps screen 8 and sets state 0 back to 0; a5 shows state 0 holding the
        // chosen vehicle.
        run(50);
        assertEquals(8, s.getCurrentIndex());
        assertEquals(0, s.getState(0));
    }

    // A world's stage list, the stage info (layer 8), a special stage's intro and on to its info, the world (44/45), next stage (32)
    @Test
    public void a4Stages() throws Exception {
        mainMenu();
        run(Command.pack(18, 17));
        press(FIRE);
        waitFor(19, 1);
        assertEquals("Meadow", Text.get(43));
        Widget list = find(22);
        assertEquals(9, list.getChildCount());
        Widget first = list.childAt(0);
        assertEquals(Command.pack(28, 0), first.getAction());
        assertEquals(38, first.part(1).getText());
        assertTrue(first.isEnabled());
        assertFalse(list.childAt(5).isEnabled());
        press(FIRE);
        waitFor(12, 1);
        Widget layer = s.getRootLayer();
        assertEquals(8, layer.getLayerId());
        assertEquals(3, layer.find(48).getChildCount());
        assertNotNull(layer.findChild(44));
        assertNotNull(layer.find(57));
        assertEquals(427, focusedText());
        press(BACK);
        waitFor(19, 1);
        // Stage 9 first shows an intro, screen 28, with text 273; its left soft key goes on to the
        // stage info.
        run(Command.pack(28, 9));
        waitFor(28, 1);
        assertEquals(273, find(6).getText());
        press(LEFT_SOFT);
        waitFor(12, 1);
        // Text 27 follows the stage shown: Collect for stage 9 here, Score after 32 moves on from
        // stage 0.
        assertEquals("Collect", Text.get(27));
        run(45);
        waitFor(19, 1);
        run(Command.pack(28, 0));
        // 26 starts stage 0 on screen 24; after 36, 39 and 32 the info shows again on screen 12.
        run(26);
        waitFor(24, 1);
        run(36);
        run(39);
        run(32);
        waitFor(12, 1);
        assertEquals("Score", Text.get(27));
    }

    // The vehicle screen: three stat bars of five cells; 47 picks, 48/49 keep the choice
    @Test
    public void a5Vehicle() throws Exception {
        mainMenu();
        run(Command.pack(28, 0));
        run(Command.pack(18, 11));
        Widget bars = find(58);
        assertEquals(3, bars.getChildCount());
        assertEquals(5, bars.childAt(0).find(61).getChildCount());
        assertEquals(295, bars.childAt(0).part(1).getText());
        run(Command.pack(47, 3));
        run(Command.pack(48, 3));
        // Vehicle 3 stays chosen in state 0 for the tests after this one.
        assertEquals(3, s.getState(0));
        assertEquals(12, s.getCurrentIndex());
    }

    // Stats (108) scroll, achievements (124) open their details, unlockables (screen 30)
    @Test
    public void a6Lists() throws Exception {
        mainMenu();
        run(Command.pack(18, 9));
        Widget list = find(35);
        assertEquals(26, list.getChildCount());
        int top = list.childAt(0).getBounds().top;
        press(DOWN);
        // One step down scrolls the rows, so the first row's top moves up.
        assertTrue(list.childAt(0).getBounds().top < top);
        run(19);
        run(Command.pack(18, 10));
        list = find(35);
        // 24 rows, the row count DataTest checks for table 124.
        assertEquals(24, list.getChildCount());
        press(FIRE);
        // Fire opens row 0's details as element 20 under it; moving the focus closes them.
        assertNotNull(list.childFor(0).find(20));
        press(DOWN);
        assertNull(list.childFor(0).find(20));
        // the list scrolls to keep the focused item in view
        for (int i = 0; i < 12; i++) {
            press(DOWN);
        }
        Emulator.waitFrames(10);
        // After 12 more steps and 10 settling frames the focused row must lie within the list's
        // bounds.
        assertTrue(focused().getBounds().top >= list.getBounds().top);
        assertTrue(focused().getBounds().bottom <= list.getBounds().bottom);
        run(19);
        run(Command.pack(18, 30));
        assertTrue(find(35).getChildCount() > 0);
    }

    // More games, help and about pages, exit's yes runs command 11
    @Test
    public void a7Pages() throws Exception {
        mainMenu();
        run(58);
        // 58 opens screen 6 only when Audio.linkUrl is set to something other than nolink or none,
        // otherwise screen 7.
        assertEquals(Audio.linkUrl != null && !"nolink".equals(Audio.linkUrl) && !"none".equals(Audio.linkUrl) ? 6 : 7,
                s.getCurrentIndex());
        run(19);
        run(41);
        assertEquals(25, s.getCurrentIndex());
        assertEquals(436, find(12).childAt(0).getText());
        run(19);
        run(Command.pack(18, 26));
        assertEquals(26, s.getCurrentIndex());
    }

    // An interruption in a menu (the canvas hidden) shows screen 15; continue (34) goes back
    @Test
    public void a8Interruption() throws Exception {
        mainMenu();
        run(Command.pack(18, 8));
        // Called directly, outside a frame: hiding and showing the canvas in a menu brings up
        // screen 15.
        s.hideNotify();
        s.showNotify();
        assertEquals(15, s.getCurrentIndex());
        // Fire on screen 15 goes back to the menu that was open, still in phase 8.
        press(FIRE);
        waitFor(8, 1);
        assertEquals(8, s.phase);
    }

    // Layout: a column gives its list what the header and the bar leave; an overlay places by anchor
    @Test
    public void b1Layout() throws Exception {
        Emulator.frame(() -> {
            Widget root = new Widget();
            // The loaded tree holds header 5, list 22 and bar 10; the two soft keys made by setup
            // go into the bar.
            root.load(86, 87, 5);
            Widget left = new Widget();
            left.setup(86, 13);
            left.setLabel(417);
            Widget right = new Widget();
            right.setup(86, 14);
            right.setLabel(418);
            root.find(10).add(left);
            root.find(10).add(right);
            // update comes before layout; the 240 × 320 area then splits top to bottom into
            // header, list and bar with no gap, each soft key 4 px in from its side of the bar.
            root.update(s);
            Rect area = new Rect();
            area.set(0, 0, 240, 320);
            root.layout(area, s);
            Rect header = root.find(5).getBounds(), list = root.find(22).getBounds(), bar = root.find(10).getBounds();
            assertEquals(0, header.top);
            assertEquals(header.bottom, list.top);
            assertEquals(list.bottom, bar.top);
            assertEquals(320, bar.bottom);
            assertEquals(240, list.getWidth());
            assertEquals(bar.left + 4, left.getBounds().left);
            assertEquals(bar.right - 4, right.getBounds().right);
        });
    }

    // Focus moves skip what is disabled or not focusable, and wrap
    @Test
    public void b2FocusMoves() throws Exception {
        Emulator.frame(() -> {
            Widget list = new Widget();
            list.load(86, 22);
            Widget[] items = new Widget[4];
            for (int i = 0; i < 4; i++) {
                items[i] = new Widget();
                items[i].load(86, 87, 24);
                // items[2] gets condition 1 and items[1] is made unselectable; flags 40 skip both,
                // so from items[0] the next match is items[3], wrapping back to items[0], or null
                // without wrap.
                items[i].setCondition(i == 2 ? 1 : 2);
                list.add(items[i]);
            }
            items[1].setSelectable(false);
            list.update(s);
            assertSame(items[0], list.findByFlags(40));
            assertSame(items[3], list.findNext(items[0], 40, true));
            assertSame(items[0], list.findNext(items[3], 40, true));
            assertNull(list.findNext(items[3], 40, false));
            assertSame(items[3], list.findPrevious(items[0], 40, true));
        });
    }

    // A condition goes through the screen; a soft key hides while its condition fails
    @Test
    public void b3Conditions() throws Exception {
        Emulator.frame(() -> {
            Widget key = new Widget();
            key.setup(86, 13);
            // Condition 23 is decided by the screen's isEnabled(23) and condition 2 enables; 3:2
            // disables, and update reports true for it.
            key.setCondition(23);
            key.update(s);
            assertEquals(s.isEnabled(23), key.isEnabled());
            key.setCondition(2);
            key.update(s);
            assertTrue(key.isEnabled());
            key.setCondition(Command.pack(3, 2));
            assertTrue(key.update(s));
            assertFalse(key.isEnabled());
            key.setSelectable(true);
            // While disabled the key is not found by flags 8 even when selectable; with condition
            // 2 again flags 40 find it.
            assertNull(key.findByFlags(8));
            key.setCondition(2);
            key.update(s);
            assertSame(key, key.findByFlags(40));
        });
    }
}
