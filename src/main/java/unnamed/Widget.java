package unnamed;

// A node of the menus' widget tree.
public class Widget {
    public static void initStyles(int styles, int templates) {
        throw new UnsupportedOperationException("issue 4: the widget tree");
    }

    public void load(int styles, int id) {
        throw new UnsupportedOperationException("issue 4: the widget tree");
    }

    public void load(int styles, int templates, int id) {
        throw new UnsupportedOperationException("issue 4: the widget tree");
    }

    public void setup(int styles, int id) {
        throw new UnsupportedOperationException("issue 4: the widget tree");
    }

    public void inflate(int styles, int templates, int id) {
        throw new UnsupportedOperationException("issue 4: the widget tree");
    }

    public void add(Widget child) {
        throw new UnsupportedOperationException("issue 4: the widget tree");
    }

    public void insert(int index, Widget child) {
        throw new UnsupportedOperationException("issue 4: the widget tree");
    }

    public void remove(Widget child) {
        throw new UnsupportedOperationException("issue 4: the widget tree");
    }

    public Widget find(int id) {
        throw new UnsupportedOperationException("issue 4: the widget tree");
    }

    public Widget findChild(int id) {
        throw new UnsupportedOperationException("issue 4: the widget tree");
    }

    public Widget findById(int id) {
        throw new UnsupportedOperationException("issue 4: the widget tree");
    }

    public Widget findByFlags(int flags) {
        throw new UnsupportedOperationException("issue 4: the widget tree");
    }

    public Widget findByIndex(byte index) {
        throw new UnsupportedOperationException("issue 4: the widget tree");
    }

    public Widget locate(int id, int index) {
        throw new UnsupportedOperationException("issue 4: the widget tree");
    }

    public Widget childAt(int index) {
        throw new UnsupportedOperationException("issue 4: the widget tree");
    }

    public Widget childFor(int index) {
        throw new UnsupportedOperationException("issue 4: the widget tree");
    }

    public Widget part(int index) {
        throw new UnsupportedOperationException("issue 4: the widget tree");
    }

    public Widget slot(int index) {
        throw new UnsupportedOperationException("issue 4: the widget tree");
    }

    public int collect(int id, Widget[] found, int count) {
        throw new UnsupportedOperationException("issue 4: the widget tree");
    }

    public int getChildCount() {
        throw new UnsupportedOperationException("issue 4: the widget tree");
    }

    public boolean layout(Rect area, GameScreen screen) {
        throw new UnsupportedOperationException("issue 4: the widget tree");
    }

    public boolean update(GameScreen screen) {
        throw new UnsupportedOperationException("issue 4: the widget tree");
    }

    public void paint(Graphics g) {
        throw new UnsupportedOperationException("issue 4: the widget tree");
    }

    public void setAlign(int align) {
        throw new UnsupportedOperationException("issue 4: the widget tree");
    }

    public void setAlignment(int alignment) {
        throw new UnsupportedOperationException("issue 4: the widget tree");
    }

    public void setAnchor(int anchor) {
        throw new UnsupportedOperationException("issue 4: the widget tree");
    }

    public void setPadding(int padding) {
        throw new UnsupportedOperationException("issue 4: the widget tree");
    }

    public void setPadding(int x, int y) {
        throw new UnsupportedOperationException("issue 4: the widget tree");
    }

    public void setSize(int width, int height) {
        throw new UnsupportedOperationException("issue 4: the widget tree");
    }

    public void setLayout(int layout) {
        throw new UnsupportedOperationException("issue 4: the widget tree");
    }

    public void clearLayout() {
        throw new UnsupportedOperationException("issue 4: the widget tree");
    }

    public boolean isFocusable() {
        throw new UnsupportedOperationException("issue 4: the widget tree");
    }

    public boolean isEnabled() {
        throw new UnsupportedOperationException("issue 4: the widget tree");
    }

    public boolean isIndexed() {
        throw new UnsupportedOperationException("issue 4: the widget tree");
    }

    public Widget findNext(Widget from, int flags, boolean wrap) {
        throw new UnsupportedOperationException("issue 4: the widget tree");
    }

    public Widget findPrevious(Widget from, int flags, boolean wrap) {
        throw new UnsupportedOperationException("issue 4: the widget tree");
    }

    public Widget getCurrentItem() {
        throw new UnsupportedOperationException("issue 4: the widget tree");
    }

    public void scrollUp() {
        throw new UnsupportedOperationException("issue 4: the widget tree");
    }

    public void scrollDown() {
        throw new UnsupportedOperationException("issue 4: the widget tree");
    }

    public boolean isScrolling() {
        throw new UnsupportedOperationException("issue 4: the widget tree");
    }

    public boolean isAnimating() {
        throw new UnsupportedOperationException("issue 4: the widget tree");
    }

    public void ensureVisible(Widget item) {
        throw new UnsupportedOperationException("issue 4: the widget tree");
    }

    public void setAction(int action) {
        throw new UnsupportedOperationException("issue 4: the widget tree");
    }

    public int getAction() {
        throw new UnsupportedOperationException("issue 4: the widget tree");
    }

    public void setFocusAction(int action) {
        throw new UnsupportedOperationException("issue 4: the widget tree");
    }

    public int getFocusAction() {
        throw new UnsupportedOperationException("issue 4: the widget tree");
    }

    public void setBlurAction(int action) {
        throw new UnsupportedOperationException("issue 4: the widget tree");
    }

    public int getBlurAction() {
        throw new UnsupportedOperationException("issue 4: the widget tree");
    }

    public int getSelectAction() {
        throw new UnsupportedOperationException("issue 4: the widget tree");
    }

    public void setSecondaryAction(int action) {
        throw new UnsupportedOperationException("issue 4: the widget tree");
    }

    public void setGroup(int group) {
        throw new UnsupportedOperationException("issue 4: the widget tree");
    }

    public void setCondition(int condition) {
        throw new UnsupportedOperationException("issue 4: the widget tree");
    }

    public void setSelectable(boolean selectable) {
        throw new UnsupportedOperationException("issue 4: the widget tree");
    }

    public void addFlag(int flag) {
        throw new UnsupportedOperationException("issue 4: the widget tree");
    }

    public void setText(int text) {
        throw new UnsupportedOperationException("issue 4: the widget tree");
    }

    public int getText() {
        throw new UnsupportedOperationException("issue 4: the widget tree");
    }

    public void setTextAlign(int align) {
        throw new UnsupportedOperationException("issue 4: the widget tree");
    }

    public void setLabel(int text) {
        throw new UnsupportedOperationException("issue 4: the widget tree");
    }

    public void setIcon(int image) {
        throw new UnsupportedOperationException("issue 4: the widget tree");
    }

    public void setImage(int image) {
        throw new UnsupportedOperationException("issue 4: the widget tree");
    }

    public void setColor(int color) {
        throw new UnsupportedOperationException("issue 4: the widget tree");
    }

    public void setFilled(boolean filled) {
        throw new UnsupportedOperationException("issue 4: the widget tree");
    }

    public void setStyle(int style) {
        throw new UnsupportedOperationException("issue 4: the widget tree");
    }

    public int getStyle() {
        throw new UnsupportedOperationException("issue 4: the widget tree");
    }

    public void setIndex(int index) {
        throw new UnsupportedOperationException("issue 4: the widget tree");
    }

    public int getIndex() {
        throw new UnsupportedOperationException("issue 4: the widget tree");
    }

    public int getSlot() {
        throw new UnsupportedOperationException("issue 4: the widget tree");
    }

    public int getId() {
        throw new UnsupportedOperationException("issue 4: the widget tree");
    }

    public int getLayerId() {
        throw new UnsupportedOperationException("issue 4: the widget tree");
    }

    public int getParentId() {
        throw new UnsupportedOperationException("issue 4: the widget tree");
    }

    public Rect getBounds() {
        throw new UnsupportedOperationException("issue 4: the widget tree");
    }
}
