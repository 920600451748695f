package unnamed;

// The background tiles behind a track.
public class MapRenderer {
    public int tilesA;

    public int tilesB;

    public int tileCount;

    public int minXA;

    public int minYA;

    public int minXB;

    public int minYB;

    public int rowsAbove;
}
