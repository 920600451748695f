/*
 * Runs menu screens described by resource tables. setCurrentIndex builds a widget tree for one
 * screen index from the scene's tables, adds soft-key items and restores or picks focus.
 * updateFocus turns key state into focus moves, scrolling and selection, and handleCommand runs
 * the packed commands that items, links and screen entry and exit carry. An int[8] state array is
 * loaded from and saved to a record and sets Game values through the action table. Focus and
 * layout changes set needsRepaint, which paint then clears.
 */
package unnamed;

public abstract class GameScreen extends Component {
    public String[] appInfo;
    /**
     * Per screen index, the screen resetCell returns to; -1 when none is recorded. Allocated by
     * the first setCurrentIndex.
     */
    public byte[] backIndexes;
    /**
     * Per screen index, the saved index of the focused item; -1 when none is kept.
     */
    public byte[] focusIndexes;
    /**
     * True from the first kind 9 command until a poll reports completion; while true, kind 5 is
     * disabled.
     */
    private boolean loading;
    public int sceneId;
    public int actionTableId;
    public int previousIndex;
    public int currentIndex;
    public Widget rootLayer;
    private Widget focusedItem;
    /**
     * Rows of the link table for the current screen's two soft keys; -1 when the screen has none.
     */
    private int primaryLinkIndex;
    private int secondaryLinkIndex;
    private Widget primaryItem;
    private Widget secondaryItem;
    public Rect viewport;
    public Rect clipRect;
    public int stateId;
    /**
     * Eight persistent values: index 4 holds the sound setting and index 7 the value passed to
     * applyOption.
     */
    public int[] state;
    private boolean initialized;
    private int lastState;
    private boolean needsRepaint;
    /**
     * Set while setCurrentIndex rebuilds the tree, so command 23 never lays out a partial one.
     */
    private boolean layoutPending;

    public GameScreen() {
        this.sceneId = -1;
        this.actionTableId = -1;
        this.previousIndex = -1;
        this.currentIndex = -1;
        this.primaryLinkIndex = -1;
        this.secondaryLinkIndex = -1;
        this.lastState = -1;
        this.viewport = new Rect();
        this.clipRect = new Rect();
    }

    public void loadAppInfo() {
        Resources.setMode(0);
        this.appInfo = new String[2];
        // A missing property becomes the text "null" through String.valueOf, which the name then
        // turns into "NULL".
        this.appInfo[0] = String.valueOf(this.getAppProperty("MIDlet-Name"));
        this.appInfo[1] = String.valueOf(this.getAppProperty("MIDlet-Version"));
        this.appInfo[0] = this.appInfo[0].toUpperCase();
        Game.preload(84);
    }

    /**
     * Runs once. A missing record or launch mode 1 gives fresh state, and a record whose length is
     * not 8 is deleted, rebuilt and marked dirty so it is saved again. Sound follows state[4]
     * after the layout refresh.
     */
    public void ensureInitialized() {
        super.ensureInitialized();
        if (!this.initialized) {
            this.onLoad();
            this.state = Resources.loadRecord(this.stateId);
            if (this.state == null || Resources.getLaunchMode() == 1) {
                this.onInitState(true);
            } else if (this.state.length != 8) {
                Resources.deleteRecord(this.stateId);
                this.state = null;
                this.onInitState(true);
                Resources.markDirty(this.stateId);
            }
            this.lastState = this.state[6];
            this.lastState = 0;
            if (this.initialized) {
                this.setState(6, 0);
            }
            Game.activate(0);
            this.refreshLayout();
            this.setSoundEnabled(this.state[4] != 0);
            this.initialized = true;
        }
    }

    /**
     * The clip rectangle starts as a copy of the viewport, and soft-key anchors are applied before
     * the tree is laid out.
     */
    public void setViewportSize(final int width, final int height) {
        this.viewport.set(0, 0, width, height);
        this.clipRect.copyFrom(this.viewport);
        if (this.rootLayer != null) {
            this.applyItemState(this.rootLayer);
            this.rootLayer.layout(this.clipRect, this);
        }
    }

    /**
     * Reapplies the action table triggers once initialized, then lays out through command 23.
     */
    public void refreshLayout() {
        if (this.initialized) {
            this.applyStateTriggers();
        }
        this.handleCommand(23);
    }

    public final void setSceneId(final int sceneId) {
        this.sceneId = sceneId;
    }

    /**
     * Setting the flag here means the check below always passes, so every call with a screen
     * loaded redraws. The focus frame is painted before the tree, so widgets draw over it.
     */
    public void paint(final Graphics graphics) {
        if (this.currentIndex >= 0) {
            this.needsRepaint |= true;
            if (this.needsRepaint) {
                this.needsRepaint = false;
                graphics.begin();
                if (this.rootLayer != null) {
                    if (this.rootLayer.update(this)) {
                        this.rootLayer.layout(this.clipRect, this);
                    }
                    if (this.focusedItem != null) {
                        final Widget item;
                        if ((item = this.rootLayer.findByFlags(Widget.LIST)) != null) {
                            item.ensureVisible(this.focusedItem);
                        }
                        this.paintFocusFrame(graphics, this.focusedItem);
                    }
                    this.paintItem(graphics, this.rootLayer, this.currentIndex);
                    this.rootLayer.paint(graphics);
                }
                graphics.end();
            }
        }
    }

    protected void paintFocusFrame(final Graphics graphics, final Widget widget) {
        final Rect bounds = widget.getBounds();
        graphics.setColor(-65536);
        graphics.fillRect(bounds.left, bounds.top, bounds.getWidth(), bounds.getHeight());
    }

    protected void paintItem(final Graphics graphics, final Widget widget, final int n) {
    }

    public void refresh() {
        if (this.currentIndex >= 0) {
            this.updateFocus();
        }
    }

    public void onItemFocused(final Widget widget) {
    }

    public void unfocusItem(final Widget widget) {
        this.handleCommand(widget.getBlurAction());
    }

    /**
     * Ignores disabled items and the item already focused; otherwise runs the old item's blur
     * command, then the new item's focus command.
     */
    public void setFocusItem(final Widget focusedItem) {
        if (focusedItem.isEnabled() && focusedItem != this.focusedItem) {
            if (this.focusedItem != null) {
                this.unfocusItem(this.focusedItem);
            }
            this.handleCommand(focusedItem.getFocusAction());
            this.focusedItem = focusedItem;
            this.needsRepaint = true;
        }
    }

    /**
     * Runs the item's select action; null or disabled items do nothing.
     */
    private void focusItem(final Widget widget) {
        if (widget != null && widget.isEnabled()) {
            this.handleCommand(widget.getSelectAction());
        }
    }

    /**
     * With screen flag 2, focus follows the list's current item. In a list with no focusable
     * children, up and down scroll; otherwise they move focus among enabled focusable items under
     * the focused item's parent. Select counts only when left and right are not pressed. Links are
     * processed on every call that has a root.
     */
    public void updateFocus() {
        if (this.rootLayer != null) {
            final Widget list;
            if ((list = this.rootLayer.findByFlags(Widget.LIST)) != null) {
                if (this.hasFlag(this.currentIndex, 2)) {
                    final Widget current;
                    if ((current = list.getCurrentItem()) != null && current != this.focusedItem) {
                        this.setFocusItem(current);
                    }
                }
                if (list.findByFlags(Widget.FOCUSABLE) == null) {
                    if (this.isUpPressed()) {
                        list.scrollUp();
                    }
                    else if (this.isDownPressed()) {
                        list.scrollDown();
                    }
                    else if (!this.isLeftPressed() && !this.isRightPressed() && this.isSelectPressed()) {
                        this.focusItem(this.focusedItem);
                    }
                }
                else if (this.focusedItem != null) {
                    if (this.isUpPressed()) {
                        final Widget previous = this.rootLayer.findById(this.focusedItem.getParentId()).findPrevious(this.focusedItem, Widget.FOCUSABLE | Widget.ENABLED, true);
                        if (previous != null) {
                            this.setFocusItem(previous);
                        }
                    }
                    else if (this.isDownPressed()) {
                        final Widget next = this.rootLayer.findById(this.focusedItem.getParentId()).findNext(this.focusedItem, Widget.FOCUSABLE | Widget.ENABLED, true);
                        if (next != null) {
                            this.setFocusItem(next);
                        }
                    }
                    else if (!this.isLeftPressed() && !this.isRightPressed() && this.isSelectPressed()) {
                        this.focusItem(this.focusedItem);
                    }
                }
                if (list.isScrolling() || list.isAnimating()) {
                    this.needsRepaint = true;
                }
            }
            else if (this.focusedItem != null && this.isSelectPressed()) {
                this.focusItem(this.focusedItem);
            }
            this.processLinks();
        }
    }

    /**
     * A link's command (column 3) runs only when its condition command (column 4) is enabled. The
     * first key mask is checked before the second, so at most one link fires per call, and keys
     * are cleared afterwards.
     */
    public void processLinks() {
        final int linkTable = Resources.get(this.sceneId, 2);
        if (isKeyPressed(131072)) {
            if (this.primaryLinkIndex >= 0 && this.isEnabled(Resources.get(linkTable, this.primaryLinkIndex, 4))) {
                this.handleCommand(Resources.get(linkTable, this.primaryLinkIndex, 3));
            }
        }
        else if (isKeyPressed(1310720) && this.secondaryLinkIndex >= 0 && this.isEnabled(Resources.get(linkTable, this.secondaryLinkIndex, 4))) {
            this.handleCommand(Resources.get(linkTable, this.secondaryLinkIndex, 3));
        }
        clearKeys();
    }

    /**
     * Kind 5 needs loading finished and Resources ready; kind 6 needs lastState below 0; other
     * kinds follow Command.
     */
    public boolean isEnabled(final int command) {
        switch (command & 0x3ff) {
            case 5: {
                return !this.loading && Resources.isReady();
            }
            case 6: {
                return this.lastState < 0;
            }
            default: {
                return super.isEnabled(command);
            }
        }
    }

    public void handleCommand(final int command) {
        final int arg = command >> 10;
        switch (command & 0x3ff) {
            // Starts timer arg with 2500 for arg 0, 6000 for arg 1 and 0 for any other arg.
            case 1: {
                int duration = 0;
                switch (arg) {
                    case 0: {
                        duration = 2500;
                        break;
                    }
                    case 1: {
                        duration = 6000;
                        break;
                    }
                }
                startTimer(arg, duration);
                break;
            }
            // The first call only sets loading. Later calls poll at most 50 times, stopping early
            // once poll returns false; screens with flag 4 skip polling.
            case 9: {
                if (this.loading) {
                    if (!this.hasFlag(this.currentIndex, 4)) {
                        int tries = 50;
                        do {
                            this.loading = Resources.poll();
                        } while (--tries > 0 && this.loading);
                        break;
                    }
                    break;
                }
                else {
                    this.loading = true;
                    break;
                }
            }
            case 10: {
                this.focusItem(this.focusedItem);
                break;
            }
            case 11: {
                this.stop();
                break;
            }
            case 12: {
                break;
            }
            // Changes sound without touching state; kind 15 also stores the value in state[4] and
            // reapplies the triggers.
            case 13: {
                this.setSoundEnabled(arg != 0);
                break;
            }
            case 14: {
                this.applyOption(this.state[7]);
                break;
            }
            case 15: {
                this.setState(4, arg);
                this.setSoundEnabled(arg != 0);
                this.applyStateTriggers();
                break;
            }
            case 16: {
                break;
            }
            // Kind 17 switches screens without recording a back index; kind 18 records one and
            // kind 19 returns to it.
            case 17: {
                this.setCurrentIndex(arg);
                break;
            }
            case 18: {
                this.selectCell(arg);
                break;
            }
            case 19: {
                this.resetCell();
                break;
            }
            case 20: {
                Resources.performAction(arg);
                break;
            }
            case 21: {
                Resources.performRequest(arg);
                break;
            }
            case 22: {
                this.saveState(this.stateId, this.state);
                break;
            }
            // Skipped while setCurrentIndex is mid-rebuild, since that method runs screen commands
            // before the new tree exists and lays out once at its end.
            case 23: {
                if (!this.layoutPending && this.rootLayer != null) {
                    this.rootLayer.layout(this.clipRect, this);
                    this.needsRepaint = true;
                    break;
                }
                break;
            }
            case 24: {
                // Toggle a state value between the two values of its action table row
                final int current = this.state[arg];
                int offValue = 0;
                int onValue = 1;
                int action = 0;
                if (this.actionTableId >= 0) {
                    final int row;
                    if ((row = Resources.findRow(this.actionTableId, 0, arg)) >= 0) {
                        onValue = Resources.get(this.actionTableId, row, 5);
                        offValue = Resources.get(this.actionTableId, row, 6);
                        action = Resources.get(this.actionTableId, row, 7);
                    }
                }
                // Any value other than offValue flips to offValue. Example with onValue 3 and
                // offValue 7: 7 becomes 3, 3 becomes 7, and 5 becomes 7. Without a table row the
                // values are 0 and 1.
                final int next = (current == offValue) ? onValue : offValue;
                this.setState(arg, next);
                // The row's action kind runs with the new value as its argument, and only when the
                // value changed.
                if (current != next) {
                    this.handleCommand(pack(action, next));
                }
                this.applyStateTriggers();
                this.needsRepaint = true;
                break;
            }
            default: {
                super.handleCommand(command);
                break;
            }
        }
    }

    /**
     * Indexes are stored as bytes, so values above 127 wrap to negative and are later treated as
     * none.
     */
    public void storeFocusIndex() {
        if (this.focusedItem != null && this.focusedItem.isIndexed()) {
            this.focusIndexes[this.currentIndex] = (byte)this.focusedItem.getIndex();
        }
    }

    /**
     * Needs backIndexes, which the first setCurrentIndex allocates. Records the current screen as
     * the target's back index and saves focus before switching.
     */
    public final void selectCell(final int currentIndex) {
        if (currentIndex != this.currentIndex) {
            this.backIndexes[currentIndex] = (byte)this.currentIndex;
            this.storeFocusIndex();
            this.setCurrentIndex(currentIndex);
        }
    }

    /**
     * Tests a bit in column 6 of the screen's row: 1 keeps focus across visits, 2 makes focus
     * follow the list, 4 stops loading polls.
     */
    public final boolean hasFlag(final int index, final int flag) {
        if ((Resources.get(Resources.get(this.sceneId, 0), index, 6) & flag) != 0x0) {
            return true;
        }
        return false;
    }

    /**
     * Keeps this screen's focus for the next visit only with flag 1, then returns to the recorded
     * back index.
     */
    public final void resetCell() {
        if (this.hasFlag(this.currentIndex, 1)) {
            this.storeFocusIndex();
        }
        else {
            this.focusIndexes[this.currentIndex] = -1;
        }
        this.setCurrentIndex(this.backIndexes[this.currentIndex]);
    }

    public final int getCurrentIndex() {
        return this.currentIndex;
    }

    public final int getPreviousIndex() {
        return this.previousIndex;
    }

    public final Widget getRootLayer() {
        return this.rootLayer;
    }

    public final void setBackIndex(final int index, final int value) {
        this.backIndexes[index] = (byte) value;
    }

    protected void onIndexChanged(final int index) {
    }

    /**
     * Order matters: the old screen's leave command (column 4) runs while its tree still exists,
     * and the new screen's enter command (column 3) runs before its tree is built. Layout waits
     * until items, soft keys and focus are in place.
     */
    public final void setCurrentIndex(final int currentIndex) {
        this.layoutPending = true;
        final int screenTable = Resources.get(this.sceneId, 0);
        // First call only: style setup, then back and focus arrays sized to the screen table and
        // filled with -1.
        if (this.backIndexes == null) {
            Widget.initStyles(Resources.get(this.sceneId, 6), Resources.get(this.sceneId, 7));
            final int count = Resources.sizeOf(screenTable);
            this.backIndexes = new byte[count];
            this.focusIndexes = new byte[count];
            Resources.fill(this.backIndexes, (byte) -1);
            Resources.fill(this.focusIndexes, (byte) -1);
        }
        if (this.currentIndex >= 0) {
            this.handleCommand(Resources.get(Resources.get(this.sceneId, 0), this.currentIndex, 4));
        }
        this.rootLayer = null;
        this.focusedItem = null;
        this.primaryItem = null;
        this.secondaryItem = null;
        this.primaryLinkIndex = -1;
        this.secondaryLinkIndex = -1;
        this.previousIndex = this.currentIndex;
        this.currentIndex = currentIndex;
        final int styleId = Resources.get(this.sceneId, 3);
        final int themeId = Resources.get(this.sceneId, 4);
        this.handleCommand(Resources.get(screenTable, currentIndex, 3));
        final int layoutId = Resources.get(screenTable, currentIndex, 0);
        this.rootLayer = new Widget();
        this.rootLayer.load(styleId, themeId, layoutId);
        final Widget root = this.rootLayer;
        // Create the items that belong to this screen
        final int itemTable = Resources.get(this.sceneId, 1);
        final int itemCount = Resources.sizeOf(itemTable);
        int nextIndex = 0;
        // Rows whose column 8 equals the new index are added in table order; focusable ones get
        // consecutive indexes from addItem.
        for (int row = 0; row < itemCount; row++) {
            if (Resources.get(itemTable, row, 8) == currentIndex) {
                final Widget item = new Widget();
                item.load(styleId, themeId, Resources.get(itemTable, row, 0));
                item.setAction(Resources.get(itemTable, row, 5));
                item.setFocusAction(Resources.get(itemTable, row, 3));
                item.setBlurAction(Resources.get(itemTable, row, 4));
                item.setGroup(Resources.get(itemTable, row, 6));
                item.setCondition(Resources.get(itemTable, row, 7));
                final int text = Resources.get(itemTable, row, 2);
                final int image = Resources.get(itemTable, row, 1);
                if (text >= 0) {
                    item.setText(text);
                }
                if (image != -1) {
                    item.setImage(image);
                }
                nextIndex = this.addItem(root, item, nextIndex);
            }
        }
        final int extra = Resources.get(screenTable, currentIndex, 5);
        this.onLayerReady(root, currentIndex);
        if (extra >= 0) {
            this.onItemAdded(root, extra);
        }
        root.update(this);
        this.primaryLinkIndex = Resources.get(screenTable, currentIndex, 1);
        this.secondaryLinkIndex = Resources.get(screenTable, currentIndex, 2);
        this.primaryItem = this.createItem(styleId, this.primaryLinkIndex, 0);
        this.secondaryItem = this.createItem(styleId, this.secondaryLinkIndex, 1);
        final Widget softkeySlot = this.resolveSlot(this.rootLayer);
        if (softkeySlot != null) {
            softkeySlot.add(this.primaryItem);
            softkeySlot.add(this.secondaryItem);
        }
        this.applyItemState(this.rootLayer);
        Widget focus = null;
        // A saved focus is used only if that item still exists, is enabled and is focusable;
        // otherwise the first enabled focusable item gets focus.
        if (this.hasFlag(this.currentIndex, 1)) {
            final byte saved;
            if ((saved = this.focusIndexes[this.currentIndex]) >= 0) {
                focus = this.rootLayer.findByIndex(saved);
            }
        }
        if (focus == null || !focus.isEnabled() || !focus.isFocusable()) {
            focus = this.rootLayer.findByFlags(Widget.FOCUSABLE | Widget.ENABLED);
        }
        if (focus != null) {
            this.setFocusItem(focus);
        }
        this.rootLayer.layout(this.clipRect, this);
        this.layoutPending = false;
        this.onIndexChanged(this.currentIndex);
        this.clearKeys();
        // If keys were still pending, every key field is zeroed, so input from the old screen does
        // not reach the new one.
        if (this.pendingKeys != 0) {
            this.heldKeys = 0;
            this.pressedKeys = 0;
            this.pendingKeys = 0;
            this.releasedKeys = 0;
        }
        this.needsRepaint = true;
    }

    /**
     * Returns the next free focus index. Example: adding a focusable, a plain and a focusable item
     * from 0 gives them indexes 0 and 1 and returns 2. The onItemFocused hook runs for each added
     * item.
     */
    public final int addItem(final Widget root, final Widget item, int index) {
        if (item.isFocusable()) {
            item.setIndex(index++);
        }
        this.resolveSlotPair(root, item).add(item);
        item.update(this);
        this.onItemFocused(item);
        return index;
    }

    public void onLayerReady(final Widget root, final int screen) {
    }

    protected void onItemAdded(final Widget root, final int table) {
    }

    /**
     * Builds a soft-key item from a link table row, or returns null when the screen has no link on
     * that side.
     */
    private Widget createItem(final int styleId, final int linkIndex, final int side) {
        if (linkIndex >= 0) {
            final int linkTable = Resources.get(this.sceneId, 2);
            final Widget widget = new Widget();
            widget.setup(styleId, this.softkeyStyle(side));
            widget.setLabel(Resources.get(linkTable, linkIndex, 2));
            widget.setIcon(Resources.get(linkTable, linkIndex, 1));
            widget.setAction(Resources.get(linkTable, linkIndex, 3));
            widget.setCondition(Resources.get(linkTable, linkIndex, 4));
            return widget;
        }
        return null;
    }

    /**
     * Anchors combine with AND: 36 & 40 gives 32, which falls in 0x30, so with these constants the
     * slot gets padding 5.
     */
    private void applyItemState(final Widget widget) {
        if (this.primaryItem != null) {
            this.primaryItem.setAnchor(softkeyAnchor(0));
            this.primaryItem.setAlignment(softkeyAnchor(0));
        }
        if (this.secondaryItem != null) {
            this.secondaryItem.setAnchor(softkeyAnchor(1));
            this.secondaryItem.setAlignment(softkeyAnchor(1));
        }
        final Widget softkeySlot;
        if ((softkeySlot = this.resolveSlot(widget)) != null) {
            // 0x30: top or bottom, 0xC: left or right
            final int anchor = softkeyAnchor(0) & softkeyAnchor(1);
            if ((anchor & 0x30) != 0x0) {
                softkeySlot.setPadding(5);
            }
            else if ((anchor & 0xC) != 0x0) {
                softkeySlot.setPadding(10);
            }
            softkeySlot.setAnchor(anchor);
            softkeySlot.setAlignment(anchor);
        }
    }

    // Anchor of a soft key: bottom right for the second, bottom left otherwise
    private static int softkeyAnchor(final int side) {
        if (side == 1) {
            return 40;
        }
        return 36;
    }

    /**
     * Allocates the array only when none exists; a new array starts as zeros before resetSettings.
     */
    public void onInitState(final boolean reset) {
        if (this.state == null) {
            this.state = new int[8];
        }
        this.resetSettings(reset);
    }

    public final int getState(final int index) {
        return this.state[index];
    }

    /**
     * Marks the record dirty only when the value changes.
     */
    public final void setState(final int index, final int value) {
        if (this.state[index] != value) {
            Resources.markDirty(this.stateId);
            this.state[index] = value;
        }
    }

    /**
     * For each row with a target of 0 or more, the target gets the on or off setting when the
     * state value matches. Any other value leaves the target unchanged, and when onValue equals
     * offValue the on setting wins.
     */
    public final void applyStateTriggers() {
        if (this.actionTableId >= 0 && Resources.hasTable(this.actionTableId)) {
            for (int count = Resources.sizeOf(this.actionTableId), i = 0; i < count; ++i) {
                final int stateIndex = Resources.get(this.actionTableId, i, 0);
                final int onValue = Resources.get(this.actionTableId, i, 5);
                final int offValue = Resources.get(this.actionTableId, i, 6);
                final int target = Resources.get(this.actionTableId, i, 1);
                final int onSetting = Resources.get(this.actionTableId, i, 3);
                final int offSetting = Resources.get(this.actionTableId, i, 4);
                final int value = this.state[stateIndex];
                if (target >= 0) {
                    if (value == onValue) {
                        Game.setValue(target, onSetting);
                    }
                    else if (value == offValue) {
                        Game.setValue(target, offSetting);
                    }
                }
            }
        }
    }

    protected void onLoad() {
    }

    private String getAppProperty(final String name) {
        final String value = this.app.getAppProperty(name);
        return value != null ? value.trim() : value;
    }

    public final void saveBytes(final int n, final byte[] array) {
        Resources.writeRecord(n, array);
        Resources.commitRecord(n);
    }

    /**
     * Writes and commits in one step; onPause calls it before the parent's pause handling.
     */
    private void saveState(final int n, final int[] array) {
        Resources.writeRecord(n, array);
        Resources.commitRecord(n);
    }

    @Override
    public void onPause() {
        if (this.state != null) {
            this.saveState(this.stateId, this.state);
        }
        super.onPause();
    }

    /**
     * Returns the container for soft-key items, or null when the screen has none.
     */
    protected abstract Widget resolveSlot(final Widget root);

    /**
     * Returns the container that receives the given item.
     */
    protected abstract Widget resolveSlotPair(final Widget root, final Widget item);

    /**
     * Style for the soft key on side 0 or side 1.
     */
    protected abstract int softkeyStyle(final int side);
}
