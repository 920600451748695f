/*
 * A tree of menu widgets, built from style and template tables, that lays itself out, paints
 * itself and answers focus and scrolling queries. layout runs measure bottom-up (sizes from
 * images, wrapped text and children) and then place top-down (rectangles within the given area).
 * paint reads the lines and bounds those steps leave, so layout must come before paint. update
 * sets each node's ENABLED flag from the screen's conditions, and that flag feeds isShown, matches
 * and the disabled colour. The static screen is shared by every widget: layout and update set it,
 * and paint later uses it to draw an empty list.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

// A node of the menus' widget tree. A widget takes its look from a row of the
// style table (its id is that row) and may be built with its children from the
// rows of a template table. Anchors and alignments are lcdui anchors (1 HCENTER,
// 2 VCENTER, 4 LEFT, 8 RIGHT, 16 TOP, 32 BOTTOM; a missing axis centres).
// Style columns: 0 layout, 1 anchor, 2 align, 3/4 padding x/y, 5 flags, 6 font,
// 7 text colour (0: the default), 8 fill colour, 9 filled, 10 image, 11 text,
// 12 part, 13 gap, 14 unused, 15 condition, 16 height, 17 border colour, 18 width.
// Template rows: 0 template, 1 style of the node, 2 style of its parent (-1 the root).
public class Widget {
    // Layouts: children one under the other (0 and any other), side by side, or each in the whole area
    public static final int VERTICAL = 0;
    public static final int HORIZONTAL = 2;
    public static final int OVERLAY = 1;
    // Flags: 1 fills the width, 4 fills the height, 2 hidden, 8 focusable,
    // 16 hidden while disabled, 32 enabled (set by update), 64 the scrolling list
    public static final int FILL_WIDTH = 1;
    public static final int HIDDEN = 2;
    public static final int FILL_HEIGHT = 4;
    public static final int FOCUSABLE = 8;
    public static final int HIDE_DISABLED = 16;
    public static final int ENABLED = 32;
    public static final int LIST = 64;

    /**
     * Opaque black (0xFF000000) and grey (0xFF808080) until initStyles replaces them.
     */
    private static int textColor = -16777216;
    private static int disabledColor = -8355712;
    /**
     * Static, so it holds whichever screen was last passed to layout or update by any widget.
     */
    private static GameScreen screen;
    /**
     * Set while onLayerLaidOut runs, so a hook that lays out the root again does not call itself.
     */
    private static boolean inHook;

    /**
     * -1 until a style row is loaded; the tree searches compare against it.
     */
    private int id = -1;
    /**
     * The template id this node was built from, kept by both template paths.
     */
    private int layerId;
    private int layout;
    private int anchor;
    private int align;
    private int padX;
    private int padY;
    private int flags;
    private int font;
    private int ink;
    private int color;
    private boolean filled;
    /**
     * For image, text, part and condition, -1 stands for none.
     */
    private int image = -1;
    private int text = -1;
    private int part = -1;
    private int gap;
    private int condition = -1;
    private int width;
    private int height;
    private int border;
    private int action;
    private int focusAction;
    private int blurAction;
    private int secondaryAction;
    private int group;
    /**
     * A focus index; -1 makes getIndex fall back to the place among the parent's children.
     */
    private int index = -1;
    private Widget parent;
    private Vector children = new Vector();
    private Rect bounds = new Rect();
    private Rect area = new Rect();
    /**
     * Filled by measure through wrap and read by paint; empty until the first layout.
     */
    private Vector lines = new Vector();
    private int measuredWidth;
    private int measuredHeight;
    /**
     * scroll is the offset now drawn; scrollTarget is where paint eases it to.
     */
    private int scroll;
    private int scrollTarget;

    // The default text colour and the colour of disabled texts
    public static void initStyles(int ink, int disabled) {
        textColor = ink;
        disabledColor = disabled;
    }

    /**
     * Copies one style row into the fields; children, actions, focus index and layerId are left as
     * they were. A flags column holding ENABLED is overwritten by the next update.
     */
    public void load(int styles, int id) {
        this.id = id;
        this.layout = Resources.get(styles, id, 0);
        this.anchor = Resources.get(styles, id, 1);
        this.align = Resources.get(styles, id, 2);
        this.padX = Resources.get(styles, id, 3);
        this.padY = Resources.get(styles, id, 4);
        this.flags = Resources.get(styles, id, 5);
        this.font = Resources.get(styles, id, 6);
        this.ink = Resources.get(styles, id, 7);
        this.color = Resources.get(styles, id, 8);
        this.filled = Resources.get(styles, id, 9) != 0;
        this.image = Resources.get(styles, id, 10);
        this.text = Resources.get(styles, id, 11);
        this.part = Resources.get(styles, id, 12);
        this.gap = Resources.get(styles, id, 13);
        this.condition = Resources.get(styles, id, 15);
        this.height = Resources.get(styles, id, 16);
        this.border = Resources.get(styles, id, 17);
        this.width = Resources.get(styles, id, 18);
    }

    // A template's tree when the template table has it, else the one style row
    public void load(int styles, int templates, int id) {
        int rows = Resources.sizeOf(templates);
        boolean found = false;
        // Every row with the id is used in table order. A node hangs under the first widget
        // already in the tree whose style id equals the row's parent column, else under this one,
        // so a parent row must come before its children's rows. Example rows (7,3,-1), (7,5,3),
        // (7,6,5): this takes style 3, node 5 goes under this, node 6 under node 5.
        for (int row = 0; row < rows; row++) {
            if (Resources.get(templates, row, 0) == id) {
                int style = Resources.get(templates, row, 1);
                int parentId = Resources.get(templates, row, 2);
                if (parentId < 0) {
                    this.load(styles, style);
                    this.layerId = id;
                } else {
                    Widget node = new Widget();
                    node.load(styles, style);
                    node.layerId = id;
                    Widget owner = this.find(parentId);
                    (owner != null ? owner : this).add(node);
                }
                found = true;
            }
        }
        // No template had the id, so the id is read as a style row.
        if (!found) {
            this.load(styles, id);
        }
    }

    public void setup(int styles, int id) {
        this.load(styles, id);
    }

    public void inflate(int styles, int templates, int id) {
        this.load(styles, templates, id);
    }

    public void add(Widget child) {
        this.insert(this.children.size(), child);
    }

    /**
     * A null child is ignored; an index outside 0..size appends.
     */
    public void insert(int index, Widget child) {
        if (child == null) {
            return;
        }
        if (index < 0 || index > this.children.size()) {
            index = this.children.size();
        }
        child.parent = this;
        this.children.insertElementAt(child, index);
    }

    public void remove(Widget child) {
        // The parent link is cleared only when the child was really there.
        if (this.children.removeElement(child)) {
            child.parent = null;
        }
    }

    /**
     * Depth-first, this widget first, then children in order; the first match wins. findById does
     * the same.
     */
    public Widget find(int id) {
        return this.locate(id, -1);
    }

    /**
     * Looks at direct children only, not deeper.
     */
    public Widget findChild(int id) {
        for (int i = 0; i < this.children.size(); i++) {
            if (this.childAt(i).id == id) {
                return this.childAt(i);
            }
        }
        return null;
    }

    public Widget findById(int id) {
        return this.locate(id, -1);
    }

    // This widget or the first below it with all the flags (8 and 40 also ask for a shown widget)
    public Widget findByFlags(int flags) {
        return this.search(0, flags);
    }

    /**
     * Every bit asked for must be set. Example: 40 asks for FOCUSABLE and ENABLED, and because
     * FOCUSABLE is in it the widget must also be shown.
     */
    private boolean matches(int flags) {
        return (this.flags & flags) == flags && ((flags & FOCUSABLE) == 0 || this.isShown());
    }

    public Widget findByIndex(byte index) {
        return this.search(1, index);
    }

    // This widget or the first below it with the flags (what 0), the focus index (1) or the part (2)
    private Widget search(int what, int value) {
        // what 0 compares flags through matches, 1 the focus index, 2 the part; the check is made
        // on this widget before its children.
        if (what == 0 ? this.matches(value) : (what == 1 ? this.index : this.part) == value) {
            return this;
        }
        for (int i = 0; i < this.children.size(); i++) {
            Widget found = this.childAt(i).search(what, value);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    // This widget or one below it with the id, at most depth levels down (-1: any)
    public Widget locate(int id, int depth) {
        if (this.id == id) {
            return this;
        }
        // depth falls by one per level, so 1 checks this and its direct children; -1 goes negative
        // and never stops the walk.
        if (depth == 0) {
            return null;
        }
        for (int i = 0; i < this.children.size(); i++) {
            Widget found = this.childAt(i).locate(id, depth - 1);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public Widget childAt(int index) {
        if (index < 0 || index >= this.children.size()) {
            return null;
        }
        return (Widget) this.children.elementAt(index);
    }

    // The child that holds the focus index
    public Widget childFor(int index) {
        for (int i = 0; i < this.children.size(); i++) {
            if (this.childAt(i).index == index) {
                return this.childAt(i);
            }
        }
        return null;
    }

    // This widget or the first below it that plays the part (0 the image, 1 the text)
    public Widget part(int index) {
        return this.search(2, index);
    }

    public Widget slot(int index) {
        return this.childAt(index);
    }

    /**
     * Adds matches in tree order into found from count on and returns the new count; once the
     * array is full, further matches are skipped but the walk still finishes.
     */
    public int collect(int id, Widget[] found, int count) {
        if (this.id == id && count < found.length) {
            found[count++] = this;
        }
        for (int i = 0; i < this.children.size(); i++) {
            count = this.childAt(i).collect(id, found, count);
        }
        return count;
    }

    public int getChildCount() {
        return this.children.size();
    }

    // Sizes and places the tree in the area; the screen's layer is told when laid out
    public boolean layout(Rect area, GameScreen screen) {
        Widget.screen = screen;
        // The area is copied, so the caller can reuse its Rect afterwards.
        this.area.copyFrom(area);
        this.measure(area.getWidth());
        this.place(this.area);
        // Only the root layer of a MissionScreen reports; the finally clears the guard even when
        // the hook throws.
        if (!inHook && screen instanceof MissionScreen && screen.getRootLayer() == this) {
            inHook = true;
            try {
                ((MissionScreen) screen).onLayerLaidOut(screen.getCurrentIndex());
            } finally {
                inHook = false;
            }
        }
        return true;
    }

    // Takes each condition through the screen; true when one changed
    public boolean update(GameScreen screen) {
        Widget.screen = screen;
        // Condition -1 is always on. changed compares with the flag before it is rewritten.
        boolean on = this.condition == -1 || screen.isEnabled(this.condition);
        boolean changed = on != this.isEnabled();
        this.flags = on ? this.flags | ENABLED : this.flags & ~ENABLED;
        for (int i = 0; i < this.children.size(); i++) {
            // |= rather than ||, so every child is updated even after one change has been found.
            changed |= this.childAt(i).update(screen);
        }
        return changed;
    }

    /**
     * Shown means not HIDDEN, and, when HIDE_DISABLED is set, also enabled.
     */
    private boolean isShown() {
        return (this.flags & HIDDEN) == 0 && ((this.flags & HIDE_DISABLED) == 0 || this.isEnabled());
    }

    private Font getFont() {
        return Text.font(this.font);
    }

    private void measure(int maxWidth) {
        // The width content may use: the fixed width when set, else the space offered, less both
        // side paddings.
        int inner = (this.width > 0 ? this.width : maxWidth) - 2 * this.padX;
        int w = 0;
        int h = 0;
        if (this.image != -1 && Resources.image(this.image) != null) {
            w = Resources.frameWidth(this.image);
            h = Resources.frameHeight(this.image);
        }
        // wrap appends, so the old lines are dropped first.
        this.lines.removeAllElements();
        if (this.text != -1) {
            // The text wraps in what is left beside the image and its gap.
            int textWidth = this.wrap(Text.get(this.text), inner - (w > 0 ? w + this.gap : 0));
            h = Math.max(h, this.lines.size() * this.getFont().getHeight());
            w += (w > 0 ? this.gap : 0) + textWidth;
        }
        int count = 0;
        int used = 0;
        for (int i = 0; i < this.children.size(); i++) {
            Widget child = this.childAt(i);
            if (child.isShown()) {
                // A horizontal row offers each child only the width still unused, kept at least 1
                // so a full row does not pass zero or less.
                child.measure(this.layout == HORIZONTAL ? Math.max(1, inner - used) : inner);
                // The gap goes only between shown children. Example: a vertical widget with shown
                // children 10 and 20 high, gap 4 and padY 2 measures 10+4+20+2*2 = 38.
                int space = count++ > 0 ? this.gap : 0;
                if (this.layout == HORIZONTAL) {
                    used += space + child.measuredWidth;
                    w = used;
                    h = Math.max(h, child.measuredHeight);
                } else if (this.layout != OVERLAY) {
                    w = Math.max(w, child.measuredWidth);
                    h += space + child.measuredHeight;
                } else {
                    w = Math.max(w, child.measuredWidth);
                    h = Math.max(h, child.measuredHeight);
                }
            }
        }
        // A fixed width or height replaces the measured one, padding included.
        this.measuredWidth = this.width > 0 ? this.width : w + 2 * this.padX;
        this.measuredHeight = this.height > 0 ? this.height : h + 2 * this.padY;
    }

    // Breaks the text into lines no wider than the width; returns the widest
    private int wrap(String s, int width) {
        Font f = this.getFont();
        int widest = 0;
        int start = 0;
        while (start < s.length()) {
            int end = start;
            int cut = -1;
            while (end < s.length() && s.charAt(end) != '\n') {
                if (s.charAt(end) == ' ') {
                    cut = end;
                }
                if (f.substringWidth(s, start, end + 1 - start) > width && cut > start) {
                    end = cut;
                    break;
                }
                end++;
            }
            String line = s.substring(start, end).trim();
            this.lines.addElement(line);
            widest = Math.max(widest, f.stringWidth(line));
            // Skips the '\n' or space the line ended on.
            start = end + 1;
        }
        return widest;
    }

    // Where a size goes in a space: at its start, its end, or (no bit) in the middle
    private static int offset(int anchor, int space, int size, int start, int end) {
        // The start bit wins when both are set. Example: space 100, size 40, no bit gives 30; the
        // result goes negative when the size exceeds the space.
        if ((anchor & start) != 0) {
            return 0;
        }
        if ((anchor & end) != 0) {
            return space - size;
        }
        return (space - size) / 2;
    }

    private void place(Rect area) {
        // Width is capped at the area unless it fills it; height is not capped, except for a list
        // or the root.
        int w = (this.flags & FILL_WIDTH) != 0 ? area.getWidth() : Math.min(this.measuredWidth, area.getWidth());
        int h = (this.flags & FILL_HEIGHT) != 0 ? area.getHeight() : this.measuredHeight;
        if ((this.flags & LIST) != 0 || this.parent == null) {
            h = Math.min(h, area.getHeight());
        }
        // Horizontal anchors use LEFT 4 and RIGHT 8, vertical ones TOP 16 and BOTTOM 32.
        this.bounds.set(area.left + offset(this.anchor, area.getWidth(), w, 4, 8),
                area.top + offset(this.anchor, area.getHeight(), h, 16, 32), w, h);
        this.placeChildren();
    }

    private void placeChildren() {
        Rect inner = Rect.obtain();
        inner.set(this.bounds.left + this.padX, this.bounds.top + this.padY, this.bounds.getWidth() - 2 * this.padX,
                this.bounds.getHeight() - 2 * this.padY);
        // First pass: total is the main-axis length of the non-filling shown children plus gaps,
        // and widest their largest cross size.
        int total = 0;
        int widest = 0;
        int fills = 0;
        int count = 0;
        boolean horizontal = this.layout == HORIZONTAL;
        for (int i = 0; i < this.children.size(); i++) {
            Widget child = this.childAt(i);
            if (child.isShown()) {
                total += count++ > 0 ? this.gap : 0;
                widest = Math.max(widest, horizontal ? child.measuredHeight : child.measuredWidth);
                if ((child.flags & (horizontal ? FILL_WIDTH : FILL_HEIGHT)) != 0) {
                    fills++;
                } else {
                    total += horizontal ? child.measuredWidth : child.measuredHeight;
                }
                if ((child.flags & (horizontal ? FILL_HEIGHT : FILL_WIDTH)) != 0) {
                    // A child filling across forces widest to the full cross size through the
                    // clamp below.
                    widest = 1 << 20;
                }
            }
        }
        int length = horizontal ? inner.getWidth() : inner.getHeight();
        int across = horizontal ? inner.getHeight() : inner.getWidth();
        // Filling children share the leftover length equally, with the remainder dropped. Example:
        // length 100, total 40, two fills get 30 each.
        int extra = fills > 0 && length > total ? (length - total) / fills : 0;
        total += extra * fills;
        // a list that does not fit gives up the overflow
        int shrink = 0;
        // Only in a vertical layout, a list child not filling its height gives up the overflow, at
        // most its whole height, so the rest still fits.
        for (int i = 0; i < this.children.size() && total > length; i++) {
            Widget child = this.childAt(i);
            if ((child.flags & (LIST | FILL_HEIGHT)) == LIST && child.isShown() && !horizontal) {
                shrink = Math.min(total - length, child.measuredHeight);
                total -= shrink;
            }
        }
        widest = Math.min(widest, across);
        if ((this.flags & LIST) != 0) {
            // Both offsets are kept within 0..total-length, so both become 0 when the content
            // fits.
            this.scrollTarget = Math.max(0, Math.min(this.scrollTarget, total - length));
            this.scroll = Math.max(0, Math.min(this.scroll, total - length));
        }
        // An overflowing list starts at minus its scroll and ignores its alignment; otherwise the
        // block is aligned along the main axis.
        int along = (this.flags & LIST) != 0 && total > length ? -this.scroll
                : horizontal ? offset(this.align, length, total, 4, 8) : offset(this.align, length, total, 16, 32);
        int side = horizontal ? offset(this.align, across, widest, 16, 32) : offset(this.align, across, widest, 4, 8);
        // Each Rect.obtain here (inner, slot) is matched by one Rect.recycle at the end.
        Rect slot = Rect.obtain();
        for (int i = 0; i < this.children.size(); i++) {
            Widget child = this.childAt(i);
            if (!child.isShown()) {
                continue;
            }
            if (this.layout == OVERLAY) {
                // In an overlay every shown child is placed in the whole inner area.
                child.place(inner);
                continue;
            }
            int size = horizontal ? child.measuredWidth : child.measuredHeight;
            if ((child.flags & (horizontal ? FILL_WIDTH : FILL_HEIGHT)) != 0) {
                size = extra;
            } else if ((child.flags & LIST) != 0 && shrink > 0 && !horizontal) {
                size -= shrink;
                shrink = 0;
            }
            if (horizontal) {
                slot.set(inner.left + along, inner.top + side, size, widest);
            } else {
                slot.set(inner.left + side, inner.top + along, widest, size);
            }
            child.place(slot);
            along += size + this.gap;
        }
        Rect.recycle();
        Rect.recycle();
    }

    public void paint(Graphics g) {
        this.paint(g, true);
    }

    // Paints the tree; a widget under a disabled one is drawn disabled
    private void paint(Graphics g, boolean on) {
        // Enabled-ness is ANDed down the tree; a hidden widget returns before its children are
        // painted at all.
        on &= this.isEnabled();
        if (!this.isShown()) {
            return;
        }
        Rect r = this.bounds;
        if ((this.flags & LIST) != 0 && this.scroll != this.scrollTarget) {
            // Moves half the way toward the target each paint and snaps when the half step rounds
            // to 0. Example: 0 toward 10 goes 5, 7, 8, 9, 10. Children are placed again each step.
            int step = (this.scrollTarget - this.scroll) / 2;
            this.scroll = step == 0 ? this.scrollTarget : this.scroll + step;
            this.placeChildren();
        }
        if (this.filled) {
            g.setColor(this.color);
            g.fillRect(r.left, r.top, r.getWidth(), r.getHeight());
        }
        if (this.border != 0) {
            g.setColor(this.border);
            // One less in each size keeps the border inside the bounds.
            g.g.drawRect(r.left, r.top, r.getWidth() - 1, r.getHeight() - 1);
        }
        int left = r.left + this.padX;
        int innerWidth = r.getWidth() - 2 * this.padX;
        int innerHeight = r.getHeight() - 2 * this.padY;
        int fontHeight = this.getFont().getHeight();
        int textWidth = 0;
        for (int i = 0; i < this.lines.size(); i++) {
            textWidth = Math.max(textWidth, this.getFont().stringWidth((String) this.lines.elementAt(i)));
        }
        boolean hasImage = this.image != -1 && Resources.image(this.image) != null;
        // The gap counts only when there is text beside the image.
        int imageWidth = hasImage ? Resources.frameWidth(this.image) + (this.lines.size() > 0 ? this.gap : 0) : 0;
        int x = left + offset(this.align, innerWidth, imageWidth + textWidth, 4, 8);
        if (hasImage) {
            int ih = Resources.frameHeight(this.image);
            g.drawImage(this.image, x, r.top + this.padY + offset(this.align, innerHeight, ih, 16, 32));
        }
        if (this.lines.size() > 0) {
            // Disabled colour first, then the widget's own ink when non-zero, else the default.
            g.setColor(!on ? disabledColor : this.ink != 0 ? this.ink : textColor);
            g.g.setFont(this.getFont());
            int y = r.top + this.padY + offset(this.align, innerHeight, this.lines.size() * fontHeight, 16, 32);
            for (int i = 0; i < this.lines.size(); i++) {
                String line = (String) this.lines.elementAt(i);
                // Each line is aligned inside the text block, the block inside the inner area.
                int lx = x + imageWidth + offset(this.align, textWidth, this.getFont().stringWidth(line), 4, 8);
                // 20 is TOP|LEFT.
                g.g.drawString(line, lx, y + i * fontHeight, 20);
            }
        }
        boolean list = (this.flags & LIST) != 0;
        if (list) {
            // A list clips its children to its bounds, and the clip is popped before the empty
            // check.
            g.pushClip();
            g.clipTo(r.left, r.top, r.getWidth(), r.getHeight());
        }
        int shown = 0;
        for (int i = 0; i < this.children.size(); i++) {
            Widget child = this.childAt(i);
            if (child.isShown()) {
                child.paint(g, on);
                shown++;
            }
        }
        if (list) {
            g.popClip();
            // Uses the static screen from the last layout or update.
            if (shown == 0 && screen instanceof MissionScreen) {
                ((MissionScreen) screen).paintEmpty(g, this);
            }
        }
    }

    public void setAlign(int align) {
        this.align = align;
    }

    public void setAlignment(int alignment) {
        this.align = alignment;
    }

    public void setAnchor(int anchor) {
        this.anchor = anchor;
    }

    public void setPadding(int padding) {
        this.setPadding(padding, padding);
    }

    public void setPadding(int x, int y) {
        this.padX = x;
        this.padY = y;
    }

    // A fixed size; 0 keeps the size of the content
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setLayout(int layout) {
        this.layout = layout;
    }

    // Back to a plain column that keeps the size of its content
    public void clearLayout() {
        this.layout = VERTICAL;
        this.flags &= ~(FILL_WIDTH | FILL_HEIGHT);
    }

    public boolean isFocusable() {
        return (this.flags & FOCUSABLE) != 0;
    }

    public boolean isEnabled() {
        return (this.flags & ENABLED) != 0;
    }

    public boolean isIndexed() {
        return this.index >= 0;
    }

    public Widget findNext(Widget from, int flags, boolean wrap) {
        return this.step(from, flags, wrap, 1);
    }

    public Widget findPrevious(Widget from, int flags, boolean wrap) {
        return this.step(from, flags, wrap, -1);
    }

    // The next child after from (in the direction) with the flags, round the end when wrap
    private Widget step(Widget from, int flags, boolean wrap, int direction) {
        int count = this.children.size();
        int at = this.children.indexOf(from);
        for (int i = 1; i < count; i++) {
            int next = at + i * direction;
            if (next < 0 || next >= count) {
                if (!wrap) {
                    return null;
                }
                next = (next + count) % count;
            }
            if (this.childAt(next).matches(flags)) {
                return this.childAt(next);
            }
        }
        return null;
    }

    // The first focusable child in the list's view
    public Widget getCurrentItem() {
        for (int i = 0; i < this.children.size(); i++) {
            Widget child = this.childAt(i);
            // Needs FOCUSABLE and ENABLED, shown, with its top not above the list's top.
            if (child.matches(FOCUSABLE | ENABLED) && child.bounds.top >= this.bounds.top) {
                return child;
            }
        }
        return null;
    }

    private int getStep() {
        // A scroll step is two lines of body text.
        return 2 * Text.fontHeight(0);
    }

    public void scrollUp() {
        this.scrollTarget = Math.max(0, this.scrollTarget - this.getStep());
    }

    public void scrollDown() {
        // Not clamped here; placeChildren clamps it at the next layout or paint.
        this.scrollTarget += this.getStep();
    }

    public boolean isScrolling() {
        return this.scroll != this.scrollTarget;
    }

    // A list below this one still scrolls
    public boolean isAnimating() {
        for (int i = 0; i < this.children.size(); i++) {
            if (this.childAt(i).isScrolling() || this.childAt(i).isAnimating()) {
                return true;
            }
        }
        return false;
    }

    // Scrolls so that the item (one below this list) is in view
    public void ensureVisible(Widget item) {
        Widget w = item;
        // Walks up to the ancestor that is a direct child; an item outside this list does nothing.
        while (w != null && w.parent != this) {
            w = w.parent;
        }
        if (w == null) {
            return;
        }
        // origin is where content starts at scroll 0, so top and bottom are in content
        // coordinates.
        int origin = this.bounds.top + this.padY - this.scroll;
        int top = item.bounds.top - origin;
        int bottom = item.bounds.bottom - origin;
        int view = this.bounds.getHeight() - 2 * this.padY;
        // The bottom is brought into view first and the top after it, so an item taller than the
        // view ends with its top shown. Example: view 100, target 0, item 120..150 sets the target
        // to 50.
        if (bottom > this.scrollTarget + view) {
            this.scrollTarget = bottom - view;
        }
        if (top < this.scrollTarget) {
            this.scrollTarget = top;
        }
    }

    public void setAction(int action) {
        this.action = action;
    }

    public int getAction() {
        return this.action;
    }

    public void setFocusAction(int action) {
        this.focusAction = action;
    }

    public int getFocusAction() {
        return this.focusAction;
    }

    public void setBlurAction(int action) {
        this.blurAction = action;
    }

    // The blur action, or the secondary one (it undoes the select action) when none
    public int getBlurAction() {
        return this.blurAction != 0 ? this.blurAction : this.secondaryAction;
    }

    /**
     * The same value as getAction.
     */
    public int getSelectAction() {
        return this.action;
    }

    public void setSecondaryAction(int action) {
        this.secondaryAction = action;
    }

    public void setGroup(int group) {
        this.group = group;
    }

    public void setCondition(int condition) {
        this.condition = condition;
    }

    public void setSelectable(boolean selectable) {
        this.flags = selectable ? this.flags | FOCUSABLE : this.flags & ~FOCUSABLE;
    }

    public void addFlag(int flag) {
        this.flags |= flag;
    }

    // The text of the text part (this widget when none below plays it)
    public void setText(int text) {
        Widget target = this.part(1);
        (target != null ? target : this).text = text;
    }

    public int getText() {
        return this.text;
    }

    public void setTextAlign(int align) {
        this.align = align;
    }

    public void setLabel(int text) {
        this.setText(text);
    }

    public void setIcon(int image) {
        this.setImage(image);
    }

    // The image (an id with its frame above bit 10) of the image part
    public void setImage(int image) {
        Widget target = this.part(0);
        (target != null ? target : this).image = image;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setFilled(boolean filled) {
        this.filled = filled;
    }

    // The font style of the text (Text.font)
    public void setStyle(int style) {
        this.font = style;
    }

    public int getStyle() {
        return this.font;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    // The focus index, or the place among the parent's children when none
    public int getIndex() {
        return this.index >= 0 ? this.index : this.getSlot();
    }

    public int getSlot() {
        // -1 for a widget with no parent.
        return this.parent == null ? -1 : this.parent.children.indexOf(this);
    }

    public int getId() {
        return this.id;
    }

    public int getLayerId() {
        return this.layerId;
    }

    public int getParentId() {
        return this.parent == null ? -1 : this.parent.id;
    }

    public Rect getBounds() {
        return this.bounds;
    }
}
