/*
 * Rectangles held as left, top, right and bottom edges plus an offset corner, lent from a growable
 * static stack by obtain() and handed back in reverse order by recycle(). set() turns a corner and
 * a size into edges and records the corner as the offset. Width, height and center are all derived
 * from the edges.
 */
package unnamed;

// A rectangle kept as its four edges; set() takes a corner and a size.
public class Rect {
    private static Rect[] pool = new Rect[8];
    private static int used;

    public int left;
    public int top;
    public int right;
    public int bottom;
    public int offsetX;
    public int offsetY;

    /**
     * Doubles the stack when every slot is lent, e.g. 8 to 16. The Rect comes back with whatever
     * fields it held last, so callers set it before use.
     */
    public static Rect obtain() {
        if (used == pool.length) {
            Rect[] grown = new Rect[used * 2];
            System.arraycopy(pool, 0, grown, 0, used);
            pool = grown;
        }
        if (pool[used] == null) {
            pool[used] = new Rect();
        }
        return pool[used++];
    }

    public static void recycle() {
        if (used > 0) {
            used--;
        }
    }

    public void set(int x, int y, int width, int height) {
        this.left = x;
        this.top = y;
        this.right = x + width;
        this.bottom = y + height;
        this.offsetX = x;
        this.offsetY = y;
    }

    public void reset() {
        this.set(0, 0, 0, 0);
    }

    public void copyFrom(Rect r) {
        this.left = r.left;
        this.top = r.top;
        this.right = r.right;
        this.bottom = r.bottom;
        this.offsetX = r.offsetX;
        this.offsetY = r.offsetY;
    }

    // The area of a viewport that the layout may use: the viewport itself.
    public void setViewport(Rect viewport) {
        this.copyFrom(viewport);
    }

    public int getWidth() {
        return this.right - this.left;
    }

    public int getHeight() {
        return this.bottom - this.top;
    }

    public int getCenterX() {
        // Adds before shifting: left 10 and right 21 give 31 >> 1 = 15, rounding down.
        return this.left + this.right >> 1;
    }

    public int getCenterY() {
        return this.top + this.bottom >> 1;
    }

    public void setCenter(int x, int y) {
        this.set(x - (this.getWidth() >> 1), y - (this.getHeight() >> 1), this.getWidth(), this.getHeight());
    }

    // Shifts every edge right by n bits: fixed point to a coarser unit.
    public void inflate(int n) {
        this.left >>= n;
        this.top >>= n;
        this.right >>= n;
        this.bottom >>= n;
        this.offsetX >>= n;
        this.offsetY >>= n;
    }

    /**
     * Half-open: the right and bottom edges lie outside, so a rect of width 0 contains no point.
     */
    public boolean contains(int x, int y) {
        return x >= this.left && x < this.right && y >= this.top && y < this.bottom;
    }
}
