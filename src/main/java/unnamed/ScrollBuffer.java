package unnamed;

import javax.microedition.lcdui.Image;

// A wrapping buffer of 32-pixel tiles that the layers are drawn into: tile column c is kept
// in buffer column c mod columns (rows alike), so a scroll redraws only the tiles come into view.
public class ScrollBuffer {
    public int columns;

    public int rows;

    public int firstColumn;

    public int firstRow;

    public int fineX;

    public int fineY;

    public int scrollX;

    public int scrollY;

    private Object[] layers;

    private Image image;

    private Graphics painter = new Graphics();

    public ScrollBuffer(int layers, int scale) {
        this.layers = new Object[layers];
    }

    public void add(int index, MapRenderer layer) {
        this.layers[index] = layer;
    }

    public void add(int index, TerrainLayer layer) {
        this.layers[index] = layer;
    }

    public void init(int layer, int x, int y, int width, int height) {
        // Two spare columns and rows let a view shifted by a fine scroll still fall inside the
        // buffer. For example, a width of 240 gives 9 columns, 288 pixels.
        this.columns = width / 32 + 2;
        this.rows = height / 32 + 2;
        this.image = Image.createImage(this.columns * 32, this.rows * 32);
        this.painter.bind(this.image.getGraphics());
        this.invalidate();
    }

    // Makes the next paint redraw the whole buffer.
    public void invalidate() {
        this.firstColumn = -100000;
    }

    // Draws tiles from (tileColumn, tileRow) on into the buffer from (column, row) on.
    public void drawTiles(int column, int row, int tileColumn, int tileRow, int columns, int rows) {
        Graphics g = this.painter;
        g.save();
        g.setOrigin(0, 0);
        g.setClip(column * 32, row * 32, columns * 32, rows * 32);
        // This shift puts track pixel tileColumn * 32 at buffer pixel column * 32, so the layers
        // draw in track coordinates.
        g.translate((column - tileColumn) * 32, (row - tileRow) * 32);
        for (int i = 0; i < this.layers.length; i++) {
            Object layer = this.layers[i];
            if (layer instanceof MapRenderer) {
                ((MapRenderer) layer).draw(g, tileColumn * 32, tileRow * 32, columns * 32, rows * 32);
            } else if (layer instanceof TerrainLayer) {
                ((TerrainLayer) layer).draw(g, tileColumn * 32, tileRow * 32, columns * 32, rows * 32);
            }
        }
        g.restore();
    }

    // Draws the buffer at the screen's corner, scrolled by (scrollX, scrollY): four pieces.
    public void render(Graphics g) {
        int width = this.columns * 32;
        int height = this.rows * 32;
        // This is the buffer pixel of the view's left edge. The double modulo keeps it in range
        // for negative columns: firstColumn -1 with 9 columns gives column 8, then 256 + fineX.
        int x = (this.firstColumn % this.columns + this.columns) % this.columns * 32 + this.fineX;
        int y = (this.firstRow % this.rows + this.rows) % this.rows * 32 + this.fineY;
        // The four copies, one image width or height apart, join the wrapped halves. Anchor 20 is
        // TOP | LEFT.
        g.g.drawImage(this.image, -x, -y, 20);
        g.g.drawImage(this.image, width - x, -y, 20);
        g.g.drawImage(this.image, -x, height - y, 20);
        g.g.drawImage(this.image, width - x, height - y, 20);
    }
}
