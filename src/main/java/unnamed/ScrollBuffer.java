package unnamed;

// A wrapping buffer of 32-pixel tiles that the layers are drawn into.
public class ScrollBuffer {
    public int columns;

    public int rows;

    public int firstColumn;

    public int firstRow;

    public int fineX;

    public int fineY;

    public int scrollX;

    public int scrollY;

    public ScrollBuffer(int layers, int scale) {
        throw new UnsupportedOperationException("issue 5: riding a stage");
    }

    public void add(int index, MapRenderer layer) {
        throw new UnsupportedOperationException("issue 5: riding a stage");
    }

    public void add(int index, TerrainLayer layer) {
        throw new UnsupportedOperationException("issue 5: riding a stage");
    }

    public void init(int layer, int x, int y, int width, int height) {
        throw new UnsupportedOperationException("issue 5: riding a stage");
    }

    public void invalidate() {
        throw new UnsupportedOperationException("issue 5: riding a stage");
    }

    public void drawTiles(int column, int row, int tileColumn, int tileRow, int columns, int rows) {
        throw new UnsupportedOperationException("issue 5: riding a stage");
    }

    public void render(Graphics g) {
        throw new UnsupportedOperationException("issue 5: riding a stage");
    }
}
