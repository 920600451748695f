package unnamed;

// The physics of the active scene, told to its SceneListener.
public class Scene {
    public static void setActive(SceneListener listener) {
        throw new UnsupportedOperationException("issue 5: riding a stage");
    }

    public static void dispatchKey(int keys) {
        throw new UnsupportedOperationException("issue 5: riding a stage");
    }

    public int getEventType() {
        throw new UnsupportedOperationException("issue 5: riding a stage");
    }

    public int[] getEventData() {
        throw new UnsupportedOperationException("issue 5: riding a stage");
    }

    public int getCount() {
        throw new UnsupportedOperationException("issue 5: riding a stage");
    }

    public void getPoint(int index, Point point) {
        throw new UnsupportedOperationException("issue 5: riding a stage");
    }

    public void getVelocity(int index, Point velocity) {
        throw new UnsupportedOperationException("issue 5: riding a stage");
    }

    public void setOffset(Point offset) {
        throw new UnsupportedOperationException("issue 5: riding a stage");
    }

    public void setPosition(int index, Point position) {
        throw new UnsupportedOperationException("issue 5: riding a stage");
    }
}
