/*
 * Rides stages on the emulated Game2d and checks the rules behind a ride: movement, drawing, goals
 * and stars, replays, vehicles, long tracks, slopes, track contact, tricks, crashes, pause and
 * restart. All tests share one static screen. enter moves it into a stage with commands 28 and 26,
 * and frames calls refresh directly inside one Emulator.frame, so a call advances an exact number
 * of ticks with the loop held off. Positions are fixed point at 2048 to a pixel, so x shifts right
 * by 11.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

// Riding a stage, through Game2d as the MIDlet runs it, then the rules.
public class RideTest {
    private static MissionScreen s;

    @BeforeClass
    public static void start() throws Exception {
        s = Emulator.start();
        // Waits up to 400 frames for phase 5 before any test enters a stage.
        for (int i = 0; i < 400 && s.phase < 5; i++) {
            Emulator.waitFrames(1);
        }
    }

    private static void command(final int command) {
        Emulator.frame(new Runnable() {
            public void run() {
                s.handleCommand(command);
            }
        });
    }

    // Picks a stage from the stage menu (28) and starts it from its intro (26).
    private static void enter(final int stage) {
        Emulator.frame(new Runnable() {
            public void run() {
                // The stage number sits from bit 10 of command 28; 26 then starts the picked
                // stage, and phase 9 is the ride.
                s.handleCommand(28 | stage << 10);
                s.handleCommand(26);
            }
        });
        assertEquals(9, s.phase);
    }

    // Runs the screen's frames (at most n) while the phase stays the same; returns the ticks ridden.
    private static int frames(final int n) {
        final int[] time = new int[1];
        Emulator.frame(new Runnable() {
            public void run() {
                int phase = s.phase;
                // The clock before is subtracted and the clock after added, giving the ticks
                // ridden; a phase change, such as the goal opening the results, ends the loop
                // early.
                time[0] = -s.player.getTime();
                for (int i = 0; i < n && s.phase == phase; i++) {
                    s.refresh();
                }
                time[0] += s.player.getTime();
            }
        });
        return time[0];
    }

    private static int x(Player2 player) {
        Point p = new Point();
        ((Actor) player).getPoint(p);
        return p.x >> 11;
    }

    @Test
    public void ridesAStageUnderTheKeys() {
        enter(0);
        int x = x(s.player);
        s.keyPressed(Canvas.KEY_NUM2);
        // Sixty frames give sixty ticks only if no phase change came, and the rider must gain more
        // than 150 px in them.
        assertEquals(60, frames(60));
        s.keyReleased(Canvas.KEY_NUM2);
        assertTrue("throttle moves the rider", x(s.player) > x + 150);
        Image image = Image.createImage(240, 320);
        Graphics g = new Graphics();
        g.bind(image.getGraphics());
        synchronized (s) {
            s.paint(g);
        }
        int[] rgb = new int[240 * 320];
        image.getRGB(rgb, 0, 240, 0, 0, 240, 320);
        int ground = 0;
        int rider = 0;
        // Counts pixels of exactly the ground and rider colours; more than 2000 and 10 of them
        // must appear.
        for (int i = 0; i < rgb.length; i++) {
            ground += (rgb[i] & 0xFFFFFF) == 0x8B5A2B ? 1 : 0;
            rider += (rgb[i] & 0xFFFFFF) == 0xC02020 ? 1 : 0;
        }
        assertTrue("the ground is drawn", ground > 2000);
        assertTrue("the rider is drawn", rider > 10);
        // the sky is lighter a band of 32 px lower, up to 12 bands below the track's top
        g.bind(image.getGraphics());
        // MapRenderer alone draws a 1 × 1 area at (0, 300), and that pixel must have the sky
        // colour expected there.
        new MapRenderer().draw(g, 0, 300, 1, 1);
        image.getRGB(rgb, 0, 1, 0, 300, 1, 1);
        assertEquals(0xA0D0FF, rgb[0] & 0xFFFFFF);
    }

    @Test
    public void reachingTheGoalShowsTheResultsWithStars() {
        int rides = Resources.get(108, 7, 4);
        enter(0);
        s.keyPressed(Canvas.KEY_NUM2);
        frames(1000);
        s.keyReleased(Canvas.KEY_NUM2);
        assertEquals(3, s.player.getState());
        assertEquals(14, s.currentIndex);
        int time = s.player.getTime();
        int three = Resources.get(121, 0, 4), two = Resources.get(121, 0, 5), one = Resources.get(121, 0, 6);
        // Stars from the time against columns 4, 5 and 6 of the stage's row: at or under column 4
        // gives 3, column 5 gives 2, column 6 gives 1, else 0.
        assertEquals(time <= three ? 3 : time <= two ? 2 : time <= one ? 1 : 0, s.stars);
        assertEquals(rides + 1, Resources.get(108, 7, 4));
    }

    // The ride just ridden, watched again from the results, ends where it ended
    @Test
    public void aWatchedRideEndsWhereTheRideEnded() {
        enter(1);
        s.keyPressed(Canvas.KEY_NUM2);
        frames(1000);
        s.keyReleased(Canvas.KEY_NUM2);
        assertEquals(14, s.currentIndex);
        int time = s.player.getTime();
        int x = x(s.player);
        // Command 31 replays the ride in phase 10; watched keeps that rider for the checks after
        // the replay, which ends on screen 12.
        command(31);
        assertEquals(10, s.phase);
        Player2 watched = s.player;
        frames(2000);
        assertEquals(12, s.currentIndex);
        assertEquals(3, watched.getState());
        assertEquals(time, watched.getTime());
        assertEquals(x, x(watched));
    }

    // The vehicle chosen (47 picks, 48 keeps) rides; a ride watched after another choice keeps its own.
    // Its ride is the stage's best (vehicle 3 is the faster), which the stage's info then shows.
    @Test
    public void theChosenVehicleRidesAndAWatchedRideKeepsItsVehicle() {
        int[] x = new int[2];
        for (int v = 0; v < 2; v++) {
            // v * 3 picks vehicle 0, then vehicle 3; 47 picks and 48 keeps it, then 60 ticks of
            // throttle give each its distance.
            command(47 | v * 3 << 10);
            command(48 | v * 3 << 10);
            enter(0);
            s.keyPressed(Canvas.KEY_NUM2);
            frames(60);
            s.keyReleased(Canvas.KEY_NUM2);
            x[v] = x(s.player);
        }
        // The stage 0 ride with vehicle 3 goes on from here to the goal.
        assertTrue("vehicle 3 has more power than vehicle 0", x[1] > x[0] + 20);
        s.keyPressed(Canvas.KEY_NUM2);
        frames(1000);
        s.keyReleased(Canvas.KEY_NUM2);
        assertEquals(14, s.currentIndex);
        int time = s.player.getTime();
        int end = x(s.player);
        String result = Text.get(122);
        // Choosing vehicle 0 now sets state 0 to 0, yet the replay must end at the same time and
        // x, so it rides vehicle 3 as recorded.
        command(47);
        command(48);
        assertEquals(0, s.getState(0));
        command(31);
        Player2 watched = s.player;
        frames(2000);
        assertEquals(time, watched.getTime());
        assertEquals(end, x(watched));
        // The stage's info, opened again, shows its best (text 8 in row 44): the time on the results
        command(28);
        assertEquals(8, s.getRootLayer().findChild(44).childAt(0).getText());
        // The word after the last space of the results text must end text 8.
        assertTrue(Text.get(8) + " / " + result, Text.get(8).endsWith(result.substring(result.lastIndexOf(' ') + 1)));
    }

    // A track longer than 1100 px: its finish line and far marker stay near its end
    @Test
    public void aLongTrackKeepsItsFinishNearItsEnd() throws Exception {
        int stream = Resources.get(113, 0, 0);
        // Bytes 9990: a header of three i-prefixed values, then 79 pairs of 30 0.
        StringBuffer data = new StringBuffer("bytes 9990\ni80 i0 i409600\n");
        for (int i = 1; i < 80; i++) {
            data.append("30 0 ");
        }
        Resources.parse(data.append('\n').toString());
        Field markers = s.getClass().getDeclaredField("startX");
        markers.setAccessible(true);
        Resources.set(113, 0, 0, 9990);
        try {
            enter(1);
            // startX, private to the screen, is set to -1 between entering stage 1 and entering
            // stage 0 on the new stream.
            markers.setInt(s, -1);
            enter(0);
            assertEquals(20, frames(20));
            assertEquals(2, s.player.getState());
            assertTrue(((Integer) SoundTest.field(s, "finishX")).intValue() >> 11 > 1100);
        } finally {
            // Puts the table cell back and enters stage 1 again, even when an assert fails.
            Resources.set(113, 0, 0, stream);
            enter(1);
        }
    }

    // Throttle pushes along the track under the rear wheel: here a slope of 1 in 2
    @Test
    public void throttlePushesAlongTheSlopeUnderTheRearWheel() {
        enter(0);
        Emulator.frame(new Runnable() {
            public void run() {
                Task task = new Task(false);
                task.pointCount = 2;
                // Two points from (0, 0) to (1000, 500) px: 500 per 1000 along, a slope of 1 in 2.
                task.points = new int[] {0, 0, 1000 << 11, 500 << 11};
                task.bounds.set(0, 0, 1000 << 11, 500 << 11);
                Actor a = (Actor) s.player;
                int[][] v = new int[2][];
                for (int held = 0; held < 2; held++) {
                    a.place(100 << 11, task);
                    // no contact with the track: what throttle adds is the push alone
                    Scene.setActive(null);
                    // held * 2 gives press(0) in the first run and press(2) in the second, both
                    // from the same place.
                    a.press(held * 2);
                    a.update(s.world);
                    v[held] = new int[] {a.body.points[2], a.body.points[3]};
                }
                Scene.setActive((SceneListener) s);
                // Subtracting the unthrottled entries 2 and 3 from the throttled ones leaves what
                // throttle added; its dy / dx must be within 0.05 of 0.5.
                int dx = v[1][0] - v[0][0];
                assertTrue(dx > 0);
                assertEquals(0.5, (double) (v[1][1] - v[0][1]) / dx, 0.05);
            }
        });
    }

    @Test
    public void pausesResumesAndRestarts() {
        enter(0);
        frames(10);
        command(36);
        assertEquals(11, s.phase);
        // In phase 11 the clock stands, so ten frames add no ticks; after 37 ten frames add ten.
        assertEquals(0, frames(10));
        command(37);
        assertEquals(9, s.phase);
        assertEquals(10, frames(10));
        final int[] time = new int[1];
        Emulator.frame(new Runnable() {
            public void run() {
                s.handleCommand(38);
                s.handleCommand(26);
                time[0] = s.player.getTime();
            }
        });
        assertEquals(9, s.phase);
        assertEquals(0, time[0]);
    }

    @Test
    public void everyStageTypePlaysByItsRule() {
        // a stage of each mode 0-5; a ride that only rides scores nothing
        int[] stages = {0, 2, 1, 3, 5, 7};
        for (int mode = 0; mode < 6; mode++) {
            enter(stages[mode]);
            assertEquals(mode, Resources.get(121, stages[mode], 0));
            // Modes 4 and 5 give control mode 1, lower modes 0.
            assertEquals(mode >= 4 ? 1 : 0, s.player.getControlMode());
            s.keyPressed(Canvas.KEY_NUM2);
            frames(1000);
            s.keyReleased(Canvas.KEY_NUM2);
            assertEquals(14, s.currentIndex);
            int time = s.player.getTime();
            int limit = Resources.get(121, stages[mode], 4);
            assertEquals("mode " + mode, mode <= 1 ? (time <= limit ? 3 : 2) : 0, s.stars);
        }
    }

    @Test
    public void aPointMeetsTheTrackAndARiderRestsOnIt() {
        enter(0);
        Emulator.frame(new Runnable() {
            public void run() {
                Task task = new Task(false);
                task.pointCount = 3;
                task.points = new int[] {0, 100 << 11, 50 << 11, 100 << 11, 100 << 11, 50 << 11};
                Point position = new Point();
                Point velocity = new Point();
                Point hit = new Point();
                position.set(60 << 11, 80 << 11);
                velocity.set(10 << 11, 20 << 11);
                // From (60, 80) moving (10, 20) the path meets the segment y = 150 − x a third of
                // the way, near x 63.3 px; a negative result marks the hit, position ends at x 70
                // on the track.
                assertTrue(task.raycast(position, velocity, hit, 1024) < 0);
                assertEquals(70 << 11, position.x);
                assertEquals(task.sampleAt(70 << 11), position.y);
                assertTrue(hit.x > 60 << 11 && hit.x < 70 << 11);
                position.set(10 << 11, 50 << 11);
                // From (10, 50) the move ends at y 70, short of the flat segment at y 100, so the
                // result is positive.
                assertTrue(task.raycast(position, velocity, hit, 1024) > 0);
                Actor a = (Actor) s.player;
                for (int i = 0; i < 40; i++) {
                    a.update(s.world);
                }
                int[] p = a.body.points;
                assertTrue(a.body.state[3] > 0 && a.body.state[4] > 0);
                // (v + 2047) >> 11 rounds up to whole pixels; the y of body points 0 and 1 must
                // both round up to 200.
                assertEquals(200, p[1] + 2047 >> 11);
                assertEquals(200, p[6] + 2047 >> 11);
                assertEquals(2, a.getState());
            }
        });
    }

    // Lifts the rider 200 px and turns it by taps of lean (256 back), stopping the turn
    // (512 forward) after the given angle; returns the trick landed, or -1.
    private static int jump(Actor a, double angle) {
        int[] p = a.body.points;
        // Each body point takes five ints with y second, so this lifts every point 200 px.
        for (int b = 0; b < p.length; b += 5) {
            p[b + 1] -= 200 << 11;
        }
        for (int i = 0; i < 6; i++) {
            a.update(s.world);
        }
        double turned = 0;
        double last = 0;
        int taps = 0;
        int trick = -1;
        for (int t = 0; t < 100 && a.isBusy(); t++) {
            // Four taps of 256 lean back first; once the turn passes angle, up to four taps of 512
            // stop it.
            if (taps < 4 || turned > angle && taps < 8) {
                a.setInput(taps++ < 4 ? 256 : 512);
            }
            a.update(s.world);
            // Angle of the line from body point 0 to point 1; IEEEremainder brings each change
            // into −π to π, so passing ±π counts as a small step.
            double now = Math.atan2(p[6] - p[1], p[5] - p[0]);
            turned += Math.abs(Math.IEEEremainder(now - last, 2 * Math.PI));
            last = now;
            trick = Math.max(trick, a.getTrickIndex());
        }
        a.update(s.world);
        return Math.max(trick, a.getTrickIndex());
    }

    @Test
    public void aLandedFlipScoresAndACrashCostsTheMultiplier() {
        enter(1);
        Emulator.frame(new Runnable() {
            public void run() {
                Actor a = (Actor) s.player;
                // Text 265 set to 400 and reloaded, so the 500 scored below passes it and the
                // pop-up bar reaches level 1.
                Text.set(265, "400");
                Player2.reloadTexts();
                assertEquals(1, jump(a, 2 * Math.PI - 0.5));
                assertEquals(2, a.getState());
                assertEquals(500, a.getScore());
                assertEquals(1, a.getItemCounts()[1]);
                assertEquals(2, a.getMultiplier());
                assertEquals(1, a.getBarCount());
                assertEquals("a pop-up grows past the score of text 265", 1, a.getBarLevels()[a.getBarStart()]);
                s.refreshLayout();
                // upside down, head first onto the track
                int[] p = a.body.points;
                for (int b = 0; b < p.length; b += 5) {
                    // y' = 2·p[11] − y mirrors each point across the y of body point 2, turning
                    // the rider upside down.
                    p[b + 1] = 2 * p[11] - p[b + 1];
                }
                boolean crashed = false;
                for (int i = 0; i < 60 && !crashed; i++) {
                    a.update(s.world);
                    crashed = a.hasEvent(16);
                }
                assertEquals(5, a.getState());
                // The crash, event 16, leaves state 5 and drops the multiplier from 2 to 1.
                assertEquals(1, a.getMultiplier());
                for (int i = 0; i < 40 && !a.needsRespawn(); i++) {
                    a.update(s.world);
                }
                a.respawn();
                assertEquals(2, a.getState());
                assertEquals(a.getTargetX() >> 11, a.body.points[0] >> 11);
            }
        });
    }

    @Test
    public void starsFollowTheStageLimits() {
        // stage 1 scores: 1500, 3600 and 6200 for 1, 2 and 3 stars
        int[] scores = {1499, 1500, 3600, 6200};
        for (int stars = 0; stars < 4; stars++) {
            enter(1);
            // 1499 must get 0 stars while exactly 1500, 3600 and 6200 get 1, 2 and 3, so each
            // limit counts as reached.
            s.player.score = scores[stars];
            s.player.finish();
            frames(1);
            assertEquals(14, s.currentIndex);
            assertEquals(stars, s.stars);
        }
    }
}
