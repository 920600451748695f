/*
 * Callbacks that take a Scene; onCheck returns a boolean for an index and two points.
 */
package unnamed;

public interface SceneListener {
    void onSelect(Scene scene);

    void onAnimate(Scene scene, int[] points, int[] flags);

    boolean onCheck(Scene scene, int index, Point velocity, Point turn);

    void onUpdate(Scene scene);
}
