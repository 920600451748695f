package unnamed;

// The ground of a track, drawn column by column.
public class TerrainLayer {
    public int terrainId;

    public int terrainSize;

    public Task bounds;

    public int[] points;

    public int minX;

    public int maxX;

    public boolean flat;

    public Rect rect;

    public byte[] heights;

    public short[] columns;

    public int stepSize;

    public int mask;
}
