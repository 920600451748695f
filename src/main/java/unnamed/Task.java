package unnamed;

// A track: its points (x, y pairs, fixed point) and their bounds.
public class Task {
    public Rect bounds = new Rect();

    public int pointCount;

    public int[] points;

    public Task(boolean closed) {
        throw new UnsupportedOperationException("issue 5: riding a stage");
    }

    public void getBounds(Rect rect) {
        throw new UnsupportedOperationException("issue 5: riding a stage");
    }

    public int sampleAt(int x) {
        throw new UnsupportedOperationException("issue 5: riding a stage");
    }

    public int raycast(Point position, Point velocity, Point hit, int bounce) {
        throw new UnsupportedOperationException("issue 5: riding a stage");
    }
}
