package unnamed;

// A track: its points (x, y pairs, fixed point) and their bounds.
public class Task {
    public Rect bounds = new Rect();

    public int pointCount;

    public int[] points;

    public Task(boolean closed) {
    }

    public void getBounds(Rect rect) {
        rect.copyFrom(this.bounds);
    }

    // The track's height at x: the segment under x, interpolated; level past either end.
    public int sampleAt(int x) {
        int[] p = this.points;
        int lo = 0;
        int hi = this.pointCount - 1;
        // This needs at least one point, with x ascending, for the binary search below.
        if (x <= p[0]) {
            return p[1];
        }
        if (x >= p[hi << 1]) {
            return p[(hi << 1) + 1];
        }
        while (hi - lo > 1) {
            // Here + binds tighter than >>, so this is (lo + hi) / 2.
            int mid = lo + hi >> 1;
            if (p[mid << 1] <= x) {
                lo = mid;
            } else {
                hi = mid;
            }
        }
        int x0 = p[lo << 1];
        int y0 = p[(lo << 1) + 1];
        // The long product keeps fixed-point values from overflowing. For example, from (0, 0) to
        // (4096, 2048), x 1024 gives 512.
        return y0 + (int) ((long) (p[(hi << 1) + 1] - y0) * (x - x0) / (p[hi << 1] - x0));
    }

    // Moves a point by its velocity; when that ends under the track, puts the point back on
    // the track there, the contact (where the path crossed the track) into hit, and returns < 0.
    public int raycast(Point position, Point velocity, Point hit, int bounce) {
        int x1 = position.x + velocity.x;
        int y1 = position.y + velocity.y;
        int ground = this.sampleAt(x1);
        // y grows downward, so a smaller y is above the ground and the move stands.
        if (y1 < ground) {
            return 1;
        }
        int above = this.sampleAt(position.x) - position.y;
        int below = y1 - ground;
        // t is the part of the step, in 1024ths, where the path crossed the track. A start already
        // on or under the track puts the contact at the start.
        int t = above <= 0 ? 0 : (int) ((long) above * 1024 / (above + below));
        hit.set(position.x + (int) ((long) velocity.x * t >> 10), 0);
        hit.y = this.sampleAt(hit.x);
        position.set(x1, ground);
        // The result is -1 minus the depth below the track in whole units of 2048, so it is always
        // negative.
        return -1 - (below >> 11);
    }
}
