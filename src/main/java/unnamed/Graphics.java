package unnamed;

import javax.microedition.lcdui.Image;

// The game's painter over an lcdui Graphics: colours are ARGB, images are
// Resources ids (with a frame packed above the id, see Resources.spriteFrame),
// and each save, reset or begin is undone by one restore or end.
public class Graphics {
    public javax.microedition.lcdui.Graphics g;
    private int color = -16777216;
    /**
     * Six ints a save: the translation, then the clip. There is room for 16 before growing.
     */
    private int[] stack = new int[6 * 16];
    private int depth;
    private int[] clips = new int[4 * 16];
    private int clipDepth;
    private int[] line = new int[0];
    private final Point origin = new Point();

    public void bind(javax.microedition.lcdui.Graphics g) {
        this.g = g;
        this.depth = 0;
        this.clipDepth = 0;
        // Each frame starts at the screen's corner with nothing saved.
        this.g.translate(-g.getTranslateX(), -g.getTranslateY());
    }

    public void save() {
        this.stack = room(this.stack, this.depth, 6);
        this.stack[this.depth++] = this.g.getTranslateX();
        this.stack[this.depth++] = this.g.getTranslateY();
        this.depth = this.writeClip(this.stack, this.depth);
    }

    public void restore() {
        if (this.depth == 0) {
            return;
        }
        // The origin goes back before the clip, because readClip converts with the current
        // translation.
        this.depth -= 6;
        this.setOrigin(this.stack[this.depth], this.stack[this.depth + 1]);
        this.readClip(this.stack, this.depth + 2);
    }

    // The stack, grown when it has no room for count more values above depth
    private static int[] room(int[] stack, int depth, int count) {
        if (depth + count <= stack.length) {
            return stack;
        }
        // Doubling: 96 becomes 192. One doubling is enough, since count is never above the length.
        int[] grown = new int[stack.length * 2];
        System.arraycopy(stack, 0, grown, 0, depth);
        return grown;
    }

    // Writes the clip, in the screen's coordinates, at depth; returns the depth above it.
    private int writeClip(int[] stack, int depth) {
        // Kept in screen coordinates, so a changed translation does not move the restored clip.
        stack[depth++] = this.g.getClipX() + this.g.getTranslateX();
        stack[depth++] = this.g.getClipY() + this.g.getTranslateY();
        stack[depth++] = this.g.getClipWidth();
        stack[depth++] = this.g.getClipHeight();
        return depth;
    }

    private void readClip(int[] stack, int at) {
        this.g.setClip(stack[at] - this.g.getTranslateX(), stack[at + 1] - this.g.getTranslateY(), stack[at + 2],
                stack[at + 3]);
    }

    public void begin() {
        this.save();
    }

    public void end() {
        this.restore();
    }

    // Saves the state, then draws from the screen's corner again.
    public void reset() {
        this.save();
        this.setOrigin(0, 0);
    }

    public Point getOrigin() {
        this.origin.set(this.g.getTranslateX(), this.g.getTranslateY());
        return this.origin;
    }

    public void setOrigin(int x, int y) {
        this.g.translate(x - this.g.getTranslateX(), y - this.g.getTranslateY());
    }

    public void translate(int x, int y) {
        this.g.translate(x, y);
    }

    public void setClip(int x, int y, int width, int height) {
        this.g.setClip(x, y, width, height);
    }

    // Narrows the clip to the given area; false when nothing is left.
    public boolean clipTo(int x, int y, int width, int height) {
        this.g.clipRect(x, y, width, height);
        return this.g.getClipWidth() > 0 && this.g.getClipHeight() > 0;
    }

    public void pushClip() {
        this.clips = room(this.clips, this.clipDepth, 4);
        this.clipDepth = this.writeClip(this.clips, this.clipDepth);
    }

    public void popClip() {
        if (this.clipDepth == 0) {
            return;
        }
        this.clipDepth -= 4;
        this.readClip(this.clips, this.clipDepth);
    }

    // Sets the ARGB colour and returns the one before it.
    public int setColor(int argb) {
        int previous = this.color;
        this.color = argb;
        // lcdui takes RGB only. The alpha is kept for fillRect.
        this.g.setColor(argb & 0xFFFFFF);
        return previous;
    }

    public void drawLine(int x1, int y1, int x2, int y2) {
        this.g.drawLine(x1, y1, x2, y2);
    }

    public void fillRect(int x, int y, int width, int height) {
        int alpha = this.color >>> 24;
        // Alpha 0 counts as opaque, so a plain 0xRRGGBB fills solid.
        if (alpha == 0 || alpha == 255) {
            this.g.fillRect(x, y, width, height);
            return;
        }
        if (width <= 0 || height <= 0) {
            return;
        }
        // The row buffer only grows.
        if (this.line.length < width) {
            this.line = new int[width];
        }
        for (int i = 0; i < width; i++) {
            this.line[i] = this.color;
        }
        for (int row = 0; row < height; row++) {
            // Blended one row at a time through drawRGB.
            this.g.drawRGB(this.line, 0, width, x, y + row, width, 1, true);
        }
    }

    public void drawImage(int image, int x, int y) {
        // The id is in the low 10 bits and the frame above them: 0x1403 is image 3, frame 5.
        // Anchor 20 is TOP|LEFT.
        this.drawAnchored(image & 0x3ff, x, y, image >> 10, 20);
    }

    public void drawFrame(int image, int x, int y, int frame) {
        this.drawAnchored(image, x, y, frame, 20);
    }

    // Draws an image standing on the given point, centred on it.
    public void drawAt(int image, int x, int y) {
        // Anchor 33 is BOTTOM|HCENTER.
        this.drawAnchored(image & 0x3ff, x, y, image >> 10, 33);
    }

    // Draws one frame of an image, placed by an lcdui anchor.
    public void drawAnchored(int image, int x, int y, int frame, int anchor) {
        Image img = Resources.image(image);
        if (img == null) {
            return;
        }
        int w = Resources.frameWidth(image);
        int h = Resources.frameHeight(image);
        int frames = img.getWidth() / w;
        // Frames lie side by side. The frame wraps modulo their count.
        frame = frames > 0 ? frame % frames : 0;
        this.g.drawRegion(img, frame * w, 0, w, h, 0, x, y, anchor);
    }
}
