package unnamed;

// A rider on the track: input, state, time, score and what the HUD shows.
public class Player2 {
    public int iconCount;

    public int iconStart;

    public int[] icons = new int[3];

    public int[] slotCounts = new int[12];

    public int slotPage;

    public static void reloadTexts() {
    }

    public void setInput(int input) {
        throw new UnsupportedOperationException("issue 5: riding a stage");
    }

    public void press(int keys) {
        throw new UnsupportedOperationException("issue 5: riding a stage");
    }

    public void update(World world) {
        throw new UnsupportedOperationException("issue 5: riding a stage");
    }

    public void stop(World world) {
        throw new UnsupportedOperationException("issue 5: riding a stage");
    }

    public int checkGoal(int goal) {
        throw new UnsupportedOperationException("issue 5: riding a stage");
    }

    public boolean isFinished() {
        throw new UnsupportedOperationException("issue 5: riding a stage");
    }

    public void finish() {
        throw new UnsupportedOperationException("issue 5: riding a stage");
    }

    public void end() {
        throw new UnsupportedOperationException("issue 5: riding a stage");
    }

    public int getState() {
        throw new UnsupportedOperationException("issue 5: riding a stage");
    }

    public boolean isControllable() {
        throw new UnsupportedOperationException("issue 5: riding a stage");
    }

    public boolean isBusy() {
        throw new UnsupportedOperationException("issue 5: riding a stage");
    }

    public boolean isReady() {
        throw new UnsupportedOperationException("issue 5: riding a stage");
    }

    public boolean needsRespawn() {
        throw new UnsupportedOperationException("issue 5: riding a stage");
    }

    public void respawn() {
        throw new UnsupportedOperationException("issue 5: riding a stage");
    }

    public boolean hasEvent(int event) {
        throw new UnsupportedOperationException("issue 5: riding a stage");
    }

    public int getTime() {
        throw new UnsupportedOperationException("issue 5: riding a stage");
    }

    public int getScore() {
        throw new UnsupportedOperationException("issue 5: riding a stage");
    }

    public int getElapsed() {
        throw new UnsupportedOperationException("issue 5: riding a stage");
    }

    public int getTimeScale() {
        throw new UnsupportedOperationException("issue 5: riding a stage");
    }

    public int getTrickIndex() {
        throw new UnsupportedOperationException("issue 5: riding a stage");
    }

    public int getBestRun(boolean reset) {
        throw new UnsupportedOperationException("issue 5: riding a stage");
    }

    public int getRun(boolean reset) {
        throw new UnsupportedOperationException("issue 5: riding a stage");
    }

    public int getJumps() {
        throw new UnsupportedOperationException("issue 5: riding a stage");
    }

    public int[] getItemCounts() {
        throw new UnsupportedOperationException("issue 5: riding a stage");
    }

    public int getMultiplier() {
        throw new UnsupportedOperationException("issue 5: riding a stage");
    }

    public int getBarCount() {
        throw new UnsupportedOperationException("issue 5: riding a stage");
    }

    public int getBarStart() {
        throw new UnsupportedOperationException("issue 5: riding a stage");
    }

    public char[][] getBarTexts() {
        throw new UnsupportedOperationException("issue 5: riding a stage");
    }

    public int[] getBarLevels() {
        throw new UnsupportedOperationException("issue 5: riding a stage");
    }

    public void advanceBars() {
        throw new UnsupportedOperationException("issue 5: riding a stage");
    }

    public int getCharge() {
        throw new UnsupportedOperationException("issue 5: riding a stage");
    }

    public int getBonusCharge() {
        throw new UnsupportedOperationException("issue 5: riding a stage");
    }

    public int getHudFlags() {
        throw new UnsupportedOperationException("issue 5: riding a stage");
    }

    public int getControlMode() {
        throw new UnsupportedOperationException("issue 5: riding a stage");
    }

    public void setVariant(int variant) {
        throw new UnsupportedOperationException("issue 5: riding a stage");
    }

    public void addFlags(int flags) {
        throw new UnsupportedOperationException("issue 5: riding a stage");
    }

    public void setPose(int pose) {
        throw new UnsupportedOperationException("issue 5: riding a stage");
    }
}
