package unnamed;

// The background tiles behind a track: the sky, in bands lighter towards the ground.
public class MapRenderer {
    public int tilesA;

    public int tilesB;

    public int tileCount;

    public int widthA;

    public int rowsA;

    public int widthB;

    public int rowsB;

    public int rowsAbove;

    // Draws the area (track pixels) x, y, width, height.
    public void draw(Graphics g, int x, int y, int width, int height) {
        // Bands 0 to 12, one per 32 pixels down, counted from 8 rows of 32 above rowsAbove.
        int band = MathUtils.clamp((y >> 5) - (this.rowsAbove >> 5) + 8, 0, 12);
        // Each band adds 8 to red and green and 8 to blue (capped at 0xFF). Band 12 is 0xA0D0FF.
        g.setColor(0xFF000000 | 0x407000 + band * 0x080800 | Math.min(0xD0 + band * 8, 0xFF));
        g.fillRect(x, y, width, height);
    }
}
