/*
 * Checks the game's data as Resources and Text serve it: table shapes, that the text ids tables
 * and code name all resolve, the links between tables 121 and 122, the parser's handling of an
 * unterminated last line, text parameters, number formats and packed numbers. One test starts the
 * emulated MIDlet to see values written through MissionScreen come back after a pause, a new game
 * and a resume.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

// The game's data: every table and text the code reads, as the code reads it.
public class DataTest {
    @BeforeClass
    public static void load() {
        // Runs once before any test of the class, so every table and text read below comes from
        // the data loaded in mode 0.
        Resources.setMode(0);
    }

    @Test
    public void tablesHaveTheRowsAndColumnsTheCodeReads() {
        // Each triple is a table id, its row count and its column count; {124, 24, 7} asks table
        // 124 for 24 rows of 7 columns.
        int[][] shapes = {{53, 6, 1}, {83, 4, 3}, {107, 12, 2}, {108, 28, 6}, {118, 4, 6}, {121, 50, 16},
                {122, 49, 4}, {124, 24, 7}, {131, 2, 8}, {133, 3, 7}};
        for (int i = 0; i < shapes.length; i++) {
            assertEquals("rows of " + shapes[i][0], shapes[i][1], Resources.sizeOf(shapes[i][0]));
            assertEquals("columns of " + shapes[i][0], shapes[i][2], Resources.widthOf(shapes[i][0]));
        }
        assertEquals(248, Resources.loadBytes(9).length);
        // getTable gives table 124's cells flat, so its length is rows times columns: 24 × 7 =
        // 168.
        assertEquals(7 * 24, Resources.getTable(124).length);
    }

    @Test
    public void everyTextATableNamesExists() {
        int[][] columns = {{53, 0}, {107, 0}, {107, 1}, {108, 0}, {118, 0}, {124, 0}, {124, 1}};
        for (int i = 0; i < columns.length; i++) {
            for (int row = 0; row < Resources.sizeOf(columns[i][0]); row++) {
                int id = Resources.get(columns[i][0], row, columns[i][1]);
                assertTrue("text " + id, Text.get(id).length() > 0);
            }
        }
        int[] used = {0, 2, 3, 4, 5, 6, 7, 8, 28, 33, 34, 35, 37, 38, 39, 40, 41, 42, 83, 118, 123, 124, 125, 227,
                268, 269, 272, 273, 275, 276, 277, 278, 295, 296, 297};
        for (int i = 0; i < used.length; i++) {
            assertTrue("text " + used[i], Text.get(used[i]).length() > 0);
        }
    }

    @Test
    public void progressPagesOpenStagesInOrderAndEveryStageCanOpen() {
        for (int row = 1; row < 49; row++) {
            assertTrue(Resources.get(122, row, 3) > Resources.get(122, row - 1, 3));
        }
        for (int stage = 0; stage < 50; stage++) {
            // Column 14 of a stage's row is either negative or a row of table 122 whose column 0
            // names that same stage back.
            int page = Resources.get(121, stage, 14);
            assertTrue(page < 0 || Resources.get(122, page, 0) == stage);
            int mode = Resources.get(121, stage, 0);
            int three = Resources.get(121, stage, 4);
            int one = Resources.get(121, stage, 6);
            // Modes 0 and 1 need column 4 below column 6, every other mode above it; RideTest
            // gives three stars in modes 0 and 1 to times at or under column 4.
            assertTrue("stage " + stage, mode <= 1 ? three < one : three > one);
        }
    }

    // Progress, stats and the options state written by MissionScreen are read back by it
    @Test
    public void recordsKeepProgressStatsAndOptions() throws Exception {
        final MissionScreen screen = Emulator.start();
        for (int i = 0; i < 200 && screen.phase < 5; i++) {
            Thread.sleep(50);
        }
        // Runs under the screen's lock, so no frame of the loop falls between these steps.
        Emulator.frame(new Runnable() {
            public void run() {
                Resources.set(108, 20, 4, 77);
                Resources.set(124, 3, 5, 9);
                screen.setState(7, 1);
                screen.onPause();
                // The values are cleared and a new game started after the pause, so the asserts
                // below hold only if they come back from the stored records.
                Resources.set(108, 20, 4, 0);
                Resources.set(124, 3, 5, 0);
                screen.startNewGame();
                screen.onResume();
            }
        });
        assertEquals(77, Resources.get(108, 20, 4));
        assertEquals(9, Resources.get(124, 3, 5));
        assertEquals(1, Resources.loadRecord(0)[7]);
        String[] stores = javax.microedition.rms.RecordStore.listRecordStores();
        assertTrue(java.util.Arrays.asList(stores).contains("GAME2D_opt"));
        assertTrue(java.util.Arrays.asList(stores).contains("GAME2D_his"));
    }

    // A file's last table row, byte values or comment with no newline after it still ends its resource
    @Test
    public void aLastLineWithNoNewlineEndsItsResource() {
        Resources.parse("table 9990 2\n1 2");
        assertEquals(2, Resources.get(9990, 0, 1));
        Resources.parse("bytes 9991\n5 6\n# the end");
        assertEquals(2, Resources.loadBytes(9991).length);
    }

    @Test
    public void textsFillTheirParameter() {
        // Text 28 takes parameter slot 2, read each time the text is fetched, so setting the slot
        // again changes the text.
        Text.setParam(2, "Meadow-3");
        Text.setParamId(28, 2);
        assertEquals("Next: Stage Meadow-3", Text.get(28));
        Text.setParam(2, "Canyon-1");
        assertEquals("Next: Stage Canyon-1", Text.get(28));
        // A negative id gives the empty string instead of failing.
        assertEquals("", Text.get(-1));
    }

    @Test
    public void numbersAreFormatted() {
        // 65432 reads as 1 minute, 5 seconds and 432 thousandths, shown to hundredths as 05.43.
        assertEquals("1:05.43", Text.formatTime(65432));
        assertEquals("1,234,567", Text.formatCount(1234567));
        assertEquals("12.3", Text.formatDecimal(123));
    }

    @Test
    public void packedNumbersReadAsCommands() {
        assertEquals(Command.pack(28, 5), Resources.number("28:5"));
        // With three fields the middle one unpacks as the index (7) and the last as the group
        // (10).
        int condition = Resources.number("16:7:10");
        assertEquals(7, Command.unpackIndex(condition));
        assertEquals(10, Command.unpackGroup(condition));
    }
}
