package unnamed;

import javax.microedition.lcdui.Canvas;

// The root of the screen: a Canvas that answers conditions.
public abstract class Node extends Canvas {
    public abstract boolean isEnabled(int command);

    // Condition kind 3: the condition packed in its argument does not hold.
    public boolean checkCondition(int condition) {
        // Inverted: true when the command is not enabled.
        return !this.isEnabled(condition);
    }
}
