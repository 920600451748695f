package unnamed;

// The ground of a track, drawn column by column.
public class TerrainLayer {
    public int terrainId;

    public int terrainSize;

    public Task bounds;

    public int[] points;

    public int terrainWidth;

    public int terrainRows;

    public boolean flat;

    public Rect rect;

    public byte[] heights;

    public short[] columns;

    public int stepSize = 32;

    public int mask = 31;

    // Draws the area (track pixels) x, y, width, height: earth under the track, grass on top.
    public void draw(Graphics g, int x, int y, int width, int height) {
        if (this.bounds == null) {
            return;
        }
        for (int cx = x; cx < x + width; cx++) {
            // Track coordinates carry 11 fraction bits: cx << 11 turns a pixel into track units,
            // and >> 11 turns them back.
            int top = this.bounds.sampleAt(cx << 11) >> 11;
            // Columns whose ground lies below the area draw nothing.
            if (top < y + height) {
                g.setColor(0xFF8B5A2B);
                g.fillRect(cx, top, 1, y + height - top);
                g.setColor(this.flat ? 0xFF3C9A3C : 0xFF9A9A9A);
                // The grass band, terrainSize pixels thick, is drawn over the top of the earth.
                g.fillRect(cx, top, 1, this.terrainSize);
            }
        }
    }
}
