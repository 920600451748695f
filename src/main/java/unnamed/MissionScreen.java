/*
 * Runs a mission game screen as a phase state machine (startup and intro, menus, live run, run
 * without key input, pause, end of run), driven by setPhase, handleCommand and the per-frame
 * refresh, which also steps the players in whole 1024-unit ticks. Progress lives in shared fields
 * (levelStats with seven ints for each of 50 stages, listOffset, solvedMask and unlockMask) that
 * applyResult and scrollPages update, saveProgress and saveStats write, and loadProgress and
 * loadStats read back. Menu layers are filled and restyled through the onLayerReady, onItemAdded
 * and onLayerLaidOut callbacks. paintHud draws the timer or rolling score, bar texts and charge
 * meters with stroked glyphs whose segment data startNewGame loads, so startNewGame must run
 * before any digits are drawn.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;


/**
 * Subclasses supply advance(dt); refresh calls it every frame with 1024 and, in run phases, again
 * with the leftover fraction of the tick accumulator.
 */
public abstract class MissionScreen extends GameScreen {
    private long startTimeMillis;
    /**
     * Seven ints per stage for 50 stages (350 in all): offset 1 holds the best star count, offset
     * 3 the best score or time, and offsets 2, 4 and 5 are counters raised by bumpStat. loadStats
     * replaces the whole array.
     */
    private int[] levelStats;
    /**
     * Ride data of the latest scored run per stage, taken from the player in applyResult;
     * bestRides gets the same reference when that run set a new best.
     */
    private byte[][] lastRides;
    private byte[][] bestRides;
    private boolean resumed;
    private boolean retry;
    /**
     * State machine step: 1 to 7 startup and intro, 8 menus, 9 live run with key input, 10 run
     * without key input, 11 paused, 12 end of run (settles into 8), 13 set by command 33.
     */
    public int phase;
    /**
     * Set by command 40; while it equals phase, refresh skips the timer waits of phases 3, 6 and 7
     * and lets phase 1 move on.
     */
    private int lastPhase;
    public int highlightIndex;
    public int focusIndex;
    public Player2[] players;
    public Player2 player;
    public World world;
    public int targetIndex = -1;
    public int goalKind;
    public int goalTicks;
    /**
     * Set once stepPlayer has ended a live run on the goal check and applied its result; it stops
     * a second applyResult when the player finishes and sends the pause command down the command
     * 35 path.
     */
    private boolean warned;
    /**
     * Marks that the finish of the current run has been handled, so the check in refresh scores it
     * at most once; loadStage clears it.
     */
    private boolean finished;
    /**
     * Countdown of the 90-tick wait after an achievement is earned; while it is positive
     * checkAchievement only decrements it and condition 12 is true.
     */
    private int waitTicks;
    private int achievementIndex;
    /**
     * True when the stage's world (column 2 of table 121) is 0; such stages take their item masks
     * into flagMask and add no list progress in applyResult or command 56.
     */
    private boolean locked;
    /**
     * Item bits granted for the current locked stage only; loadStage clears it and hasPage ORs it
     * with solvedMask.
     */
    private int flagMask;
    private int gainA;
    /**
     * Fraction of the time scale, in 1/1024 units, carried from one frame to the next so slow or
     * fast scales add up over frames.
     */
    private int accum;
    private int tickCount;
    public int scrollX;
    public int scrollY;
    /**
     * Whole ticks to run this frame, taken from accum; the step loop counts it below zero.
     */
    private int ticks;
    private int stageIndex;
    private int stageValue;
    public int stars;
    private boolean hasBest;
    private boolean hasHint;
    private int newStars;
    /**
     * Bit i set means item i is owned; loadProgress starts it with bits 0, 1, 4 and 8 and
     * scrollPages adds unlockable rewards.
     */
    private int solvedMask;
    /**
     * Bit i set means vehicle i is unlocked; bit 0 is set before a record is read and scrollPages
     * adds vehicle rewards.
     */
    private int unlockMask;
    /**
     * Progress counter compared with column 3 of table 122: each page row whose threshold it
     * reaches counts as passed and grants that row's stage, vehicle and unlockable.
     */
    private int listOffset;
    /**
     * Result widgets for the pages passed by the latest scrollPages call; the result screen adds
     * them once and then drops the list.
     */
    private Vector pageWidgets;
    private boolean hasLink;
    private int pendingStage;
    private int stageType;
    private int shownStage = -1;
    private int returnPage;
    private int stageMode;
    /**
     * A non-negative value marks a session that is not live: isPlaying returns false and refresh
     * takes the stepping path; enterStage resets it to -1.
     */
    public int pendingSlot = -1;
    private int chosenIndex;
    private int pickedIndex;
    private int layoutWidth;
    private int layoutHeight;
    public int layoutCenterX;
    public int layoutCenterY;
    /**
     * Twelve cells are allocated; layoutHud fills 0 to 2 (icon row near the bottom) and 3 to 6
     * (left, right, up and down arrows).
     */
    private Rect[] hudRects;
    private int[] hudAlpha;
    private int[] hudFlags;
    private boolean wasPaused;
    public Rect layoutBounds;
    private int queuedPhase = -1;
    private int soundChoice = -1;
    private int linkCount = 4;
    private int[] pageSlots = {29, 30, 31, 32};
    private static final int[] linkTypes = {33, 34, 35};
    private static final int[] checkIcons = {272, 268, 269};
    private static final int[] checkLabels = {275, 276, 277, 278};
    private StringBuffer debugBuf = new StringBuffer();
    private int[] colOffA = new int[9];
    private int[] colOffB = new int[9];
    private int shakeAmount;
    private static int[] iconIds = {20, 21, 22, 23};
    private int[] triOrder = new int[3];
    private Point[] triPoints = new Point[3];
    /**
     * Glyph size of the HUD digits in 10-bit fixed point (6144 is 6 px); setViewportSize rescales
     * both with the screen.
     */
    private int timerW = 6144;
    private int timerH = 4096;
    private int lastDigitsValue = 0;
    private int lastLinesValue = 0;
    /**
     * Progress of the score roll from 0 to 1024; at 1024 or more the current digits are drawn
     * still.
     */
    private int digitScroll = 1024;
    /**
     * Two nine-char buffers that paintHud swaps on each score change, so the old digits stay
     * available for the roll.
     */
    private char[] digitsPrev = new char[9];
    private char[] digitsCur = new char[9];
    private int prevDigitCount = 0;
    private int digitCount = 3;
    private char[] linesDigits = new char[9];
    private int linesDigitCount = 0;
    /**
     * ARGB colours of the bar texts, indexed by the bar level clamped to 0..3.
     */
    private int[] barColors = {-1, -256, -32768, -65536};
    /**
     * Pairs of 3x3 grid point indexes forming the stroke segments of each glyph; loaded in
     * startNewGame and read by drawGlyph.
     */
    private byte[] fontData;
    private int barY;
    /**
     * Number of list points still needed to reach the next page, shown as star widgets on the
     * stage menu.
     */
    private int pageSpan;
    public int listStyleId;

    protected abstract void advance(int dt);

    /**
     * players has two slots and bestRides one entry per stage, matching the 50-stage loops
     * elsewhere.
     */
    public MissionScreen() {
        setSceneId(138);
        actionTableId = 131;
        listStyleId = 85;
        stateId = 0;
        players = new Player2[2];
        bestRides = new byte[50][];
        layoutBounds = new Rect();
    }

    public void setViewportSize(int w, int h) {
        super.setViewportSize(w, h);

        // The layout bounds must be set before layoutHud and updateLayout, which read the fields
        // derived from them.
        layoutBounds.setViewport(viewport);

        layoutWidth = layoutBounds.getWidth();
        layoutHeight = layoutBounds.getHeight();
        layoutCenterX = layoutBounds.getCenterX();
        layoutCenterY = layoutBounds.getCenterY();

        Resources.load(12);
        layoutHud();

        // Digit sizes scale with the shorter side against a 240-pixel base. For 480x320, base is
        // 320*1024/240 = 1365, giving timerW 8190 (about 8 px) and timerH 5460; neither goes below
        // 4096 (4 px).
        int base = (Math.min(w, h) << 10) / 240;
        timerW = base * 6144 >> 10;
        timerH = base * 4096 >> 10;
        timerW = Math.max(4096, timerW);
        timerH = Math.max(4096, timerH);

        updateLayout();
    }

    /**
     * Does nothing unless resource 82 is loaded; the arrays are allocated once and positions are
     * recomputed on every call.
     */
    private void layoutHud() {
        if (Resources.isLoaded(82)) {
            if (hudRects == null) {
                hudRects = new Rect[12];
                hudAlpha = new int[12];
                hudFlags = new int[12];
                for (int i = 0; i < 12; i++) {
                    hudRects[i] = new Rect();
                }
            }

            int iconW = Resources.frameWidth(2);
            int iconH = Resources.frameHeight(2);
            int barH = Resources.frameHeight(5);
            Rect a = layoutBounds;

            // score row items (0..2)
            int y0 = a.top + (a.getHeight() * 988 >> 10) - iconH;
            barY = y0 + (iconH - barH >> 1);

            // left column
            int leftX = a.left + (a.getWidth() * 200 >> 10);
            // center column
            int centerX0 = a.getCenterX() - iconW / 2 - 1;
            // right column
            int rightX = centerX0 + iconW + 1 + (centerX0 - leftX - iconW - 3) + 2;
            hudRects[0].set(leftX, y0, iconW, iconH);
            hudRects[1].set(centerX0, y0, iconW, iconH);
            hudRects[2].set(rightX, y0, iconW, iconH);

            // These masks are the same key codes that refresh consumes for the three single-shot
            // inputs.
            hudFlags[0] = 1040;
            hudFlags[1] = 129;
            hudFlags[2] = 8196;
            hudAlpha[0] = 1;
            hudAlpha[1] = 1;
            hudAlpha[2] = 1;

            int x = a.getCenterX();
            y0 = a.top + (a.getHeight() - iconH) / 2;
            // Horizontal arrows sit a quarter of the shorter side left and right of the centre;
            // the vertical reach uses that distance too but is cut when less room than two icon
            // heights is left above the bottom.
            int spread = Math.min(a.getWidth(), a.getHeight()) / 4;
            int reach = a.bottom - iconH * 2 - y0;
            if (reach > spread) {
                reach = spread;
            }

            int arrowW = Resources.frameWidth(6);
            int arrowH = Resources.frameHeight(6);

            // left
            Rect cell = hudRects[3];
            cell.set(0, 0, arrowW, arrowH);
            cell.setCenter(x - spread, y0);

            // right
            cell = hudRects[4];
            cell.set(0, 0, arrowW, arrowH);
            cell.setCenter(x + spread, y0);

            // up
            cell = hudRects[5];
            cell.set(0, 0, arrowW, arrowH);
            cell.setCenter(x, y0 - reach);

            // down
            cell = hudRects[6];
            cell.set(0, 0, arrowW, arrowH);
            cell.setCenter(x, y0 + reach);
        }
    }

    public final void ensureInitialized() {
        super.ensureInitialized();
    }

    /**
     * Sets the four record names only when none are set yet; entries 0 and 2 get suffixes while 1
     * and 3 use the bare prefix. A null or "NULL" app name gives an empty prefix.
     */
    protected final void onLoad() {
        if (Resources.getSaveNames() == null) {
            String s[] = new String[linkCount];
            String name = appInfo[0];
            if ("NULL".equals(name) || name == null) {
                name = "";
            }
            s[0] = name + "_opt";
            s[1] = name + "";
            s[2] = name + "_his";
            s[3] = name + "";

            Resources.setSaveNames(s);
        }
    }

    public final void loadAppInfo() {
        super.loadAppInfo();
        Audio.linkUrl = Audio.readLink(Component.instance.app);
        // setPhase(1) moves straight on to phase 2, which selects screen 0 and starts timer 0.
        setPhase(1);
    }

    /**
     * After the intro phases, regaining focus picks sound choice 1 when the current screen's back
     * index is 5, and 0 otherwise.
     */
    public final void onVisibility(boolean focus) {
        super.onVisibility(focus);
        if (phase > 7 && focus) {
            if (backIndexes[currentIndex] == 5) {
                setSoundChoice(1);
                return;
            }
            setSoundChoice(0);
        }
    }

    /**
     * Phases up to 7 are refused while the current screen has flag 4, and setting the phase it
     * already has does nothing, so entry actions run once per change. The loop lets phase 12
     * continue into phase 8 within the same call.
     */
    private void setPhase(int newState) {
        while (true) {
            if (newState <= 7 && currentIndex >= 0 && hasFlag(currentIndex, 4)) {
                return;
            }
            if (newState == phase) {
                return;
            }
            phase = newState;
            switch (newState) {
                // Phase 1 has no entry action of its own and moves on to 2 at once.
                case 1:
                    setPhase(2);
                    return;

                case 2:
                    setCurrentIndex(0);
                    setTimer(0, 2500);
                    return;

                case 4:
                    return;

                case 5:
                    setCurrentIndex(3);
                    return;

                case 6:
                    setCurrentIndex(1);
                    setTimer(0, 2500);
                    return;

                // startTimeMillis taken here is the reference checkAchievement uses when it
                // records earned times.
                case 7:
                    setCurrentIndex(2);
                    startTimeMillis = System.currentTimeMillis();
                    setTimer(1, 6000);
                    return;

                case 9:
                    setSound(1);
                    setSoundChoice(2);
                    return;

                case 10:
                    setSound(2);
                    setSoundChoice(1);
                    return;

                case 11:
                    if (soundPlayer != null) {
                        soundPlayer.pause();
                    }
                    return;

                // A live run saves both records and shows screen 14 in the slot of screen 32,
                // keeping the old screen as its back index. A run that is not live returns to
                // screen 32 when it was started from there, otherwise it reloads the stage and
                // shows screen 12.
                case 12:
                    if (isPlaying()) {
                        saveProgress();
                        saveStats();
                        if (32 != currentIndex) {
                            backIndexes[32] = (byte) currentIndex;
                            super.storeFocusIndex();
                            currentIndex = 32;

                            if (rootLayer != null) {
                                rootLayer = null;
                            }
                        }
                        selectCell(14);
                    } else {
                        saveProgress();

                        if (wasPaused) {
                            selectCell(32);
                        } else {
                            loadPageInfo(stageIndex);
                            enterStage(0, stageIndex);
                            setCurrentIndex(12);
                        }
                    }

                    // The next loop pass settles the machine in menu phase 8.
                    newState = 8;
                    continue;

                default:
                    break;
            }
            return;
        }
    }

    /**
     * Cases re-enter this method with packed commands, such as 32 issuing 28 for the next page;
     * ids not listed here go to the superclass.
     */
    public final void handleCommand(int c) {
        // command id in the low 10 bits, argument above
        int arg = c >> 10;
        switch (c & 0x3ff) {
            case 15:
                super.handleCommand(c);
                // Command 15 during phase 5 moves on to the intro timer of phase 6.
                if (phase == 5) {
                    setPhase(6);
                    return;
                }
                break;

            case 16:
                return;

            // Command 26 starts the live run (phase 9) when the previous screen was 12; from
            // anywhere else it opens screen 12.
            case 26: {
                int previous = currentIndex;
                selectCell(24);
                if (previous == 12) {
                    setPhase(9);
                    break;
                }
                selectCell(12);
                return;
            }

            case 27:
                selectCell(12);
                return;

            // Command 28 loads page arg and enters it as a live entry so its texts are set, then
            // shows screen 28 for locked stages and screen 12 otherwise.
            case 28:
                loadPageInfo(arg);
                enterStage(0, pendingStage);
                if (locked) {
                    selectCell(28);
                    return;
                }
                selectCell(12);
                return;

            case 29:
            case 30:
            case 31: {
                // wasPaused records whether the session starts from screen 32, so phase 12 can
                // return there afterwards.
                wasPaused = false;
                if (getCurrentIndex() == 32) {
                    wasPaused = true;
                    resetCell();
                }

                // Mode 1 for 29, 2 for 31 and 3 for 30; enterStage turns 1 and 2 into resumed and
                // 3 into retry, so isPlaying is false and the run steps in phase 10.
                int mode = 0;
                if (c == 29) {
                    mode = 1;
                }
                if (c == 31) {
                    mode = 2;
                }
                if (c == 30) {
                    mode = 3;
                }

                enterStage(mode, pendingStage);
                selectCell(24);
                setPhase(10);
                addStat(14, 1);
                return;
            }

            // Command 32 moves to the next unlocked page. When its world differs from the one last
            // shown, the row of the listStyleId table whose column 3 holds the packed command (44,
            // world) becomes the return page, or -1 when no row matches.
            case 32: {
                int next = nextPage(stageIndex);
                int stage = Resources.get(121, next, 2);
                if (stage != shownStage) {
                    shownStage = stage;
                    int table = Resources.get(listStyleId, 0);
                    int rows = Resources.sizeOf(table);
                    int key = Command.pack(44, stage);
                    int found;
                    int i = 0;
                    while (true) {
                        if (i >= rows) {
                            found = -1;
                            break;
                        }
                        if (key == Resources.get(table, i, 3)) {
                            found = i;
                            break;
                        }
                        i++;
                    }
                    returnPage = found;
                    setBackIndex(returnPage, 17);
                }
                handleCommand(Command.pack(28, next));
                return;
            }

            // Command 33 keeps the current phase in queuedPhase so command 34 can restore it when
            // screen 15 closes.
            case 33:
                selectCell(15);
                queuedPhase = phase;
                setPhase(13);
                return;

            case 34: {
                int prev = getPreviousIndex();
                // With no choice made yet, mode 2 is used when the previous screen was 14 or 32
                // and mode 1 otherwise.
                if (soundChoice == -1) {
                    if (prev != 14 && prev != 32) {
                        soundChoice = 1;
                    } else {
                        soundChoice = 2;
                    }
                }

                soundPlayer.setMode(soundChoice);
                setSoundChoice(soundChoice);
                resetCell();

                if (queuedPhase != -1) {
                    setPhase(queuedPhase);
                    queuedPhase = -1;
                    return;
                }
                break;
            }

            // Command 35 opens screen 16 with 24 as its back screen, pauses, and issues 23 to
            // refresh the layer.
            case 35:
                clearPending();
                selectCell(16);
                setBackIndex(16, 24);
                setPhase(11);
                handleCommand(23);
                return;

            case 36:
                // Once the goal check has ended a live run, pausing takes the command 35 path
                // instead.
                if (isPlaying() && warned) {
                    handleCommand(35);
                    return;
                }
                setPhase(11);
                selectCell(16);
                return;

            // Command 37 resumes: phase 9 for a live run and 10 otherwise, with a matching tone
            // when state 4 is non-zero.
            case 37: {
                int next = isPlaying() ? 9 : 10;
                super.handleCommand(19);
                if (getState(4) != 0) {
                    if (next == 9) {
                        playTone(2);
                    } else {
                        playTone(1);
                    }
                }
                setPhase(next);
                return;
            }

            // Command 38 restarts the current stage; coming from screen 16 it also counts the
            // restart and stops the sound. Selecting 24 and then 12 leaves screen 12 current.
            case 38:
                if (currentIndex == 16) {
                    addStat(8, 1);
                    bumpStat(4, 1);
                    if (soundPlayer != null) {
                        soundPlayer.stop();
                    }
                }
                resetCell();
                loadPageInfo(stageIndex);
                enterStage(0, stageIndex);
                setPhase(8);
                selectCell(24);
                selectCell(12);
                return;

            case 39:
                setPhase(8);
                setCurrentIndex(5);
                return;

            case 40:
                if (isEnabled(5)) {
                    lastPhase = phase;
                    return;
                }
                break;

            case 41:
                selectCell(25);
                return;

            case 42:
                setSound(2);
                setSoundChoice(1);
                return;

            case 44:
                shownStage = arg;
                returnPage = currentIndex;
                Text.set(43, Text.get(Resources.get(53, shownStage, 0)));
                setSound(2);
                setSoundChoice(1);
                return;

            case 45:
                setPhase(8);
                setCurrentIndex(returnPage);
                setSound(2);
                setSoundChoice(1);
                return;

            case 46: {
                // Command 46 focuses the stored vehicle, or vehicle 0 when the stored one is not
                // unlocked.
                int linkIndex = getState(0);
                if (!hasUnlock(linkIndex)) {
                    linkIndex = 0;
                }
                focusIndexes[11] = (byte) linkIndex;
                return;
            }

            case 47: {
                // Command 47 fills the comparison meters for vehicle arg: for each of three
                // columns of table 118 it takes the min and max over four rows and lights 1 to 5
                // of the five cells.
                pickedIndex = arg;
                if (getCurrentIndex() == 11) {
                    Widget y1 = getRootLayer().find(58);
                    int columns[] = {
                        4, 3, 5
                    };
                    for (int i = 0; i < 3; i++) {
                        Widget y2 = y1.childAt(i);
                        int modeValue = columns[i];
                        int maxValue = Integer.MIN_VALUE;
                        int minValue = Integer.MAX_VALUE;
                        int chosenVal = 0;
                        for (int j = 0; j < 4; j++) {
                            int v = Resources.get(118, j, modeValue);
                            // Column 3 is combined with column 4 as the square root of their
                            // product.
                            if (modeValue == 3) {
                                v = MathUtils.sqrt(v * Resources.get(118, j, 4));
                            }
                            if (v > maxValue) {
                                maxValue = v;
                            }
                            if (v < minValue) {
                                minValue = v;
                            }
                            if (j == pickedIndex) {
                                chosenVal = v;
                            }
                        }

                        // Example: min 10, max 30 and chosen 20 give 1 + 4*10/20 = 3 lit cells;
                        // the minimum lights 1 cell and the maximum 5.
                        int scaled = 1 + 4 * (chosenVal - minValue) / (maxValue - minValue);
                        Widget y3 = y2.find(61);
                        int k;
                        for (k = 0; k < scaled; k++) {
                            y3.childAt(k).setImage(Resources.spriteFrame(1, 0));
                        }
                        for (; k < 5; k++) {
                            y3.childAt(k).setImage(Resources.spriteFrame(1, 1));
                        }
                    }
                    handleCommand(23);
                }
                return;
            }

            case 48:
                handleCommand(Command.pack(49, arg));
                return;

            case 49: {
                // Command 49 stores the picked vehicle in state 0 and enters the pending stage; a
                // non-negative stageValue shows screen 28 first, otherwise command 26 follows.
                chosenIndex = pickedIndex;
                setState(0, chosenIndex);
                enterStage(0, pendingStage);
                boolean opened;
                if (stageValue >= 0) {
                    selectCell(28);
                    opened = true;
                } else {
                    opened = false;
                }
                if (!opened) {
                    handleCommand(Command.pack(26, pendingStage));
                    return;
                }
                break;
            }

            case 50:
                // Command 50 erases both records and reloads, which puts progress and stats back
                // to their defaults.
                Resources.deleteRecord(1);
                Resources.deleteRecord(2);
                setState(0, 0);
                loadProgress();
                loadStats();
                resetCell();
                return;

            case 51:
                return;

            case 52:
                resetCell();
                return;

            case 53:
                return;

            case 54: {
                // Command 54 adds a description box under achievement row index; the find(20)
                // check keeps repeated presses from adding a second box.
                int index = Command.unpackArg(c);
                Widget entry = getRootLayer().find(35).childFor(index);
                if (entry.find(20) == null) {
                    // The row counts as done when column 6 equals 1 or column 5 is non-zero;
                    // otherwise text 227 replaces its description.
                    int done = (Resources.get(124, index, 6) == 1 ? 1 : 0)
                            | (Resources.get(124, index, 5) != 0 ? 1 : 0);
                    int textId = Resources.get(124, index, 1);
                    if (done == 0) {
                        textId = 227;
                    }

                    Widget box = new Widget();
                    box.load(86, 20);
                    box.setLayout(Widget.VERTICAL);
                    box.setAlign(20);

                    Widget y1 = new Widget();
                    y1.load(86, 26);
                    y1.setAlign(4);
                    y1.setSize(Text.fontHeight(4), 1);
                    y1.setAnchor(24);
                    y1.setColor(-7117306);
                    y1.setFilled(true);

                    Widget y2 = new Widget();
                    y2.load(86, 16);
                    y2.setAlign(4);
                    y2.setAnchor(4);
                    y2.setColor(-11911904);
                    y2.setFilled(true);
                    y2.setText(textId);

                    box.add(y1);
                    box.add(y2);
                    entry.add(box);
                    handleCommand(23);
                }
                return;
            }

            case 55: {
                // Command 55 removes the box that command 54 added, when there is one.
                int index = Command.unpackArg(c);
                Widget entry = getRootLayer().find(35).childFor(index);
                Widget box = entry.find(20);
                if (box != null) {
                    entry.remove(box);
                }
                return;
            }

            case 56:
                // Command 56 adds arg to the list progress unless the stage is locked.
                if (!locked) {
                    scrollPages(arg);
                    return;
                }
                break;

            case 57: {
                String s[] = new String[6];
                s[0] = Text.get(-1);
                s[1] = Text.get(-1);
                s[2] = Text.get(-1);
                s[3] = Text.get(-1);
                s[4] = Text.get(-1);
                s[5] = Text.get(-1);
                Text.get(-1).toLowerCase();
                return;
            }

            case 58:
                // Command 58 opens screen 6 when a link other than "nolink" or "none" is known,
                // and screen 7 otherwise.
                if (Audio.linkUrl != null && !Audio.linkUrl.equals("nolink")
                        && !Audio.linkUrl.equals("none")) {
                    selectCell(6);
                    return;
                }
                selectCell(7);
                return;

            case 59: {
                // Command 59 opens the link and then stops; if opening throws, the screen keeps
                // running.
                String url = Audio.linkUrl;
                try {
                    Launcher.open(getMidlet(), url);
                    stop();
                    break;
                } catch (Exception e) {
                    return;
                }
            }

            case 60:
                selectCell(-1);
                return;

            default:
                super.handleCommand(c);
                break;
        }
    }

    public final void setSoundChoice(int t) {
        // The choice is kept here as well so command 34 can reuse it.
        soundChoice = t;
        super.setSoundChoice(t);
    }

    /**
     * Adds gained to listOffset (clamped at 0) and, when it grew, builds one result widget per
     * page threshold passed, granting that page's rewards on the way.
     */
    private void scrollPages(int gained) {
        pageWidgets = null;

        int offset = listOffset + gained;
        if (offset < 0) {
            offset = 0;
        }
        int idx;
        // Only growth builds widgets; findPageIndex gives the first page still ahead of the old
        // offset.
        if (offset > listOffset && (idx = findPageIndex()) >= 0) {
            int slot = 0;
            int line = Resources.get(122, idx, 3);
            int shown = listOffset;
            // Walks pages in order while their threshold is within the new offset. Example: old
            // offset 3, gain 4, thresholds 5 and 7: both pages are passed and each gets two stars
            // (5 - 3, then 7 - 5).
            for (; line <= offset && idx < 49; line = Resources.get(122, idx, 3)) {
                if (pageWidgets == null) {
                    pageWidgets = new Vector();
                }
                int param = -1;
                String text = "";

                // When a row has several rewards, the last of stage, vehicle and unlockable
                // decides the text parameter shown.
                int openedStage = Resources.get(122, idx, 0);
                if (openedStage > 0) {
                    int world = Resources.get(121, openedStage, 2);
                    int number = Resources.get(121, openedStage, 3);
                    param = 5;
                    text = Text.get(Resources.get(53, world, 0)) + "-" + number;
                }

                int vehicle = Resources.get(122, idx, 1);
                if (vehicle > 0) {
                    // Vehicle and unlockable rewards become bits in unlockMask and solvedMask,
                    // which saveProgress writes.
                    unlockMask |= 1 << vehicle;
                    int name = Resources.get(118, vehicle, 0);
                    param = 6;
                    text = Text.get(name);
                }

                int unlockable = Resources.get(122, idx, 2);
                if (unlockable > 0) {
                    solvedMask |= 1 << unlockable;
                    int title = Resources.get(107, unlockable, 0);
                    param = 7;
                    text = Text.get(title);
                }

                Widget y1 = new Widget();
                y1.inflate(86, 87, 10);
                Widget y2 = y1.find(52);
                y2.setText(pageSlots[slot]);
                Text.setParam(param, text);
                Text.setParamId(pageSlots[slot], param);

                // one star per step between the page lines
                int op = line - shown;
                shown += op;
                Widget y3 = y1.find(73);

                for (int i = 0; i < op; i++) {
                    Widget y4 = new Widget();
                    y4.load(86, 54);
                    y3.add(y4);
                }

                pageWidgets.addElement(y1);

                slot++;
                if (++idx >= 49) {
                    break;
                }
            }
        }

        // The new offset is stored even without growth, and stat 1 records it.
        listOffset = offset;
        addStat(1, listOffset);
    }

    /**
     * Index of the first of the 49 page rows whose threshold lies above listOffset, or -1 when all
     * are passed.
     */
    private int findPageIndex() {
        int idx = -1;
        for (int i = 0; i < 49; i++) {
            if (Resources.get(122, i, 3) > listOffset) {
                idx = i;
                break;
            }
        }

        return idx;
    }

    public final void onLayerReady(Widget layer, int screen) {
        super.onLayerReady(layer, screen);

        // Each layer is adjusted after the superclass has built it, chosen by screen number or
        // layer id.
        if (screen == 5) {
            Widget y1 = layer.find(8);
            y1.setSize(0, Text.fontHeight(0));
        } else if (layer.getLayerId() == 8) {
            Widget menu = layer;

            Widget y1 = menu.find(6);
            Widget y2 = menu.findChild(44);

            if (!hasHint) {
                y2.addFlag(Widget.HIDDEN);
            }

            for (int i = 0; i < pageSpan; i++) {
                Widget y3 = new Widget();
                y3.load(86, 54);
                y2.add(y3);
            }

            Widget y3 = new Widget();
            y3.load(86, 52);
            y2.add(y3);

            // Stages of type 3 get a row of item icons inserted before the label of each of the
            // three tiers.
            if (stageType == 3) {
                Widget y4 = menu.locate(48, -1);

                for (int i = 0; i < 3; i++) {
                    Widget y8 = y4.childAt(i);
                    Widget y9 = y8.find(52);
                    Widget y10 = buildCheckRow(i, -1);
                    y8.insert(y9.getIndex(), y10);
                }
            }

            Widget y4 = menu.find(22);

            // After a first layout, the height left between header and list is turned into a
            // spacer of half that amount minus 2.
            if (y4 != null) {
                menu.layout(clipRect, this);

                Widget y5 = menu.find(48);
                int slack = y4.getBounds().top - y1.getBounds().bottom - y5.getBounds().getHeight();
                if (slack > 0) {
                    Widget y6 = menu.find(57);
                    y6.setSize(layoutWidth, (slack >> 1) - 2);
                }
            }
        } else if (screen == 14) {
            Widget layout = layer;
            Widget y2 = layout.find(67);
            if (isEnabled(23)) {
                // New stars from applyResult appear as star widgets, followed by the page widgets
                // built by scrollPages; the list is dropped after use so it is shown once.
                if (newStars > 0) {
                    // row
                    Widget y3 = layout.find(63);
                    for (int i = 0; i < newStars; i++) {
                        Widget y4 = new Widget();
                        y4.load(86, 54);
                        y3.add(y4);
                    }

                    // page label
                    if (pageWidgets != null) {
                        Widget y4 = layout.find(65);
                        for (int i = 0; i < pageWidgets.size(); i++) {
                            y4.add((Widget) pageWidgets.elementAt(i));
                        }

                        Widget y5 = layout.find(66);

                        if (y5 != null) {
                            Widget y6 = new Widget();
                            y6.load(86, 44);
                            y5.add(y6);
                        }
                    }

                    pageWidgets = null;
                }

                // done text
                y2.setText(123);

                // count
                Widget y3 = layout.find(79);
                y3.setColor(-1072947132);
                y3.setFilled(true);

            } else {
                Widget y3 = layout.find(68);

                y2.setText(124);

                y3.setColor(-1057030144);

                Widget y4 = new Widget();
                y4.load(86, 70);
                y4.setText(84);

                // row
                Widget y5 = y3.find(71);

                // medal row
                if (stageMode == 3) {
                    Widget y6 = buildCheckRow(0, starsFor(player));
                    y6.setAlign(3);
                    y5.add(y6);

                    // hint row
                    y5.setLayout(Widget.HORIZONTAL);
                    y5.setAlign(3);
                    y5.setAnchor(0);
                    y4.setAlign(6);
                    y4.setTextAlign(6);
                    y4.setAnchor(0);
                    y4.setPadding(10, 0);
                }

                y5.add(y4);

                y3.setFilled(true);
            }
        } else if (screen == 11) {
            // grid
            Widget y2 = layer.find(58);
            int slot[] = {
                295, 296, 297
            };
            for (int i = 0; i < 3; i++) {
                Widget y3 = new Widget();
                y3.inflate(86, 87, 6);
                y2.add(y3);

                y3.setLabel(slot[i]);
            }
        } else if (screen == 30) {
            // Screen 30 lists owned items among 12 slots in three groups of four. Group headers
            // are added in order before the first owned item, so an item in group 2 also brings
            // headers 0 and 1.
            Widget h = layer;
            int headerMask = 0;
            int nextIndex = 0;
            for (int i = 0; i < 12; i++) {
                if (hasPage(i)) {
                    for (int j = 0; j < 3; j++) {
                        if (i >= j << 2 && (headerMask & 1 << j) == 0) {
                            Widget y3 = new Widget();
                            y3.load(86, 36);
                            y3.setAlign(3);
                            y3.setLayout(Widget.HORIZONTAL);
                            Widget y4 = new Widget();
                            y4.load(86, 30);
                            y4.setText(linkTypes[j]);
                            y4.setAlign(3);
                            y4.setTextAlign(3);
                            y3.add(y4);

                            nextIndex = addItem(h, y3, nextIndex);
                            headerMask |= 1 << j;
                        }
                    }

                    Widget y3 = new Widget();
                    y3.load(86, 36);
                    y3.setLayout(Widget.HORIZONTAL);
                    y3.setSelectable(true);

                    Widget y4 = new Widget();
                    y4.load(86, 26);
                    y3.add(y4);

                    Widget y5 = new Widget();
                    y5.load(86, 30);
                    // i >> 2 picks the group text and i & 3 the label inside the group.
                    y5.setText(checkIcons[i >> 2]);
                    y3.add(y5);

                    Widget y6 = new Widget();
                    y6.load(86, 30);
                    y6.setAlign(6);
                    y6.setText(checkLabels[i & 3]);
                    y3.add(y6);

                    Widget y7 = new Widget();
                    y7.load(86, 27);
                    y7.setImage(Resources.spriteFrame(10, i));
                    y3.add(y7);

                    Widget y8 = new Widget();
                    y8.load(86, 20);
                    y8.setLayout(4);
                    y8.setAlign(20);

                    Widget y9 = new Widget();
                    y9.load(86, 30);
                    y9.setStyle(4);
                    y9.setText(Resources.get(107, i, 0));
                    y8.add(y9);

                    Widget y10 = new Widget();
                    y10.load(86, 30);
                    y10.setStyle(4);
                    y10.setText(Resources.get(107, i, 1));
                    y8.add(y10);
                    y3.add(y8);

                    nextIndex = addItem(h, y3, nextIndex);
                }
            }
        } else if (screen == 28) {
            // Screen 28 shows text 273 and the stage value taken by loadPageInfo.
            Widget y2 = layer;
            Widget y3 = y2.find(6);
            y3.setText(273);
            Widget y4 = y2.find(15);
            y4.setText(stageValue);
        }

        // wide screens give the second column a fixed width
        if (layoutHeight > 0 && (layoutWidth << 10) / layoutHeight > 1540 && layer.getLayerId() == 13) {
            int col2w = layoutWidth * 3 / 4;
            Widget children[] = new Widget[10];
            int n = layer.collect(15, children, 0);

            for (int i = 0; i < n; i++) {
                children[i].setSize(col2w, 0);
            }
        }
    }

    protected final void onItemAdded(Widget root, int table) {
        if (table == 108) {
            // stats list
            int nameStyle = Resources.get(listStyleId, 3);
            int valueStyle = Resources.get(listStyleId, 4);
            int rows = Resources.sizeOf(table);
            int nextIndex = 0;
            for (int i = 0; i < rows; i++) {
                int id = Resources.get(table, i, 0);
                int state = Resources.get(table, i, 4);
                int key = Resources.get(table, i, 3);
                int type = Resources.get(table, i, 2);
                int flags = Resources.get(table, i, 5);
                // Rows with flag bit 1 are left out.
                if ((flags & 1) == 0) {
                    switch (type) {
                        case 6:
                            // Type 6 values are scaled by 1380/1024 (about 1.35); 100 becomes 134.
                            Text.set(key, Text.formatDecimal(state * 1380 >> 10));
                            break;

                        case 7:
                            Text.set(key, Text.formatTime(state));
                            break;

                        case 8:
                            Text.set(key, Text.formatCount(state));
                            break;

                        default:
                            Text.set(key, String.valueOf(state));
                            break;
                    }
                    Widget y2 = new Widget();
                    y2.inflate(nameStyle, valueStyle, 34);
                    Widget y3 = y2.childAt(0);
                    Widget y4 = y2.childAt(1);
                    y3.setPadding(8, 0);
                    y4.setPadding(8, 0);
                    y3.setText(id);
                    y4.setText(key);
                    nextIndex = addItem(root, y2, nextIndex);
                }
            }

            return;
        }

        // Table 124 is the achievement list; each row is selectable.
        if (table == 124) {
            // meter list
            int nameStyle = Resources.get(listStyleId, 3);
            int valueStyle = Resources.get(listStyleId, 4);
            int rows = Resources.sizeOf(table);
            int nextIndex = 0;
            for (int i = 0; i < rows; i++) {
                int icon = Resources.get(table, i, 0);
                int key = Resources.get(table, i, 2);
                int line = Resources.get(table, i, 3);
                int state = Resources.get(table, i, 5);
                Widget y2 = new Widget();
                y2.inflate(nameStyle, valueStyle, 34);
                y2.setSelectable(true);
                // Focus and unfocus actions carry the row index above the low 10 bits, which
                // commands 54 and 55 unpack.
                y2.setAction(54 | i << 10);
                y2.setSecondaryAction(55 | i << 10);
                Widget y3 = y2.childAt(0);
                Widget y8 = y2.childAt(1);
                if (state != 0) {
                    Text.set(key, Text.get(118));
                } else if (line == 0) {
                    Text.set(key, Text.get(125));
                } else {
                    int condition = Resources.get(table, i, 4);
                    if ((condition & 0x3ff) == 16) {
                        Text.set(key, Text.get(Resources.get(108, Command.unpackIndex(condition), 4), Command.unpackGroup(condition)));
                    }
                }

                y3.setPadding(8, 0);
                y8.setPadding(8, 0);

                y3.setText(icon);
                y8.setText(key);

                nextIndex = addItem(root, y2, nextIndex);
            }

            return;
        }

        // Table 121 is the stage list; entries whose action is command 28 get their star frame
        // from table 83 when the page is unlocked and a lock frame otherwise, and an empty label
        // gets the stage-type text.
        if (table == 121) {
            Widget list = root.find(22);
            int count = list.getChildCount();

            for (int i = 0; i < count; i++) {
                Widget y3 = list.childAt(i);
                int action = y3.getAction();
                if ((action & 0x3ff) == 28) {
                    int key = action >> 10;

                    int id = Resources.spriteFrame(0, 4);
                    if (isPageUnlocked(key)) {
                        id = Resources.get(83, getLevelStat(key), 1);
                    }

                    Widget y4 = y3.part(0);
                    if (y4 != null) {
                        Widget y5 = y3.slot(y4.getSlot());
                        y5.setLayout(Widget.HORIZONTAL);
                        y4.setImage(id);
                    }

                    Widget y6 = y3.part(1);
                    if (y6.getText() < 0) {
                        y6.setText(iconForType(key));
                    }
                }
            }
        }
    }

    protected final void onLayerLaidOut(int id) {
        // Screen 30: rows are indented by a tenth of the spare width and their label is padded by
        // half the rest, then the layer is laid out again.
        if (id == 30) {
            Widget root = rootLayer;
            Widget list = root.find(35);
            list.clearLayout();
            list.setAlign(3);
            int width = list.getBounds().getWidth();
            int spare = clipRect.getWidth() - width;
            int indent = spare / 10;
            int rest = spare - indent;
            int count = list.getChildCount();
            for (int i = 0; i < count; i++) {
                Widget row = list.childAt(i);
                row.setAnchor(4);
                if (row.getChildCount() > 3) {
                    Widget first = row.childAt(0);
                    first.setSize(indent, 1);
                    Widget label = row.childAt(3);
                    label.setPadding(rest >> 1, 0);
                }
            }
            root.layout(root.getBounds(), this);
            return;
        }
        if (id != 12 && id != 13) {
            // Screen 14 centres the row made of widgets 77 and 80 plus the result text:
            // (screenWidth - total) / 2 goes into spacer 26 before a final layout.
            if (id == 14) {
                Widget root = rootLayer;
                root.layout(root.getBounds(), this);
                Widget count = root.find(79);
                if (count != null) {
                    count.setSize(screenWidth, count.getBounds().getHeight());
                    Widget row = root.find(76);
                    if (row != null) {
                        Widget first = row.find(77);
                        first.layout(first.getBounds(), this);
                        int total = 0 + first.getBounds().getWidth();
                        Widget second = row.find(80);
                        second.layout(second.getBounds(), this);
                        total += second.getBounds().getWidth();
                        Widget text = root.find(78);
                        text.layout(text.getBounds(), this);
                        total += Text.width(122, text.getStyle());
                        // center the row
                        int gap = screenWidth - total >> 1;
                        Widget spacer = row.find(26);
                        spacer.setSize(gap, spacer.getBounds().getHeight());
                        spacer.layout(spacer.getBounds(), this);
                    }
                    root.layout(root.getBounds(), this);
                }
            }
            return;
        }
        // Screens 12 and 13 give up to three buttons the widest width plus 4 so they line up.
        Widget root = rootLayer;
        Widget buttons[] = new Widget[3];
        int n = root.collect(50, buttons, 0);
        int widest = 0;
        for (int i = 0; i < n; i++) {
            int width = buttons[i].getBounds().getWidth();
            if (width > widest) {
                widest = width;
            }
        }
        widest += 4;
        for (int i = 0; i < n; i++) {
            buttons[i].setSize(widest, 0);
        }
        handleCommand(23);
    }

    /**
     * Buttons 24, 28 and 29 use icon style 3 when disabled, 1 when enabled and 2 when focused; a
     * focused button is filled and its spacer widens to a 24th of the layout width (10 px at 240).
     */
    private void applyToggle(Widget o, boolean focused) {
        switch (o.getId()) {
            case 24:
            case 28:
            case 29: {
                Widget icon = o.childAt(0);
                Widget spacer = o.find(26);
                if (!o.isEnabled()) {
                    icon.setStyle(3);
                } else {
                    icon.setStyle(1);
                }
                if (focused) {
                    if (icon.getStyle() == 1) {
                        icon.setStyle(2);
                    }
                    o.setFilled(true);
                    spacer.setSize(layoutWidth / 24, 0);
                } else {
                    if (icon.getStyle() == 2) {
                        icon.setStyle(1);
                    }
                    o.setFilled(false);
                    spacer.setSize(0, 0);
                }
                handleCommand(23);
                return;
            }

            case 36:
                // Rows with id 36 outside layers 35 and 36 are filled while focused.
                if (o.getLayerId() != 36 && o.getLayerId() != 35) {
                    o.setColor(-1334006);
                    o.setFilled(focused);
                }
                break;

            default:
                break;
        }
    }

    public final void onItemFocused(Widget o) {
        super.onItemFocused(o);
        applyToggle(o, false);
    }

    public final void unfocusItem(Widget o) {
        super.unfocusItem(o);
        applyToggle(o, false);
    }

    public final void setFocusItem(Widget o) {
        super.setFocusItem(o);
        applyToggle(o, true);
    }

    public final void refreshLayout() {
        super.refreshLayout();

        // Sets the version parameter and three fixed number texts; during a pause the stage texts
        // are rebuilt as well.
        Text.setParam(0, app.getAppProperty("MIDlet-Version"));
        Text.set(265, String.valueOf(7000));
        Text.set(266, String.valueOf(15000));
        Text.set(267, String.valueOf(25000));

        if (phase == 11) {
            if (isPlaying()) {
                Text.setParamId(120, iconForType(stageIndex));
            }

            loadPageInfo(stageIndex);
        }

        // refresh player
        Player2.reloadTexts();
    }

    /**
     * fixedStars >= 0 forces the star count and leaves text 122 alone; otherwise stars come from
     * the stage's limits, columns 6, 5 and 4 for one, two and three stars, by stage mode.
     */
    private void applyResult(int fixedStars, Player2 player) {
        boolean isScore = false;
        boolean isTime = false;
        stars = 0;

        if (fixedStars >= 0) {
            stars = fixedStars;
        } else {
            int limit1 = Resources.get(121, stageIndex, 6);
            int limit2 = Resources.get(121, stageIndex, 5);
            int limit3 = Resources.get(121, stageIndex, 4);

            switch (stageMode) {
                case 0:
                case 1: {
                    // time type: lower is better
                    isTime = true;
                    int time = player.getTime();
                    // Example with limits 60, 45 and 30: a time of 40 beats 45 but not 30 and gets
                    // 2 stars; 70 gets 0.
                    stars = time <= limit3 ? 3 : time <= limit2 ? 2 : time <= limit1 ? 1 : 0;
                    break;
                }

                case 2:
                    isScore = true;
                    stars = starsFor(player, limit1, limit2, limit3);
                    break;

                case 3: {
                    isScore = true;
                    int hintValue = Resources.get(121, stageIndex, 10);
                    int starsValue = Resources.get(121, stageIndex, 9);
                    // Each tier needs its score limit and every item of its mask (columns 8, 9 and
                    // 10) collected.
                    stars = canUnlock(player, limit3, Resources.get(121, stageIndex, 8)) ? 3
                            : canUnlock(player, limit2, starsValue) ? 2
                            : canUnlock(player, limit1, hintValue) ? 1 : 0;
                    break;
                }

                case 4:
                    isScore = true;
                    stars = starsFor(player, limit1, limit2, limit3);
                    break;

                case 5:
                    isScore = true;
                    stars = starsFor(player, limit1, limit2, limit3);
                    break;

                default:
                    break;
            }

            // appendStarText decides hasBest and adds its marker, then the value follows it in
            // text 122.
            hasBest = false;
            StringBuffer sb = new StringBuffer();
            if (isScore) {
                int n = player.getScore();
                appendStarText(n, 1, sb);
                sb.append(n);
            } else if (isTime) {
                int n = player.getTime();
                appendStarText(n, -1, sb);
                sb.append(formatValue(0, n));
            }

            Text.set(122, sb.toString());
        }

        // level stats
        int off = stageIndex * 7;
        int old = levelStats[off + 1];
        int newVal = stars;
        newStars = 0;

        // Only an improvement counts: the gain in list points between the old and new star counts
        // (column 2 of table 83) goes to command 56 unless the stage is locked.
        if (newVal > old) {
            if (!locked) {
                int ostars = Resources.get(83, old, 2);
                newStars = Resources.get(83, newVal, 2) - ostars;

                handleCommand(56 | newStars << 10);
            }

            levelStats[off + 1] = stars;
        }

        // The ride is kept as the last one and, after a new best, also as the best one.
        lastRides[stageIndex] = player.getRide();
        if (hasBest) {
            bestRides[stageIndex] = lastRides[stageIndex];
        }
        updateHudCounters(stars);
    }

    /**
     * Counts the run by stage mode and by star count, then recomputes the completion percentages
     * and runs the achievement checks.
     */
    private void updateHudCounters(int quality) {
        switch (stageMode) {
            case 0:
            case 1:
                addStat(10, 1);
                break;
            case 4:
                addStat(11, 1);
                break;
            case 5:
                addStat(12, 1);
                break;
            default:
                addStat(9, 1);
                break;
        }

        addStat(7, 1);

        if (quality == 0) {
            addStat(15, 1);
        } else if (quality == 1) {
            addStat(16, 1);
        } else if (quality == 2) {
            addStat(17, 1);
        } else if (quality == 3) {
            addStat(18, 1);
        }

        if (hasBest) {
            addStat(13, 1);
        }

        // progress
        int completed = 0;
        int valId = 0;
        for (int i = 0; i < 50; i++) {
            completed += levelStats[valId + 1];
            valId += 7;
        }

        addStat(2, completed * 100 / 150);

        // Walks all 24 achievements; once one is earned the 90-tick wait starts and the remaining
        // calls only count it down.
        for (int i = 0; i < 24; i++) {
            achievementIndex = i;
            checkAchievement();
        }

        int count = 0;
        for (int i = 0; i < 24; i++) {
            if (Resources.get(124, i, 5) != 0) {
                count++;
            }
        }

        // 23 achievements make 100 percent; the cap keeps a 24th from pushing it higher.
        addStat(3, Math.min(100, count * 100 / 23));

        int idx = -1;
        for (int i = 0; i < 49; i++) {
            if (Resources.get(122, i, 3) >= listOffset) {
                idx = i;
                break;
            }
        }
        int pages = idx;
        if (idx < 0) {
            pages = 49;
        }

        addStat(4, pages * 100 / 49);
        // The overall percentage adds pages (49), achievements (23) and stars (150): 49 + 23 + 150
        // = 222.
        addStat(0, (pages + count + completed) * 100 / 222);

        for (int i = 0; i < 24; i++) {
            achievementIndex = i;
            checkAchievement();
        }

        achievementIndex = 0;
    }

    /**
     * dir 1 makes a higher score better and dir -1 a lower time; a stored best of 0 counts as
     * none, so a first result becomes the best. Example: best 500 and score 600 with dir 1 give
     * 500 < 600, a new best.
     */
    private void appendStarText(int score, int dir, StringBuffer sb) {
        int best = getPageStars(stageIndex);
        if (best == 0 || best * dir < score * dir) {
            levelStats[3 + stageIndex * 7] = score;
            hasBest = true;
        }

        if (hasBest) {
            sb.append(Text.get(83));
            sb.append(" ");
        }
    }

    /**
     * Score thresholds checked from the top tier down; below min1 gives 0.
     */
    private static int starsFor(Player2 player, int min1, int min2, int min3) {
        int score = player.getScore();
        if (score >= min3) {
            return 3;
        }
        if (score >= min2) {
            return 2;
        }
        if (score >= min1) {
            return 1;
        }

        return 0;
    }

    // bit set for every item type the player has not collected
    private static int starsFor(Player2 player) {
        int mask = 0;
        int counts[] = player.getItemCounts();
        for (int i = 0; i < 12; i++) {
            if (counts[i] > 0) {
                mask |= 1 << i;
            }
        }
        return ~mask;
    }

    /**
     * True only when no item in mask is uncollected and the score reaches minStars.
     */
    private boolean canUnlock(Player2 player, int minStars, int mask) {
        if ((starsFor(player) & mask) != 0) {
            return false;
        }

        if (player.getScore() < minStars) {
            return false;
        }

        return true;
    }

    public final boolean hasPage(int i) {
        // Item i is available when its bit is in solvedMask or flagMask, or when cheat 1 is on.
        int bit = 1 << i;
        return ((solvedMask | flagMask) & bit) == bit || isCheatOn(1);
    }

    /**
     * Drops pending presses of all five input keys, so one press cannot become a second input on a
     * later frame.
     */
    private void resetCheats() {
        consumeKey(129);
        consumeKey(520);
        consumeKey(8196);
        consumeKey(2050);
        consumeKey(1040);
    }

    public final void refresh() {
        switch (phase) {
            case 1:
                if (lastPhase == phase) {
                    setPhase(2);
                }
                break;

            case 2:
                // Phase 2 hands command 9 to the superclass until condition 5 holds, then moves to
                // 3.
                if (!isEnabled(5)) {
                    handleCommand(9);
                    break;
                }
                setPhase(3);
                break;

            case 3:
                // Phase 3 waits for timer 0 unless lastPhase matches, then loads the game and
                // shows screen 3.
                if (!isTimerDone(0) && lastPhase != phase) {
                    break;
                }
                startNewGame();
                setPhase(5);
                break;

            case 6:
                if (!isTimerDone(0) && lastPhase != phase) {
                    break;
                }
                setPhase(7);
                break;

            case 7: {
                // Phase 7 waits for timer 1 (6000) and then enters the menus through retryLevel.
                boolean pressed = isTimerDone(1);
                if (!pressed && lastPhase != phase) {
                    break;
                }
                retryLevel();
                break;
            }

            default:
                break;
        }

        if (currentIndex == 5) {
            if (0 >= 1024) {
                Resources.load(65);
                Resources.load(34);
                Resources.load(12);
            }
        }

        // Runs are stepped only while the root layer is not an interactive menu layer.
        if (!isInteractive(rootLayer)) {
            if (phase != 9 && phase != 10 && pendingSlot < 0) {
                advance(1024);
            } else {
                if (phase == 9) {
                    Player2 current = player;
                    int input = 0;
                    // The first matching key wins; the single-shot inputs clear the other pending
                    // keys, while 256 and 512 are read only while the player is busy.
                    if (current.isControllable()) {
                        if (consumeKey(1040)) {
                            input = 1024;
                            resetCheats();
                        } else if (consumeKey(129)) {
                            input = 64;
                            resetCheats();
                        } else if (consumeKey(8196)) {
                            input = 128;
                            resetCheats();
                        } else if (current.isBusy()) {
                            if (consumeKey(520)) {
                                input = 256;
                            } else if (consumeKey(2050)) {
                                input = 512;
                            }
                        }
                    }
                    current.setInput(input);
                }

                // Example: a time scale of 1536 gives accum 1536, one tick and 512 left; next
                // frame 2048, two ticks and 0 left. Frames that stay below 1024 run no tick.
                gainA = player.getTimeScale();
                accum += gainA;
                if (accum >= 1024) {
                    ticks = accum >> 10;
                    accum &= 0x3ff;
                    gainA = MathUtils.clamp(gainA, 921, 921);
                }

                advance(1024);

                while (--ticks >= 0) {
                    tickCount++;
                    Player2 current = player;
                    if (phase == 9) {
                        // When stepPlayer ends the run this tick, held keys are not applied.
                        if (!stepPlayer(current)) {
                            if (isUpHeld()) {
                                current.press(2);
                            }
                            if (isDownHeld()) {
                                current.press(4);
                            }
                            if (isFireHeld()) {
                                current.press(16);
                            }
                            if (isBoostHeld()) {
                                current.press(32);
                            }
                        }
                    } else if (phase == 10) {
                        stepPlayer(current);
                    }

                    int n = players.length;
                    for (int i = 0; i < n; i++) {
                        Player2 other = players[i];
                        if (other != null) {
                            other.update(world);
                        }
                    }

                    Player2 active = player;
                    // A live run reaching state 3 is scored once; when stepPlayer already applied
                    // the result, only finished is set.
                    if (!finished && active.getState() == 3 && isPlaying()) {
                        if (!finished) {
                            Player2 p = player;
                            if (p.getState() != 3) {
                                p.finish();
                            }
                            if (!warned) {
                                applyResult(-1, p);
                            }
                        }
                        finished = true;
                    }

                    if (phase == 9) {
                        // Event 16 starts the shake at 255 and counts, event 8 records runs and
                        // jumps, and trick indexes below 4, below 8 and above count into stats 25,
                        // 26 and 27.
                        if (active.hasEvent(16)) {
                            shakeAmount = 255;
                            addStat(6, 1);
                            bumpStat(5, 1);
                        }

                        if (active.hasEvent(8)) {
                            addStat(21, active.getBestRun(true));
                            addStat(19, active.getRun(true));
                            addStat(20, active.getJumps());
                        }

                        if (active.getState() == 2) {
                            addStat(22, active.getElapsed());
                        }

                        if (active.needsRespawn()) {
                            active.respawn();
                        }

                        int trick = active.getTrickIndex();
                        if (trick >= 0) {
                            addStat(5, 1);
                            if (trick < 4) {
                                addStat(25, 1);
                            } else if (trick < 8) {
                                addStat(26, 1);
                            } else {
                                addStat(27, 1);
                            }
                        }
                    }

                    // Live runs check the rotating achievement each tick, runs without input test
                    // only entry 19; states 3 and 4 end the run through phase 12.
                    switch (phase) {
                        case 9:
                        case 10:
                            if (phase == 9) {
                                checkAchievement();
                            }

                            if (phase == 10) {
                                achievementIndex = 19;
                                checkAchievement();
                            }

                            if (active.getState() != 3 && active.getState() != 4) {
                                continue;
                            }
                            setPhase(12);
                            continue;

                        default:
                            continue;
                    }
                }

                advance(accum);
            }
        }

        // Debug cheats write the frame rate with frame time, or the free memory, into texts.
        if (isCheatOn(0)) {
            debugBuf.setLength(0);
            debugBuf.append(fps);
            debugBuf.append('(');
            debugBuf.append(frameTime);
            debugBuf.append(')');
            Text.set(287, debugBuf.toString());
        }

        if (isCheatOn(5)) {
            Text.set(-1, String.valueOf(Runtime.getRuntime().freeMemory()));
        }

        super.refresh();
    }

    public final synchronized void onAction() {
        // From screen 4, or the screen after it, the action goes to command 35; other menu screens
        // except 15 get command 33, and during a run it pauses through command 36.
        if (phase == 8) {
            if (currentIndex == 4) {
                handleCommand(35);
                return;
            }
            if (previousIndex == 4) {
                handleCommand(35);
                return;
            }
        }

        if (phase != 9 && phase != 10) {
            if (phase == 8 && currentIndex != 15) {
                clearPending();
                handleCommand(33);
            }
            return;
        }

        clearPending();
        handleCommand(36);
    }

    // checks one achievement per call and shows the banner when it is earned
    private void checkAchievement() {
        // A row counts as earned when column 5 is non-zero; earning stores the whole seconds since
        // phase 7 began there, labels widget 74 and starts the 90-tick wait. The index wraps from
        // 23 to 0.
        if (waitTicks <= 0) {
            int val[] = Resources.getTable(124);
            int off = achievementIndex * 7;
            if (val[off + 5] == 0 && isEnabled(val[off + 4])) {
                waitTicks = 90;
                int sec = (int) ((System.currentTimeMillis() - startTimeMillis) / 1000L);
                Resources.set(124, achievementIndex, 5, sec);
                int id = Resources.get(124, achievementIndex, 0);
                Widget y2 = rootLayer.find(74);
                if (y2 != null) {
                    y2.setLabel(id);
                    y2.setLayout(4);
                }
            }
            achievementIndex++;
            if (achievementIndex >= 24) {
                achievementIndex = 0;
            }
            return;
        }
        waitTicks--;
    }

    public void onPause() {
        // Sounds stop and both records are saved before the superclass pauses.
        stopSounds();
        saveProgress();
        saveStats();
        super.onPause();
    }

    public final boolean isEnabled(int cond) {
        // Conditions are packed like commands: id in the low 10 bits, argument above.
        int arg = cond >> 10;
        switch (cond & 0x3ff) {
            case 8:
                if (phase > 3) {
                    return true;
                }
                return false;

            case 11:
                // True when the previous screen equals arg, except that with both at -1 it is
                // false while paused.
                if (previousIndex == -1) {
                    if (previousIndex == arg) {
                        if (phase != 11) {
                            return true;
                        }
                        return false;
                    }
                }
                if (previousIndex == arg) {
                    return true;
                }
                return false;

            case 12:
                if (waitTicks > 0) {
                    return true;
                }
                return false;

            case 16: {
                // True when the stat at the unpacked index has reached the unpacked threshold.
                int stat = Command.unpackIndex(cond);
                int threshold = Command.unpackGroup(cond);
                if (Resources.get(108, stat, 4) >= threshold) {
                    return true;
                }
                return false;
            }

            case 17:
                return hasHint;

            case 18:
                return hasSolvedAny(arg);

            case 19:
                return isPageUnlocked(arg);

            case 20: {
                int n = 0;
                for (int i = 0; i < 4; i++) {
                    if (hasUnlock(i)) {
                        n++;
                    }
                }

                // Needs at least two unlocked vehicles and a stage that is not locked.
                if (!locked && n > 1) {
                    return true;
                }

                return false;
            }

            case 21:
                return hasUnlock(arg);

            case 22:
                if (nextPage(stageIndex) >= 0) {
                    return true;
                }
                return false;

            case 23:
                if (stars != 0) {
                    return true;
                }
                return false;

            case 24:
                if (stars == 0) {
                    return true;
                }
                return false;

            case 25:
                if (pageWidgets != null) {
                    return true;
                }
                return false;

            case 26:
                return hasLink;

            case 27:
                if (stars == arg) {
                    return true;
                }
                return false;

            case 28:
                if (getLevelStat(arg) > 0) {
                    return true;
                }
                return false;

            case 29:
                return hasBest;

            case 30:
                // True when a link is known and it is not "none".
                if (Audio.linkUrl != null && (Audio.linkUrl == null || !Audio.linkUrl.equals("none"))) {
                    return true;
                }
                return false;

            default:
                return super.isEnabled(cond);
        }
    }

    public final byte[] getLastRide(int stage) {
        return lastRides[stage];
    }

    public final byte[] getBestRide(int stage) {
        return bestRides[stage];
    }

    public static byte[] loadStageData(int stage) {
        // Column 11 names the data resource; a negative value means the stage has none and null is
        // returned.
        int resource = Resources.get(121, stage, 11);
        if (resource >= 0) {
            return Resources.loadBytes(resource);
        }
        return null;
    }

    private int getLevelStat(int idx) {
        return levelStats[1 + idx * 7];
    }

    private int nextPage(int current) {
        // current + 1 when that is below 50 and unlocked, otherwise -1, so stage 49 has no next
        // page.
        if (++current < 50 && isPageUnlocked(current)) {
            return current;
        }

        return -1;
    }

    private boolean isPageUnlocked(int pg) {
        // Column 14 names the page row whose threshold must be reached; a negative value means no
        // requirement, and cheat 1 opens every page.
        int prevPage = Resources.get(121, pg, 14);
        if (prevPage < 0) {
            return true;
        }

        int prevOffset = Resources.get(122, prevPage, 3);
        boolean inRange = listOffset >= prevOffset;
        boolean unlocked = isCheatOn(1);

        if (!inRange && !unlocked) {
            return false;
        }

        return true;
    }

    /**
     * Works in long so adding to a large value cannot wrap before the clamp to Integer.MAX_VALUE.
     */
    private static void addStat(int id, int bonus) {
        int type = Resources.get(108, id, 1);
        long value = Resources.get(108, id, 4);
        switch (type) {
            case 3: // max
                if (bonus > value) {
                    value = bonus;
                }
                break;

            case 4: // value
                value = bonus;
                break;

            default: // add
                value += (long) bonus;
                break;
        }

        if (value > Integer.MAX_VALUE) {
            value = Integer.MAX_VALUE;
        }

        Resources.set(108, id, 4, (int) value);
    }

    private void enterStage(int index, int pg) {
        pendingSlot = -1;
        // Modes 1 and 2 mark a resumed session and 3 a retry; mode 0, with pendingSlot just reset,
        // makes isPlaying true.
        resumed = index == 2 || index == 1;
        retry = index == 3;
        if (isPlaying()) {
            stageIndex = pg;
            stageMode = Resources.get(121, pg, 0);
            Text.setParamId(120, iconForType(stageIndex));
            bumpStat(2, 1);
        }

        int score = options[0];
        int best = options[1];
        // Stages in world 0 start from score 0 rather than options[0].
        if (Resources.get(121, pg, 2) == 0) {
            score = 0;
        }

        loadStage(pg, index, score, best);
        int type = Resources.get(121, pg, 0);

        // Stage types 4 and 5 pick player variants 2 and 4; other types pass -1.
        int size = -1;
        if (type == 4) {
            size = 2;
        } else if (type == 5) {
            size = 4;
        }

        player.setVariant(size);

        if (pg == 6) {
            player.addFlags(2048);
        }
    }

    public void loadStage(int index, int mode, int score, int penalty) {
        // Clears the per-run flags before the stage starts, so a retry can score and finish again.
        waitTicks = 0;
        flagMask = 0;
        warned = false;
        finished = false;
        retry = mode == 3;

        if (isPlaying()) {
            int car = 0;
            for (int i = 0; i < 6; i++) {
                if (hasSolvedAny(i)) {
                    car |= 1 << i;
                }
            }

            // Locked stages take all three tier item masks into flagMask, so hasPage treats those
            // items as owned during the stage.
            locked = Resources.get(121, index, 2) == 0;
            if (locked) {
                flagMask |= Resources.get(121, index, 10);
                flagMask |= Resources.get(121, index, 9);
                flagMask |= Resources.get(121, index, 8);

                Text.setParamId(106, Resources.get(121, index, 12));
                Text.setParamId(107, Resources.get(121, index, 13));
            }
        }

        onEnter(index, mode, score, penalty);
        // Column 7 of table 113 names the goal table of the track and column 7 of the stage picks
        // its row; a negative row leaves goalKind and goalTicks at -1.
        int trackId = Resources.get(121, index, 1);
        int goalRow = Resources.get(121, index, 7);
        int goalTable = Resources.get(113, trackId, 7);

        if (goalRow >= 0) {
            goalKind = Resources.get(goalTable, goalRow, 0);
            goalTicks = Resources.get(goalTable, goalRow, 1);
            return;
        }
        goalKind = -1;
        goalTicks = -1;
    }

    /**
     * True when any of the 50 stages in the given world is unlocked.
     */
    private boolean hasSolvedAny(int world) {
        for (int stage = 0; stage < 50; stage++) {
            if (world == Resources.get(121, stage, 2)) {
                if (isEnabled(19 | stage << 10)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Increments the current stage's counter at statIdx by one.
     */
    private void bumpStat(int statIdx, int count) {
        int valIdx = stageIndex * 7 + statIdx;
        levelStats[valIdx]++;
    }

    /**
     * Prepares stage texts and pending values for page pg without starting it; handleCommand and
     * refreshLayout call it before showing stage screens.
     */
    private void loadPageInfo(int pg) {
        pendingStage = pg;
        stageType = Resources.get(121, pg, 0);
        locked = Resources.get(121, pg, 2) == 0;

        if (locked) {
            Text.setParamId(298, Resources.get(121, pg, 15));
        }

        stageValue = Resources.get(121, pg, 12);

        Text.set(27, Text.get(iconForType(pg)));
        int limit1 = Resources.get(121, pg, 6);
        int limit2 = Resources.get(121, pg, 5);
        int limit3 = Resources.get(121, pg, 4);

        // Texts 84, 85 and 86 hold the one-, two- and three-star limits; a limit of 0 shows empty.
        setStatText(84, stageType, limit1);
        setStatText(85, stageType, limit2);
        setStatText(86, stageType, limit3);
        int best = getPageStars(pg);
        hasHint = best > 0;
        if (hasHint) {
            Text.setParam(8, formatValue(stageType, best));
        }

        // For unlocked stages with a page still ahead, pageSpan is the number of list points left
        // to it, and its reward goes into parameter 2, 3 or 4; the last reward in the row wins.
        pageSpan = 0;
        hasLink = false;
        int idx;
        if (!locked && (idx = findPageIndex()) >= 0) {
            pageSpan = Resources.get(122, idx, 3) - listOffset;
            int param = -1;
            String text = "";
            hasLink = true;

            int openedStage = Resources.get(122, idx, 0);
            if (openedStage > 0) {
                int world = Resources.get(121, openedStage, 2);
                int number = Resources.get(121, openedStage, 3);
                param = 2;
                text = Text.get(Resources.get(53, world, 0)) + "-" + number;
            }

            int vehicle = Resources.get(122, idx, 1);
            if (vehicle > 0) {
                int name = Resources.get(118, vehicle, 0);
                param = 3;
                text = Text.get(name);
            }

            int unlockable = Resources.get(122, idx, 2);
            if (unlockable > 0) {
                int title = Resources.get(107, unlockable, 0);
                param = 4;
                text = Text.get(title);
            }
            Text.setParam(param, text);
            Text.setParamId(28, param);
        }
    }

    /**
     * Tier rowIdx reads its mask from column 10 - rowIdx (10, 9 and 8 for tiers one to three),
     * keeps only bits also set in b, and adds one item icon per set bit among the 12 types; b = -1
     * keeps them all.
     */
    private Widget buildCheckRow(int rowIdx, int b) {
        int flags = Resources.get(121, stageIndex, 10 - rowIdx) & b;
        Widget row = new Widget();
        row.load(86, 50);
        for (int i = 0; i < 12; i++) {
            if ((flags >> i & 1) != 0) {
                Widget cell = new Widget();
                cell.load(86, 55);
                cell.setImage(Resources.spriteFrame(10, i));
                row.add(cell);
            }
        }

        return row;
    }

    /**
     * Maps the stage type in column 0 to its text id, or -1 for unknown types.
     */
    private static int iconForType(int typeIdx) {
        int type = Resources.get(121, typeIdx, 0);
        switch (type) {
            case 0:
                return 38;

            case 1:
                return 37;

            case 2:
                return 39;

            case 3:
                return 40;

            case 4:
                return 41;

            case 5:
                return 42;

            default:
                return -1;
        }
    }

    private boolean stepPlayer(Player2 p) {
        // When the goal check fails, the run ends, a live run has its result applied once, and the
        // player stops; true tells refresh to skip the held keys this tick.
        if (!p.isFinished() && p.checkGoal(goalTicks) < 0) {
            p.end();
            if (isPlaying() && !warned && p == player) {
                applyResult(-1, p);
                warned = true;
            }
            p.stop(world);
            return true;
        }
        return false;
    }

    private int getPageStars(int idx) {
        return levelStats[idx * 7 + 3];
    }

    private String formatValue(int type, int value) {
        // Time values are multiplied by 60 (61440/1024) before formatting, so 100 becomes 6000.
        if (isTimeType(type)) {
            return Text.formatTime(value * 61440 >> 10);
        }
        return String.valueOf(value);
    }

    private void setStatText(int id, int type, int value) {
        if (value == 0) {
            Text.set(id, "");
            return;
        }
        String s = formatValue(type, value);
        // Time limits have their last character replaced by '0'.
        if (isTimeType(type)) {
            s = s.substring(0, s.length() - 1) + "0";
        }
        Text.set(id, s);
    }

    private boolean hasUnlock(int i) {
        // Vehicle i counts as unlocked when its bit is in unlockMask or cheat 1 is on.
        if ((unlockMask & 1 << i) == 0 && !isCheatOn(1)) {
            return false;
        }
        return true;
    }

    public void startNewGame() {
        // Progress and stats load before the game starts; fontData must be loaded before paintHud
        // draws any digits.
        loadProgress();
        loadStats();
        soundPlayer.play(133);
        onGameStart();
        MathUtils.seed((int) System.currentTimeMillis());
        Resources.unload(82);
        fontData = Resources.loadBytes(9);
        layoutHud();
    }

    protected final void resetSettings(boolean reset) {
        super.resetSettings(reset);
        // A reset clears states 0 and 1 and sets state 4 to 1.
        if (reset) {
            setState(0, 0);
            setState(1, 0);
            setState(4, 1);
        }
    }

    private void loadStats() {
        // Each call starts from zeroed arrays; a record fills levelStats after skipping its
        // leading count, and a read error keeps what was read.
        levelStats = new int[350];
        lastRides = new byte[50][];
        DataInputStream input = Resources.openRecord(2);
        if (input != null) {
            try {
                input.readUnsignedShort();
                Resources.readInts(input, levelStats);
            } catch (Exception e) {
                return;
            } finally {
                Resources.close(input);
            }
            return;
        }
    }

    private void loadProgress() {
        // Bits 0, 1, 4 and 8 of solvedMask and bit 0 of unlockMask are set before reading, so
        // those items and vehicle 0 are available without a record.
        unlockMask = 1;
        solvedMask = 0;
        solvedMask |= 0x01;
        solvedMask |= 0x02;
        solvedMask |= 0x10;
        solvedMask |= 0x100;
        listOffset = 0;

        DataInputStream input = Resources.openRecord(1);
        if (input != null) {
            try {
                solvedMask |= input.readInt();
                unlockMask |= input.readInt();
                listOffset |= input.readInt();

                // Sections whose count differs from 28 stats or 24 flags are skipped whole, so the
                // reader stays aligned for the next section.
                int version = input.readUnsignedShort();
                if (version != 28) {
                    Resources.skip(input, version << 2);
                } else {
                    for (int i = 0; i < version; i++) {
                        Resources.set(108, i, 4, input.readInt());
                    }
                }

                int flagCount = input.readUnsignedShort();
                if (flagCount != 24) {
                    Resources.skip(input, flagCount);
                } else {
                    for (int i = 0; i < flagCount; i++) {
                        Resources.set(124, i, 5, input.readByte());
                    }
                }
            } catch (Exception e) {
                return;
            } finally {
                Resources.close(input);
            }
        } else {
            // Without a record all stats and achievement times are zeroed.
            for (int i = 0; i < 28; i++) {
                Resources.set(108, i, 4, 0);
            }

            for (int i = 0; i < 24; i++) {
                Resources.set(124, i, 5, 0);
            }
        }
    }

    public void retryLevel() {
        // Enters the menu phase on screen 5 and refreshes the width-based size.
        setPhase(8);
        setCurrentIndex(5);
        updateLayout();
    }

    private void updateLayout() {
        // Stores a size scaled from a 480-wide layout into table 86, so 20 at 480 and 10 at 240.
        if (Resources.isLoaded(86)) {
            Resources.set(86, 26, 18, layoutWidth * 20 / 480);
        }
    }

    private void saveProgress() {
        // Record 1, read back by loadProgress: three ints, then the count 28 and 28 stat ints,
        // then the count 24 and 24 achievement bytes, 152 bytes in all.
        if (Resources.canSave()) {
            ByteArrayOutputStream arrayOutput = new ByteArrayOutputStream(140);
            DataOutputStream output = new DataOutputStream(arrayOutput);
            try {
                output.writeInt(solvedMask);
                output.writeInt(unlockMask);
                output.writeInt(listOffset);
                output.writeShort(28);
                for (int i = 0; i < 28; i++) {
                    output.writeInt(Resources.get(108, i, 4));
                }
                output.writeShort(24);
                for (int i = 0; i < 24; i++) {
                    output.writeByte(Resources.get(124, i, 5));
                }
            } catch (Exception e) {
            } finally {
                Resources.close(output);
            }
            saveBytes(1, arrayOutput.toByteArray());
        }
    }

    private void saveStats() {
        // Record 2 holds the count 50 and then the 350 level ints, which loadStats reads after
        // skipping the count.
        if (Resources.canSave() && levelStats != null) {
            ByteArrayOutputStream arrayOutput = new ByteArrayOutputStream(1 + (levelStats.length << 2));
            DataOutputStream output = new DataOutputStream(arrayOutput);

            try {
                output.writeShort(50);
                for (int i = 0, n = levelStats.length; i < n; i++) {
                    output.writeInt(levelStats[i]);
                }
            } catch (Exception e) {
            } finally {
                Resources.close(output);
            }

            saveBytes(2, arrayOutput.toByteArray());
        }
    }

    public final boolean isPlaying() {
        // A live run is one that is neither resumed nor a retry and has no pending slot.
        if (!resumed && !retry && pendingSlot < 0) {
            return true;
        }
        return false;
    }

    private void drawDigits(Graphics g, char digits[], int count, int w, int h, int cx, int cy, int anchor) {
        // Grid points 0 to 8 lie row by row, with columns at 0, w/2 and w pixels and rows at 0,
        // h/2 and h.
        for (int i = 0; i < 3; i++) {
            int off = i * w >> 11;
            colOffA[i] = off;
            colOffA[i + 3] = off;
            colOffA[i + 6] = off;
        }
        for (int i = 0; i < 3; i++) {
            int off = i * h >> 11;
            colOffB[i * 3] = off;
            colOffB[i * 3 + 1] = off;
            colOffB[i * 3 + 2] = off;
        }

        // Glyphs advance by 1.5 w. Anchor bit 1 centres the string: three glyphs of 6144 span
        // 3*9216 - 3072 = 24576 (24 px), so drawing starts 12 px left of cx; bit 8 aligns right,
        // bits 2 and 0x20 centre or bottom-align vertically.
        int glyphStep = w * 1536 >> 10;
        int drawX = cx << 10;
        int drawY = cy << 10;
        if ((anchor & 1) != 0) {
            drawX -= (count * w * 1536 >> 10) - (glyphStep - w) >> 1;
        } else if ((anchor & 8) != 0) {
            drawX -= (count * w * 1536 >> 10) - (glyphStep - w);
        }
        if ((anchor & 2) != 0) {
            drawY -= h >> 1;
        } else if ((anchor & 0x20) != 0) {
            drawY -= h + 1;
        }

        int x = drawX;
        for (int i = 0; i < count; i++) {
            drawGlyph(g, digits[i], x >> 10, drawY >> 10);
            x += glyphStep;
        }
    }

    // draws one character as line segments between points of a 3x3 grid
    private void drawGlyph(Graphics g, char c, int x, int y) {
        int start = 0, end = 0;
        // Some digits share the segment range of a letter; characters with no case, such as the
        // 0xFF filler used by the score roll, keep start equal to end and draw nothing.
        switch (c) {
            case 'a':
            case 'A':
                start = 0;
                end = 7;
                break;

            case 'b':
            case 'B':
                start = 8;
                end = 17;
                break;

            case 'c':
            case 'C':
                start = 18;
                end = 23;
                break;

            case 'd':
            case 'D':
                start = 24;
                end = 33;
                break;

            case 'e':
            case 'E':
                start = 34;
                end = 41;
                break;

            case 'f':
            case 'F':
                start = 42;
                end = 47;
                break;

            case 'g':
            case 'G':
                start = 48;
                end = 57;
                break;

            case 'h':
            case 'H':
                start = 58;
                end = 63;
                break;

            case 'i':
            case 'I':
                start = 64;
                end = 69;
                break;

            case 'j':
            case 'J':
                start = 70;
                end = 75;
                break;

            case 'k':
            case 'K':
                start = 76;
                end = 83;
                break;

            case 'l':
            case 'L':
                start = 84;
                end = 87;
                break;

            case 'm':
            case 'M':
                start = 88;
                end = 95;
                break;

            case 'n':
            case 'N':
                start = 96;
                end = 101;
                break;

            case 'o':
            case 'O':
                start = 102;
                end = 109;
                break;

            case 'p':
            case 'P':
                start = 110;
                end = 117;
                break;

            case 'q':
            case 'Q':
                start = 118;
                end = 127;
                break;

            case 'r':
            case 'R':
                start = 128;
                end = 137;
                break;

            case 's':
            case 'S':
                start = 138;
                end = 147;
                break;

            case 't':
            case 'T':
                start = 148;
                end = 151;
                break;

            case 'u':
            case 'U':
                start = 152;
                end = 157;
                break;

            case 'v':
            case 'V':
                start = 158;
                end = 165;
                break;

            case 'w':
            case 'W':
                start = 166;
                end = 173;
                break;

            case 'x':
            case 'X':
                start = 174;
                end = 177;
                break;

            case 'y':
            case 'Y':
                start = 178;
                end = 183;
                break;

            case 'z':
            case 'Z':
                start = 184;
                end = 189;
                break;

            case '0':
                start = 102;
                end = 109;
                break;

            case '1':
                start = 64;
                end = 69;
                break;

            case '2':
                start = 190;
                end = 199;
                break;

            case '3':
                start = 200;
                end = 207;
                break;

            case '4':
                start = 208;
                end = 213;
                break;

            case '5':
                start = 138;
                end = 147;
                break;

            case '6':
                start = 214;
                end = 223;
                break;

            case '7':
                start = 224;
                end = 227;
                break;

            case '8':
                start = 8;
                end = 17;
                break;

            case '9':
                start = 228;
                end = 235;
                break;

            case ':':
                start = 236;
                end = 239;
                break;

            case '.':
                start = 240;
                end = 241;
                break;

            case '+':
                start = 242;
                end = 245;
                break;

            case '-':
            case ',':
                start = 246;
                end = 247;
                break;

            default:
                break;
        }

        // Each segment joins two grid points set by the latest drawDigits call, so drawDigits must
        // run first for the size wanted.
        while (start < end) {
            byte i1 = fontData[start++];
            byte i2 = fontData[start++];
            g.drawLine(colOffA[i1] + x, colOffB[i1] + y, colOffA[i2] + x, colOffB[i2] + y);
        }
    }

    public final void paintHud(Graphics g) {
        // Draws only during a live run, and most of it only in phase 9.
        if (isPlaying()) {
            g.begin();
            if (phase == 9) {
                Player2 current = this.player;
                if (current.getState() == 2) {
                    // The shake range falls from 5 px as shakeAmount drops by 8 per frame from
                    // 255; leaving state 2 stops it at once.
                    if (shakeAmount > 0) {
                        int range = 5 * shakeAmount >> 8;
                        g.translate(MathUtils.random(-range, range), MathUtils.random(-range, range));
                        shakeAmount -= 8;
                    }
                } else {
                    shakeAmount = 0;
                }

                Player2 player2 = this.player;
                // Time stages show the run time at the top centre instead of the score.
                if (isTimeType(stageMode)) {
                    String s = Text.formatTime(player2.getTime() * 61440 >> 10);
                    char digits[] = s.toCharArray();
                    int n = digits.length;
                    g.setColor(-1);
                    drawDigits(g, digits, n, timerW, timerW, layoutCenterX, 5, 17);
                } else {
                    int score = player2.getScore();
                    // On a change, buffers swap so the old digits survive, and the new digits are
                    // moved to the front of their buffer.
                    if (score != lastDigitsValue) {
                        lastDigitsValue = score;
                        digitScroll = 0;
                        char swap[] = digitsPrev;
                        digitsPrev = digitsCur;
                        prevDigitCount = digitCount;
                        digitsCur = swap;
                        digitCount = writeDigits(score, digitsCur);
                        System.arraycopy(digitsCur, 9 - digitCount, digitsCur, 0, digitCount);
                        // When the number gains digits, the old ones shift right by the gain and
                        // blanks fill the left so columns line up during the roll.
                        if (prevDigitCount != digitCount) {
                            int delta = digitCount - prevDigitCount;
                            if (delta > 0) {
                                System.arraycopy(digitsPrev, 9 - prevDigitCount, digitsPrev, delta, prevDigitCount);
                                for (int i = 0; i < delta; i++) {
                                    digitsPrev[i] = '\u00ff';
                                }
                            } else {
                                for (int i = 0; i < digitCount; i++) {
                                    digitsPrev[i] = '\u00ff';
                                }
                            }
                        }
                    }

                    g.setColor(-1);
                    if (digitScroll >= 1024) {
                        drawDigits(g, digitsCur, digitCount, timerW, timerW, layoutCenterX, 5, 17);
                    } else {
                        // A count of 0 draws nothing but sets the glyph grid to timerW for the
                        // drawGlyph calls below.
                        drawDigits(g, digitsCur, 0, timerW, timerW, 0, 0, 0);
                        // old digits roll out while the new ones roll in
                        int startX = (layoutCenterX << 10) - ((digitCount * timerW * 1536 >> 10) - (timerW >> 1) >> 1);
                        int glyphStep = timerW * 1536 >> 10;
                        int w = glyphStep >> 10;
                        g.pushClip();
                        g.setClip(startX >> 10, 5, digitCount * glyphStep >> 10, timerW >> 10);
                        // Digits are staggered by 1024/digitCount of progress, so right-hand
                        // digits roll before left-hand ones; each new digit slides up from below
                        // as off falls from w to 0, and 128 per frame finishes in eight frames.
                        int digitStep = 1024 / digitCount;
                        for (int i = 0; i < digitCount; i++) {
                            int x = startX + i * glyphStep >> 10;
                            int off = MathUtils.clamp(w * (1024 - digitScroll - i * digitStep) / 341, 0, w);
                            int y = off + (5 - w);
                            drawGlyph(g, digitsPrev[i], x, y);
                            drawGlyph(g, digitsCur[i], x, y + w);
                        }
                        g.popClip();
                        digitScroll += 128;
                    }

                    g.setColor(-1);
                    int lapsLeft = player2.getMultiplier();
                    if (lapsLeft > 0) {
                        if (lapsLeft != lastLinesValue) {
                            lastLinesValue = lapsLeft;
                            linesDigitCount = writeDigits(lapsLeft, linesDigits);
                            System.arraycopy(linesDigits, 9 - linesDigitCount, linesDigits, 0, linesDigitCount);
                        }

                        // Multiplier digits sit one row below the score, in the smaller timerH
                        // size.
                        int startY = 5 + ((timerW >> 10) + 4);
                        g.setColor(-16724746);
                        drawDigits(g, linesDigits, linesDigitCount, timerH, timerH, layoutCenterX, startY, 17);

                        int barTop = startY + ((timerH >> 10) + 4);
                        int imx = player2.getBarCount();
                        int barStart = player2.getBarStart();
                        char barDigits[][] = player2.getBarTexts();
                        int barDirs[] = player2.getBarLevels();
                        // Bar texts come from a three-entry ring and are sized by level: -1 full
                        // size, 0 one pixel smaller, level d scaled by (3 + 2d)/3, so level 1
                        // gives 5/3.
                        for (int i = 0; i < imx; i++) {
                            int idx = (barStart + i) % 3;
                            char nums[] = barDigits[idx];
                            int dir = barDirs[idx];
                            int sz;
                            if (dir == -1) {
                                sz = timerW;
                            } else if (dir == 0) {
                                sz = timerW - 1024;
                            } else {
                                sz = timerW * (3 + dir * 2) / 3;
                            }

                            g.setColor(barColors[dir < 0 ? 0 : dir > 3 ? 3 : dir]);
                            drawDigits(g, nums, nums.length, sz, sz, layoutCenterX, barTop, 17);
                        }

                        player2.advanceBars();
                    }
                }

                if (!warned) {
                    g.setColor(-1);

                    if ((current.getHudFlags() & 1) != 0) {
                        Rect bounds = layoutBounds;
                        g.pushClip();
                        g.setColor(-1);

                        int charge = player.getCharge();
                        int bonusCharge = player.getBonusCharge();
                        int w = Resources.frameWidth(2);
                        int leftX = bounds.left + (bounds.getWidth() * 200 >> 10);
                        int x = leftX + w + 1;
                        int centerX = bounds.getCenterX() - w / 2 - 1;
                        // y here is the start x of the second bar, just right of the centre icon;
                        // span is the room between icons.
                        int y = centerX + w + 1;
                        int span = centerX - leftX - w - 2;
                        int x2 = x + span;
                        int y2 = y + span;

                        // charge spans two bars of 1024 each; v0 and v1 are their filled parts and
                        // v2 and v3 the bonus parts past the charge. Example: charge 1536 with
                        // bonus 256 gives v0 1024, v1 512, v2 0 and v3 256.
                        int v0 = MathUtils.clamp(charge, 0, 1024);
                        int v1 = MathUtils.clamp(charge, 1024, 2048) - 1024;
                        int v2 = MathUtils.clamp(charge + bonusCharge, v0, 1024) - v0;

                        int len1 = v0 * span >> 10;
                        drawBar(g, 5, 2, x, barY, len1);
                        x += len1;

                        if (v2 > 0) {
                            int len2 = v2 * span >> 10;
                            drawBar(g, 5, 1, x, barY, len2);
                            x += len2;
                        }

                        drawBar(g, 5, 0, x, barY, x2 - x);

                        int v3 = MathUtils.clamp(charge + bonusCharge, v1, 2048) - v1 - 1024;

                        len1 = v1 * span >> 10;
                        drawBar(g, 5, 2, y, barY, len1);
                        y += len1;

                        if (v3 > 0) {
                            int len2 = v3 * span >> 10;
                            drawBar(g, 5, 1, y, barY, len2);
                            y += len2;
                        }

                        drawBar(g, 5, 0, y, barY, y2 - y);

                        Rect r = hudRects[0];
                        // Each icon shows getStarRating for its index as the frame.
                        g.drawAnchored(2, r.getCenterX(), r.getCenterY(), getStarRating(0), 3);

                        r = hudRects[1];
                        g.drawAnchored(3, r.getCenterX(), r.getCenterY(), getStarRating(1), 3);

                        r = hudRects[2];
                        g.drawAnchored(4, r.getCenterX(), r.getCenterY(), getStarRating(2), 3);

                        g.setClip(0, 0, screenWidth, screenHeight);
                        g.popClip();

                        // Up to three icons from a ring starting at iconStart are centred above
                        // the bars with 4-px gaps.
                        Player2 icons = this.player;
                        if (icons.iconCount > 0) {
                            int iconSize = Resources.frameWidth(9);
                            int top = barY - 5 - iconSize;
                            int total = icons.iconCount * iconSize + (icons.iconCount - 1 << 2);
                            int left = layoutCenterX - (total - iconSize >> 1);
                            for (int i = 0; i < icons.iconCount; i++) {
                                g.drawFrame(9, left + i * (iconSize + 4) - 1, top, icons.icons[(icons.iconStart + i) % 3]);
                            }
                        }

                        // In control mode 1 the four arrow cells show the items of the current
                        // slot page, four per page.
                        if (this.player.getControlMode() == 1) {
                            g.pushClip();
                            drawSlotIcon(g, player.slotPage << 2, 3);
                            drawSlotIcon(g, (player.slotPage << 2) + 1, 4);
                            drawSlotIcon(g, (player.slotPage << 2) + 2, 5);
                            drawSlotIcon(g, (player.slotPage << 2) + 3, 6);
                            g.popClip();
                        }
                    }
                }
            }
            g.end();
        }
    }

    protected final void paintItem(Graphics g, Widget o2, int level) {
        int cj;
        // Startup screens and menu screens other than 24 get a full background fill, white at
        // level 0.
        if (phase > 7) {
            if (phase == 8) {
                if (currentIndex != 24) {
                    cj = g.setColor(level == 0 ? -1 : -9408411);
                    g.fillRect(viewport.left, viewport.top, viewport.getWidth(), viewport.getHeight());
                    g.setColor(cj);
                }
            }
        } else {
            cj = g.setColor(level == 0 ? -1 : -9408411);
            g.fillRect(viewport.left, viewport.top, viewport.getWidth(), viewport.getHeight());
            g.setColor(cj);
        }

        // Interactive layers get a black box with a translucent panel between their header and
        // footer.
        if (isInteractive(o2)) {
            Rect r = o2.getBounds();
            int cx = r.left;
            int ct = r.top;
            int cw = r.getWidth();
            int ch = r.getHeight();

            g.setColor(-16777216);
            g.fillRect(cx, ct, cw, ch);
            g.setColor(-1);

            Widget y1 = o2.locate(6, 1);
            Widget y2 = o2.find(10);

            int ax = cx;
            int ay = ct;
            int bx = cx + cw;
            int by = ct + ch;

            // clip edges
            if (y1 != null) {
                ay = y1.getBounds().bottom;
            }

            if (y2 != null) {
                by = y2.getBounds().top;
            }

            g.setColor(-1620021147);
            g.fillRect(ax, ay, bx - ax, by - ay);
        }

        g.setColor(-4276546);
        Widget y2 = o2.locate(6, 1);
        if (y2 != null) {
            Rect r1 = y2.getBounds();
            g.fillRect(r1.left, r1.top, r1.getWidth(), r1.getHeight());
        }

        Widget y3 = o2.find(10);
        if (y3 != null) {
            Rect r3 = y3.getBounds();
            g.fillRect(r3.left, r3.top, r3.getWidth(), r3.getHeight());
        }

        g.setColor(-1);
        // Screen 11 draws the picked vehicle image at 3/4 of the centre x, two fifths down, with
        // image 63 under its lower part.
        if (level == 11) {
            int id = iconIds[pickedIndex];
            int h2 = Resources.sizeOf(id);
            int cx = clipRect.getCenterX() * 3 / 4 - Resources.widthOf(id) / 2;
            int cy = clipRect.top + ((clipRect.getHeight() << 1) / 5 - h2 / 2);
            g.drawImage(63, cx, cy + h2 - h2 / 6);
            g.drawImage(id, cx, cy);
        }
    }

    private static boolean isInteractive(Widget y1) {
        if (y1 == null) {
            return false;
        }
        int u = y1.getLayerId();
        return u == 5 || u == 7 || u == 11 || u == 13 || u == 15;
    }

    /**
     * Fills a triangle given in 10-bit fixed-point coordinates with one horizontal line per pixel
     * row, reusing triOrder and triPoints between calls.
     */
    public final void fillTriangle(Graphics g, Point p0, Point p1, Point p2) {
        triPoints[0] = p0;
        triPoints[1] = p1;
        triPoints[2] = p2;

        // set ordered points
        int xy[] = triOrder;
        // xy[0] gets the topmost point and xy[2] the bottommost; the middle is the remaining index
        // since 0 + 1 + 2 = 3. When all y are equal both picks are 2, the middle comes out -1 and
        // nothing is drawn.
        if (p0.y < p1.y) {
            if (p0.y < p2.y) {
                xy[0] = 0;
            } else {
                xy[0] = 2;
            }
        } else if (p1.y < p2.y) {
            xy[0] = 1;
        } else {
            xy[0] = 2;
        }

        if (p0.y > p1.y) {
            if (p0.y > p2.y) {
                xy[2] = 0;
            } else {
                xy[2] = 2;
            }
        } else if (p1.y > p2.y) {
            xy[2] = 1;
        } else {
            xy[2] = 2;
        }

        xy[1] = 3 - (xy[0] + xy[2]);
        if (xy[1] < 0) {
            return;
        }
        Point p0p = triPoints[xy[0]], p1p = triPoints[xy[1]], p2p = triPoints[xy[2]];

        int xs = p0p.x, ys = p0p.y, x0 = p1p.x, y0 = p1p.y, x1 = p2p.x, y1 = p2p.y;
        // Rows are rounded up to whole pixels; slopes are x change per row in fixed point, 0 for a
        // flat edge.
        ys = ys + 1023 >> 10;
        y0 = y0 + 1023 >> 10;
        y1 = y1 + 1023 >> 10;
        if (ys >= y0 && ys >= y1) {
            return;
        }
        int d1 = (y0 != ys) ? (x0 - xs) / (y0 - ys) : 0;
        int d2 = (y1 != ys) ? (x1 - xs) / (y1 - ys) : 0;
        if (d1 == 0 && d2 == 0 && y0 != ys) {
            return;
        }

        int l = xs, r = xs;
        if (y0 == ys) {
            l = x0;
            r = xs;
        } else {
            for (int y = ys; y < y0; y++) {
                g.drawLine(l >> 10, y, r >> 10, y);
                l += d1;
                r += d2;
            }
        }

        // The lower part swaps the first edge for the middle-to-bottom slope and keeps the long
        // edge going.
        if (y1 != y0) {
            int d3 = (x1 - x0) / (y1 - y0);
            for (int y = y0; y < y1; y++) {
                g.drawLine(l >> 10, y, r >> 10, y);
                l += d3;
                r += d2;
            }
        }
    }

    public static void drawTriangleOutline(Graphics g, Point p0, Point p1, Point p2) {
        // Converts fixed-point corners to pixels and strokes the three edges.
        int x1 = p0.x >> 10, y1 = p0.y >> 10;
        int x2 = p1.x >> 10, y2 = p1.y >> 10;
        int x3 = p2.x >> 10, y3 = p2.y >> 10;
        g.drawLine(x1, y1, x2, y2);
        g.drawLine(x2, y2, x3, y3);
        g.drawLine(x3, y3, x1, y1);
    }

    protected final void paintEmpty(Graphics g, Widget anchor) {
    }

    private void drawSlotIcon(Graphics g, int slot, int rectIndex) {
        int image;
        int frame;
        // Owned items use image 7, or 6 when none are left; items not owned show frame 0 of image
        // 8.
        if (hasPage(slot)) {
            image = player.slotCounts[slot] <= 0 ? 6 : 7;
            frame = slot;
        } else {
            image = 8;
            frame = 0;
        }
        Rect r = hudRects[rectIndex];
        g.drawFrame(image, r.left, r.top, frame);
    }

    private int getStarRating(int i) {
        // Icon i shows frame 2 when charge reaches i*1024 and 1 when the bonus does, and 0 while
        // the player is not ready or is busy.
        if (player.isReady() && !player.isBusy()) {
            int threshold = i << 10;
            if (player.getCharge() >= threshold) {
                return 2;
            }
            if (player.getBonusCharge() >= threshold) {
                return 1;
            }
        }
        return 0;
    }

    private static void drawBar(Graphics g, int image, int frame, int x, int y, int length) {
        // Tiles frames of image 5 along the length within a clip, so the last tile is cut; nothing
        // draws when the clip is empty.
        int w = Resources.frameWidth(5);
        int h = Resources.frameHeight(5);
        g.pushClip();
        if (g.clipTo(x, y, length, h)) {
            int end = x + length;
            for (; x < end; x += w) {
                g.drawFrame(5, x, y, frame);
            }
        }
        g.popClip();
    }

    /**
     * Stage types 0 and 1 count time, where lower is better.
     */
    private static boolean isTimeType(int type) {
        switch (type) {
            case 0:
            case 1:
                return true;

            default:
                return false;
        }
    }

    // writes the digits right-aligned into the 9-char buffer, returns their count
    private static int writeDigits(int value, char digits[]) {
        // Example: 407 fills positions 6 to 8 with '4', '0', '7' and returns 3; 0 gives "0" and 1.
        int count = 1;
        for (int i = 8; i >= 0; i--) {
            digits[i] = (char) (48 + value % 10);
            if ((value /= 10) <= 0) {
                break;
            }
            count++;
        }
        return count;
    }

    public final void processLinks() {
        // During a run this key mask pauses through command 36.
        if ((phase == 9 || phase == 10) && isKeyPressed(1310720)) {
            handleCommand(36);
        }
        super.processLinks();
    }

    protected final void onHide() {
        super.onHide();
    }

    public static Component createEngine() {
        // Looks up the engine component by its class name.
        return Component.lookup("game2d.Game2d");
    }

    /**
     * Maps an option id to the layer that holds it, falling back to menu when none is found.
     */
    protected final Widget resolveSlotPair(Widget menu, Widget option) {
        Widget h = menu;
        switch (option.getId()) {
            case 6:
            case 9:
                h = menu.locate(5, -1);
                break;
            case 15:
            case 42:
                h = menu.locate(12, -1);
                break;
            case 24:
            case 29:
                h = menu.locate(22, -1);
                break;
            case 27:
            case 28:
                h = menu.locate(22, -1);
                break;
            case 36:
                h = menu.locate(35, -1);
                break;
            case 49:
            case 51:
            case 56:
                h = menu.locate(48, -1);
                break;
            case 67:
            case 68:
            case 79:
                h = menu.locate(66, -1);
                break;
            case 69:
            case 70:
            case 71:
                h = menu.locate(68, -1);
                break;
            case 76:
                h = menu.locate(79, -1);
                break;
            case 77:
            case 78:
                h = menu.locate(76, -1);
                break;
            default:
                break;
        }

        if (h == null) {
            return menu;
        }

        return h;
    }

    protected final Widget resolveSlot(Widget menu) {
        // Layer 12 keeps its slot in layer 11, every other layer in layer 10.
        if (menu.getLayerId() == 12) {
            return menu.locate(11, -1);
        }
        return menu.locate(10, -1);
    }

    protected final int softkeyStyle(int side) {
        // Side 1 uses style 14, any other side 13.
        switch (side) {
            case 1:
                return 14;
            default:
                return 13;
        }
    }
}
