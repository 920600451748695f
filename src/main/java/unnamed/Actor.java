package unnamed;

// A player with a body on the track: the vehicle and its rider.
public class Actor extends Player2 {
    public Actor() {
    }

    public Actor(int index, int origin, int dest) {
        throw new UnsupportedOperationException("issue 5: riding a stage");
    }

    public void load(byte[] data, int offset) {
        throw new UnsupportedOperationException("issue 5: riding a stage");
    }

    public void place(int x, Task task) {
        throw new UnsupportedOperationException("issue 5: riding a stage");
    }

    public void draw(Graphics g, Rect clip) {
        throw new UnsupportedOperationException("issue 5: riding a stage");
    }

    public boolean hasBody() {
        throw new UnsupportedOperationException("issue 5: riding a stage");
    }

    public void getJoint(int joint, Point point) {
        throw new UnsupportedOperationException("issue 5: riding a stage");
    }

    public void getOffset(Point offset) {
        throw new UnsupportedOperationException("issue 5: riding a stage");
    }

    public void getPoint(Point point) {
        throw new UnsupportedOperationException("issue 5: riding a stage");
    }

    public int getTargetX() {
        throw new UnsupportedOperationException("issue 5: riding a stage");
    }

    public void setAnimation(int animation) {
        throw new UnsupportedOperationException("issue 5: riding a stage");
    }
}
