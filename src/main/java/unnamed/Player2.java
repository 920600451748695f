package unnamed;

// A rider on the track: input, state, time, score and what the HUD shows.
// States: 1 ready, 2 riding, 3 finished (crossed the line), 4 ended (the goal), 5 crashed.
public class Player2 {
    public int iconCount;

    public int iconStart;

    public int[] icons = new int[3];

    // Items collected, by kind (a trick's index is the kind it collects)
    public int[] slotCounts = new int[12];

    public int slotPage;

    protected int state = 1;

    protected int input;

    protected int held;

    protected int events;

    protected int time;

    protected int score;

    protected int trick = -1;

    protected int run;

    protected int bestRun;

    protected int jumps;

    protected int multiplier = 1;

    protected int charge;

    protected int bonusCharge;

    protected int variant = -1;

    protected int flags;

    protected int pose;

    private int barCount;

    private int barStart;

    private char[][] barTexts = new char[3][];

    private int[] barLevels = new int[3];

    private int[] barAges = new int[3];

    // The ride, a byte a tick: held 1 up, 2 down, 4 fire, 8 boost; 16 jump, 32/64 lean; 128 a key
    private byte[] ride = new byte[256];

    private int rideLength;

    // The row of table 118 ridden: a recorded ride starts with it
    protected int vehicle;

    private byte[] replay;

    private int replayAt;

    // A key was pressed this tick
    protected boolean keyed;

    // The scores past which the pop-ups grow, from texts 265-267
    private static int[] levels = new int[3];

    public static void reloadTexts() {
        for (int i = 0; i < 3; i++) {
            // Must run before any trick is scored. Until then every limit is 0 and every pop-up is
            // level 3.
            levels[i] = Integer.parseInt(Text.get(265 + i));
        }
    }

    // One-shot input of this frame: 1024 fire, 64 up, 128 down, 256/512 lean back/forward.
    public void setInput(int input) {
        this.input = input;
    }

    // Keys held this tick: 2 up, 4 down, 16 fire, 32 boost.
    public void press(int keys) {
        this.held |= keys;
    }

    // Records this tick's controls, or takes them from the ride being watched (which ends with it).
    public void update(World world) {
        if (this.replay == null) {
            this.keyed = Scene.keys != 0;
            // Doubling: 256 becomes 512.
            if (this.rideLength == this.ride.length) {
                byte[] longer = new byte[this.rideLength * 2];
                System.arraycopy(this.ride, 0, longer, 0, this.rideLength);
                this.ride = longer;
            }
            // Held 2/4 become 1/2, held 16/32 become 4/8, input 1024 becomes 16, input 256/512
            // become 32/64. Example: up plus boost (34) is 9.
            this.ride[this.rideLength++] = (byte) ((this.held & 6) >> 1 | (this.held & 48) >> 2
                    | (this.input & 1024) >> 6 | (this.input & 768) >> 3 | (this.keyed ? 128 : 0));
        } else if (this.replayAt < this.replay.length) {
            // A byte with bit 7 set reads negative; the masks still take the right bits.
            int b = this.replay[this.replayAt++];
            // Undoes the packing above.
            this.held = (b & 3) << 1 | (b & 12) << 2;
            this.input = (b & 16) << 6 | (b & 96) << 3;
            this.keyed = (b & 128) != 0;
        } else if (!this.isFinished()) {
            // A finished ride is not ended again.
            this.end();
        }
        // Events and the trick last one tick.
        this.events = 0;
        this.trick = -1;
        // Time runs while crashed too. The run counts riding only.
        if (this.state == 2 || this.state == 5) {
            this.time++;
        }
        if (this.state == 2) {
            this.run++;
        }
    }

    public void stop(World world) {
        this.input = 0;
        this.held = 0;
    }

    // The goal of a stage: a number of ticks; < 0 once the ride has lasted that long.
    public int checkGoal(int goal) {
        // A goal below 0 is never reached.
        return goal >= 0 && this.time >= goal ? -1 : 0;
    }

    public boolean isFinished() {
        return this.state == 3 || this.state == 4;
    }

    public void finish() {
        this.state = 3;
        this.events |= 8;
    }

    public void end() {
        this.state = 4;
        this.events |= 8;
    }

    protected void crash() {
        this.state = 5;
        this.events |= 16 | 8;
        this.multiplier = 1;
        this.bonusCharge = 0;
    }

    // A landed trick: its points times the multiplier, its item, its icon and a pop-up.
    protected void scoreTrick(int index, int points) {
        this.trick = index;
        // Indices wrap onto the 12 kinds.
        this.slotCounts[index % 12]++;
        int gain = points * this.multiplier;
        this.score += gain;
        // A ring of 3 pop-ups. When full, the new one overwrites the oldest, and the start moves
        // on.
        int slot = (this.barStart + this.barCount) % 3;
        this.barTexts[slot] = ("+" + gain).toCharArray();
        int level = 0;
        // The level is how many limits the total score has passed, 0 to 3.
        while (level < 3 && this.score >= levels[level]) {
            level++;
        }
        this.barLevels[slot] = level;
        this.barAges[slot] = 0;
        if (this.barCount < 3) {
            this.barCount++;
        } else {
            this.barStart = (this.barStart + 1) % 3;
        }
        this.icons[(this.iconStart + this.iconCount) % 3] = index;
        if (this.iconCount < 3) {
            this.iconCount++;
        } else {
            this.iconStart = (this.iconStart + 1) % 3;
        }
        // The cap is 4 plus the variant, with -1 counting as 0. Variant 2 caps at 6.
        this.multiplier = Math.min(this.multiplier + 1, 4 + Math.max(this.variant, 0));
        // Capped so that charge plus bonus never passes 2048.
        this.bonusCharge = Math.min(this.bonusCharge + 256, 2048 - this.charge);
    }

    public int getState() {
        return this.state;
    }

    public boolean isControllable() {
        return this.state == 1 || this.state == 2;
    }

    // In the air (leaning is possible)
    public boolean isBusy() {
        return false;
    }

    public boolean isReady() {
        return this.state == 2;
    }

    public boolean needsRespawn() {
        return false;
    }

    public void respawn() {
        this.state = 2;
    }

    public boolean hasEvent(int event) {
        return (this.events & event) != 0;
    }

    public int getTime() {
        return this.time;
    }

    public int getScore() {
        return this.score;
    }

    // Milliseconds ridden since the last call: a tick's
    public int getElapsed() {
        return Component.FRAME_TIME;
    }

    // The ride recorded so far, after its vehicle
    public byte[] getRide() {
        byte[] ride = new byte[this.rideLength + 1];
        // Stored as a byte, so only rows up to 127 read back the same in load.
        ride[0] = (byte) this.vehicle;
        System.arraycopy(this.ride, 0, ride, 1, this.rideLength);
        return ride;
    }

    // Watches a recorded ride from the offset
    protected void watch(byte[] ride, int offset) {
        this.replay = ride;
        this.replayAt = offset;
    }

    public int getTimeScale() {
        return this.state == 5 ? 512 : 1024;
    }

    // The trick landed this tick, or -1
    public int getTrickIndex() {
        return this.trick;
    }

    public int getBestRun(boolean reset) {
        // The current run counts before reading, even on reset.
        this.bestRun = Math.max(this.bestRun, this.run);
        int best = this.bestRun;
        if (reset) {
            this.bestRun = 0;
        }
        return best;
    }

    // Ticks ridden without a crash; reset also resets the jumps
    public int getRun(boolean reset) {
        int run = this.run;
        if (reset) {
            this.run = 0;
            this.jumps = 0;
        }
        return run;
    }

    public int getJumps() {
        return this.jumps;
    }

    public int[] getItemCounts() {
        return this.slotCounts;
    }

    public int getMultiplier() {
        return this.multiplier;
    }

    public int getBarCount() {
        return this.barCount;
    }

    public int getBarStart() {
        return this.barStart;
    }

    public char[][] getBarTexts() {
        return this.barTexts;
    }

    public int[] getBarLevels() {
        return this.barLevels;
    }

    // A frame of the pop-ups: each shrinks after 20 frames and goes after 30.
    public void advanceBars() {
        for (int i = 0; i < this.barCount; i++) {
            int slot = (this.barStart + i) % 3;
            // A level of -1 marks a shrunk pop-up.
            if (++this.barAges[slot] == 20) {
                this.barLevels[slot] = -1;
            }
        }
        // At most one pop-up goes a frame, the oldest first.
        if (this.barCount > 0 && this.barAges[this.barStart] > 30) {
            this.barStart = (this.barStart + 1) % 3;
            this.barCount--;
        }
    }

    public int getCharge() {
        return this.charge;
    }

    public int getBonusCharge() {
        return this.bonusCharge;
    }

    public int getHudFlags() {
        // Bit 1 is always set.
        return this.flags | 1;
    }

    public int getControlMode() {
        return this.variant > 0 ? 1 : 0;
    }

    public void setVariant(int variant) {
        this.variant = variant;
    }

    public void addFlags(int flags) {
        this.flags |= flags;
    }

    public void setPose(int pose) {
        this.pose = pose;
    }
}
