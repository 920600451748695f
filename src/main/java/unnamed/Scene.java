package unnamed;

// The physics of the active scene, told to its SceneListener: a body of points (five ints
// each: x, y, vx, vy and its ground contact, the grip set for this tick) held by links.
public class Scene {
    /**
     * Shared by every Scene: whichever listener was set last receives all events.
     */
    private static SceneListener active;

    // The key bits pressed this frame, kept until the next step
    public static int keys;

    public int[] points;

    // Per point: 1 rear wheel, 2 front wheel, 4 crashes on contact, 8 collides with the track
    public int[] flags;

    // Pairs of point indexes and their lengths
    public int[] links;

    public int[] lengths;

    // 0 player index, 1/2 rear wheel contact, 3/4 rear/front wheel ground ticks (< 1 in the air), 5 wheel grip
    public int[] state = new int[6];

    public int[] spin = new int[2];

    public Point offset = new Point();

    private int[] old;

    private int eventType;

    public Scene(int[] flags, int[] links) {
        this.flags = flags;
        this.links = links;
        this.points = new int[flags.length * 5];
        this.old = new int[flags.length * 2];
        this.lengths = new int[links.length >> 1];
        // Full grip: 1024 in the fixed point used by step().
        this.state[5] = 1024;
    }

    public static void setActive(SceneListener listener) {
        active = listener;
    }

    public static void dispatchKey(int keys) {
        Scene.keys |= keys;
    }

    // Takes the links' lengths from the points as they are.
    public void fix() {
        for (int k = 0; k < this.lengths.length; k++) {
            this.lengths[k] = this.distance(this.links[k << 1], this.links[(k << 1) + 1]);
        }
    }

    public int distance(int a, int b) {
        // Each delta is shifted down 5 bits before squaring so the sum stays within int; the
        // result has 32-unit steps. A delta of 3200 gives 100, then 3200.
        int dx = this.points[b * 5] - this.points[a * 5] >> 5;
        int dy = this.points[b * 5 + 1] - this.points[a * 5 + 1] >> 5;
        return MathUtils.sqrt(dx * dx + dy * dy) << 5;
    }

    // One tick: gravity, the track (onAnimate, onSelect), motion, the links, then onCheck and onUpdate.
    public void step(int gravity) {
        SceneListener listener = active;
        int[] p = this.points;
        int n = this.getCount();
        for (int i = 0; i < n; i++) {
            int b = i * 5;
            p[b + 3] += gravity;
            // Contact is cleared each tick; the listener sets it again through setPosition().
            p[b + 4] = 0;
            // The start positions are saved so that velocity can be taken from the motion at the
            // end of the tick.
            this.old[i << 1] = p[b];
            this.old[(i << 1) + 1] = p[b + 1];
        }
        this.eventType = 0;
        this.offset.set(0, 0);
        if (listener != null) {
            listener.onAnimate(this, p, this.flags);
            listener.onSelect(this);
        }
        for (int i = 0; i < n; i++) {
            int b = i * 5;
            // A point touching the track does not move by its own velocity this tick.
            if (p[b + 4] == 0) {
                p[b] += p[b + 2];
                p[b + 1] += p[b + 3];
            }
        }
        // Correcting one link disturbs the others, so the links are relaxed over four passes.
        for (int pass = 0; pass < 4; pass++) {
            for (int k = 0; k < this.lengths.length; k++) {
                int a = this.links[k << 1] * 5;
                int c = this.links[(k << 1) + 1] * 5;
                int d = this.distance(a / 5, c / 5);
                // Points at the same place are skipped, because d is the divisor below.
                if (d == 0) {
                    continue;
                }
                // a point on the track holds: the other end moves the whole way
                int share = p[a + 4] != 0 ? (p[c + 4] != 0 ? 512 : 0) : p[c + 4] != 0 ? 1024 : 512;
                // fx is the whole excess along the link, taken in long to avoid overflow. With d
                // 1100, length 1000 and dx 1100 it is 100; share 512 moves each end by 50.
                int fx = (int) ((long) (p[c] - p[a]) * (d - this.lengths[k]) / d);
                int fy = (int) ((long) (p[c + 1] - p[a + 1]) * (d - this.lengths[k]) / d);
                p[a] += fx * share >> 10;
                p[a + 1] += fy * share >> 10;
                // c takes the remainder, so both moves add up to fx despite rounding.
                p[c] -= fx - (fx * share >> 10);
                p[c + 1] -= fy - (fy * share >> 10);
            }
        }
        // Both points go back to the pool after the loop; the listener must recycle whatever it
        // obtains itself.
        Point velocity = Point.obtain();
        Point turn = Point.obtain();
        for (int i = 0; i < n; i++) {
            int b = i * 5;
            p[b + 2] = p[b] - this.old[i << 1];
            p[b + 3] = p[b + 1] - this.old[(i << 1) + 1];
            if (p[b + 4] != 0) {
                // Grip damps only the horizontal velocity: vx 200 with grip 512 gives 100.
                p[b + 2] = (int) ((long) p[b + 2] * p[b + 4] >> 10);
            }
            // Only points 0 and 1 go to onCheck, and the turn.x it returns builds up in spin.
            if (i < 2 && listener != null) {
                velocity.set(p[b + 2], p[b + 3]);
                turn.set(0, 0);
                listener.onCheck(this, i, velocity, turn);
                this.spin[i] += turn.x;
            }
        }
        Point.recycle();
        Point.recycle();
        if (listener != null) {
            listener.onUpdate(this);
        }
        // Cleared after the tick, so keys pressed between ticks count once.
        keys = 0;
    }

    // Tells the listener an event of the given type (1: place the player again).
    public void post(int type) {
        // The type is nonzero only during this onUpdate call; step() also sets it to 0.
        this.eventType = type;
        if (active != null) {
            active.onUpdate(this);
        }
        this.eventType = 0;
    }

    public int getEventType() {
        return this.eventType;
    }

    public int[] getEventData() {
        return this.state;
    }

    public int getCount() {
        return this.flags.length;
    }

    public void getPoint(int index, Point point) {
        point.set(this.points[index * 5], this.points[index * 5 + 1]);
    }

    public void getVelocity(int index, Point velocity) {
        velocity.set(this.points[index * 5 + 2], this.points[index * 5 + 3]);
    }

    public void setOffset(Point offset) {
        // The offset adds up over the tick; step() sets it back to 0 at the start of each tick.
        this.offset.add(offset);
    }

    // Marks a point as touching the track this tick, with the grip in position.x (1024 = none lost).
    public void setPosition(int index, Point position) {
        // Any nonzero x marks contact; an x of 0 reads as not touching.
        this.points[index * 5 + 4] = position.x;
    }
}
