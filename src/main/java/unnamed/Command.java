/*
 * Base for objects that run and test packed commands; unknown kinds do nothing in handleCommand,
 * and only kinds 2 and 3 can be enabled.
 */
package unnamed;

// A command keeps its kind in the low 10 bits and its argument above them.
public abstract class Command extends Node {
    public void handleCommand(int command) {
    }

    public boolean isEnabled(int command) {
        switch (command & 0x3ff) {
            case 1: {
                return false;
            }
            case 2: {
                return true;
            }
            case 3: {
                return this.checkCondition(command >> 10);
            }
        }
        return false;
    }

    public static int pack(int kind, int arg) {
        return kind | arg << 10;
    }

    public static int unpackArg(int packed) {
        return packed >> 10;
    }

    /**
     * The argument holds two 11-bit fields: pack(3, 5 | 2 << 11) unpacks to index 5 and group 2.
     */
    public static int unpackIndex(int packed) {
        return packed >> 10 & 0x7ff;
    }

    public static int unpackGroup(int packed) {
        return packed >> 10 >> 11 & 0x7ff;
    }
}
