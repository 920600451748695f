package unnamed;

// A point or vector; obtain() and recycle() lend points from a stack.
public class Point {
    private static Point[] pool = new Point[16];
    private static int used;

    public int x;
    public int y;

    /**
     * Lends points as a stack: each obtain() needs one recycle(), in reverse order. The point
     * comes back zeroed, and it is handed out again once it is recycled.
     */
    public static Point obtain() {
        if (used == pool.length) {
            Point[] grown = new Point[used * 2];
            System.arraycopy(pool, 0, grown, 0, used);
            pool = grown;
        }
        if (pool[used] == null) {
            pool[used] = new Point();
        }
        Point p = pool[used++];
        p.x = 0;
        p.y = 0;
        return p;
    }

    /**
     * Only drops the count: the point stays usable but is handed out again by the next obtain().
     */
    public static void recycle() {
        if (used > 0) {
            used--;
        }
    }

    public void set(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void setFrom(Point p) {
        this.x = p.x;
        this.y = p.y;
    }

    public void setScalar(int v) {
        this.x = v;
        this.y = v;
    }

    public void add(Point p) {
        this.x += p.x;
        this.y += p.y;
    }

    // Multiplies by a fixed point factor (1024 = 1.0).
    public void scale(int factor) {
        // The product is taken in long so it cannot overflow before the shift; x 2048 with factor
        // 512 gives 1024.
        this.x = (int) ((long) this.x * factor >> 10);
        this.y = (int) ((long) this.y * factor >> 10);
    }

    // Shifts right by n bits: fixed point to a coarser unit.
    public void inflate(int n) {
        this.x >>= n;
        this.y >>= n;
    }
}
