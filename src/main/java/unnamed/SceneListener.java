package unnamed;

public interface SceneListener {
    void onSelect(Scene scene);

    void onAnimate(Scene scene, int[] first, int[] second);

    boolean onCheck(Scene scene, int n, Point point, Point point2);

    void onUpdate(Scene scene);
}
