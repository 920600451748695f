/*
 * Runs a side-scrolling track level: entering a stage loads the track as a polyline of points into
 * a Task, derives per-pixel slope and height data for a TerrainLayer, and places a player Actor at
 * the start, either new or loaded from stored stage data. Each frame, advance records view sizes
 * and a riding counter. Paint steers the camera from the rider's motion, scrolls a wrapping tile
 * buffer, and draws start and finish markers, the actor and a triangle marker. As the active
 * SceneListener it answers scene callbacks by placing players, colliding scene points with the
 * track and applying offsets. World coordinates are pixels shifted left by 11, and onStart must
 * run before onEnter, which uses the layers it builds.
 */
package game2d;

import java.io.DataInputStream;
import java.io.IOException;

import unnamed.Actor;
import unnamed.Graphics;
import unnamed.MapRenderer;
import unnamed.MathUtils;
import unnamed.MissionScreen;
import unnamed.Player2;
import unnamed.Point;
import unnamed.Rect;
import unnamed.Resources;
import unnamed.Scene;
import unnamed.SceneListener;
import unnamed.ScrollBuffer;
import unnamed.Task;
import unnamed.TerrainLayer;
import unnamed.World;

public class Game2d extends MissionScreen implements SceneListener {
    /**
     * Camera limits in pixels, set in onEnter from the track bounds; updateCamera clamps the
     * translation to -cameraMaxX..-cameraMinX horizontally and to at least -cameraMaxY vertically.
     */
    private int cameraMinX;
    private int cameraMaxX;
    private int cameraMaxY;
    private int levelResourceId;
    private int layerOffset;
    private int startY, finishY;
    /**
     * Rider position at the previous camera update, in world units; its difference to the current
     * position drives the look-ahead.
     */
    private int lastRiderX = -1;
    private int lastRiderY = -1;
    /**
     * Smoothed look-ahead added to the camera position, in world units; zeroed on every stage
     * entry and while focusIndex is non-negative.
     */
    private int scrollVelX = -1;
    private int scrollVelY = -1;
    private int cameraX, cameraY;
    private Actor currentActor;
    private MapRenderer mapRenderer;
    private TerrainLayer terrainLayer;
    private ScrollBuffer scrollBuffer;
    /**
     * Guards onStart so the buffer and layers are built once and kept across later starts.
     */
    private boolean layersCreated = false;
    private Task task;
    /**
     * Track start in world units; -1 means not yet chosen, so onEnter sets startX and finishX only
     * on the first entry.
     */
    private int startX = -1;
    private int finishX;
    private int minX;
    private int maxX;
    /**
     * Level data id whose tiles and terrain are loaded; -1 before any load, so the first onEnter
     * always loads.
     */
    private int loadedLevel = -1;
    private int layer;
    /**
     * While the track view is drawn on every paint, paintCount stays one behind updateCount; any
     * other gap makes paint reset the camera's motion history.
     */
    private int paintCount;
    private int updateCount;
    /**
     * Consecutive frames with the player in state 2; onUpdate treats 0 as not in that state.
     */
    private int stepCount;
    /**
     * Half the viewport width and three fifths of its height in pixels, refreshed in advance and
     * read by updateCamera.
     */
    private int viewWidth;
    private int viewHeight;

    /**
     * Registers as the scene's listener at once, so scene callbacks reach this screen from
     * construction on.
     */
    public Game2d() {
        Scene.setActive(this);
        world = new World();
    }

    /**
     * Detaches from the scene while paused; advance registers this screen again on the next frame.
     */
    public final void onPause() {
        Scene.setActive(null);
        super.onPause();
    }

    protected final void onResume() {
        super.onResume();
    }

    public final void paint(Graphics graphics) {
        // The track view is drawn only in phases 9 to 11, or phase 8 at index 24; otherwise only
        // super.paint draws.
        if (phase == 9 || phase == 10 || phase == 11 || 
            (phase == 8 && currentIndex == 24)) {
            graphics.save();
            graphics.setClip(viewport.offsetX, viewport.offsetY, 
                             viewport.getWidth(), viewport.getHeight());
            graphics.reset();
            // The first paint, or one after a paint that skipped the view, finds the counters
            // unequal and resets the camera history. Example: paintCount 3 and updateCount 5 give
            // 4, unequal, so the camera resets and paintCount becomes 5; the end of paint makes
            // updateCount 6.
            if (++paintCount != updateCount) {
                updateCamera(graphics, true);
                paintCount = updateCount;
            } else {
                updateCamera(graphics, false);
            }
            Point origin = graphics.getOrigin();
            graphics.setOrigin(origin.x, origin.y);
            
            // --- Render tile buffer ---
            ScrollBuffer buffer = scrollBuffer;
            // The tile buffer scrolls opposite to the translation applied by updateCamera.
            buffer.scrollX = -graphics.getOrigin().x;
            buffer.scrollY = -graphics.getOrigin().y;
            graphics.reset();
            graphics.setOrigin(0, 0);
            
            // Scroll the wrapping tile buffer, redrawing only the tiles that came into view
            int scrollX = buffer.scrollX;
            int scrollY = buffer.scrollY;
            // Tiles are 32 pixels square; column and row are floor divisions and fineX, fineY the
            // pixel offset inside the tile. Example: scrollX -40 gives -1 and -8 in Java,
            // corrected to column -2 and fineX 24.
            int column = scrollX / 32;
            int row = scrollY / 32;
            int fineX = scrollX % 32;
            if (fineX < 0) {
                fineX += 32;
                column--;
            }
            int fineY = scrollY % 32;
            if (fineY < 0) {
                fineY += 32;
                row--;
            }
            buffer.fineX = fineX;
            buffer.fineY = fineY;
            int firstColumn = buffer.firstColumn;
            int firstRow = buffer.firstRow;
            int columns = buffer.columns;
            int rows = buffer.rows;
            // New tiles are drawn only when the top-left tile changes; otherwise the fine offsets
            // alone move the picture.
            if (column != firstColumn || row != firstRow) {
                // Moved further than the buffer holds: the whole buffer is redrawn
                if (Math.abs(column - firstColumn) > columns) {
                    buffer.firstColumn = firstColumn = column - columns;
                    firstRow = row;
                    buffer.firstRow = row;
                }
                // Same for a vertical jump; the columns are aligned so no column scrolling
                // follows.
                if (Math.abs(row - firstRow) > rows) {
                    buffer.firstRow = firstRow = row - rows;
                    firstColumn = column;
                    buffer.firstColumn = column;
                }
                // The buffer is a ring: tile column c lives in slot c mod columns, made
                // non-negative here, so bufferColumn and bufferRow are the slots of the first
                // visible tile.
                int bufferColumn = firstColumn % columns;
                if (bufferColumn < 0) {
                    bufferColumn += columns;
                }
                int bufferRow = firstRow % rows;
                if (bufferRow < 0) {
                    bufferRow += rows;
                }
                // Scrolling right: each pass draws the tile columns just past the right edge into
                // the slots of columns leaving on the left. step stops at the end of the slots so
                // one drawTiles call never wraps, and the rows go in two calls split at the row
                // wrap. Example: 10 columns, bufferColumn 8, 5 new columns give steps of 2 then 3.
                if (firstColumn < column) {
                    int step;
                    for (int remaining = column - buffer.firstColumn; remaining > 0; remaining -= step) {
                        step = Math.min(remaining, buffer.columns - bufferColumn);
                        int tileColumn = buffer.firstColumn + buffer.columns;
                        int tileRow = buffer.firstRow;
                        int rowsToEnd = buffer.rows - bufferRow;
                        buffer.drawTiles(bufferColumn, bufferRow, tileColumn, tileRow, step, rowsToEnd);
                        if (rowsToEnd < buffer.rows) {
                            buffer.drawTiles(bufferColumn, 0, tileColumn, tileRow + rowsToEnd, step, bufferRow);
                        }
                        if ((bufferColumn += step) >= buffer.columns) {
                            bufferColumn -= buffer.columns;
                        }
                        buffer.firstColumn += step;
                    }
                } else if (firstColumn > column) {
                    int remaining = buffer.firstColumn - column;
                    while (remaining > 0) {
                        int step = Math.min(remaining, bufferColumn == 0 ? 1 : bufferColumn);
                        if ((bufferColumn -= step) < 0) {
                            bufferColumn += buffer.columns;
                        }
                        buffer.firstColumn -= step;
                        remaining -= step;
                        int tileColumn = buffer.firstColumn;
                        int tileRow = buffer.firstRow;
                        int rowsToEnd = buffer.rows - bufferRow;
                        buffer.drawTiles(bufferColumn, bufferRow, tileColumn, tileRow, step, rowsToEnd);
                        if (rowsToEnd < buffer.rows) {
                            buffer.drawTiles(bufferColumn, 0, tileColumn, tileRow + rowsToEnd, step, bufferRow);
                        }
                    }
                }
                // Rows scroll the same way after the columns, so they use the updated firstColumn
                // and bufferColumn and fill the whole new column window, split at the column wrap.
                if (firstRow < row) {
                    int step;
                    for (int remaining = row - buffer.firstRow; remaining > 0; remaining -= step) {
                        step = Math.min(remaining, buffer.rows - bufferRow);
                        int tileRow = buffer.firstRow + buffer.rows;
                        int tileColumn = buffer.firstColumn;
                        int columnsToEnd = buffer.columns - bufferColumn;
                        buffer.drawTiles(bufferColumn, bufferRow, tileColumn, tileRow, columnsToEnd, step);
                        if (columnsToEnd < buffer.columns) {
                            buffer.drawTiles(0, bufferRow, tileColumn + columnsToEnd, tileRow, bufferColumn, step);
                        }
                        if ((bufferRow += step) >= buffer.rows) {
                            bufferRow -= buffer.rows;
                        }
                        buffer.firstRow += step;
                    }
                } else if (firstRow > row) {
                    int remaining = buffer.firstRow - row;
                    while (remaining > 0) {
                        int step = Math.min(remaining, bufferRow == 0 ? 1 : bufferRow);
                        if ((bufferRow -= step) < 0) {
                            bufferRow += buffer.rows;
                        }
                        buffer.firstRow -= step;
                        remaining -= step;
                        int tileRow = buffer.firstRow;
                        int tileColumn = buffer.firstColumn;
                        int columnsToEnd = buffer.columns - bufferColumn;
                        buffer.drawTiles(bufferColumn, bufferRow, tileColumn, tileRow, columnsToEnd, step);
                        if (columnsToEnd < buffer.columns) {
                            buffer.drawTiles(0, bufferRow, tileColumn + columnsToEnd, tileRow, bufferColumn, step);
                        }
                    }
                }
            }
            buffer.render(graphics);
            graphics.restore();
            
            // --- Render markers at the two track positions ---
            graphics.drawAt(layerOffset, startX >> 11, startY);
            graphics.drawAt(layerOffset, finishX >> 11, finishY);
            
            // --- Render Actor ---
            if (currentActor != null) {
                currentActor.draw(graphics, null);
            }
            
            // --- Render joint marker ---
            Actor actor = currentActor;
            // The marker is a triangle between joints 6 and 7 and their midpoint pushed by the
            // scaled actor offset.
            if (actor.hasBody()) {
                Point node1 = Point.obtain();
                Point node2 = Point.obtain();
                Point vector = Point.obtain();
                Point offset = Point.obtain();
                
                actor.getJoint(6, node1);
                actor.getJoint(7, node2);
                vector.setFrom(node1);
                vector.add(node2);
                vector.x >>= 1;
                vector.y >>= 1;
                
                actor.getOffset(offset);
                offset.scale(MathUtils.pack(-25, -5) << 10);
                vector.add(offset);
                
                node1.inflate(1);
                node2.inflate(1);
                vector.inflate(1);
                
                graphics.setColor(0xFFFFFFFF);
                fillTriangle(graphics, node1, node2, vector);
                graphics.setColor(0xFF7FA4F7);
                MissionScreen.drawTriangleOutline(graphics, node1, node2, vector);
                
                // One recycle per obtain, as throughout this class.
                Point.recycle();
                Point.recycle();
                Point.recycle();
                Point.recycle();
            }
            
            graphics.restore();
            graphics.end();
        }
        
        // super.paint runs in every phase, after the track view.
        super.paint(graphics);
        
        if (phase == 9 || phase == 10) {
            // The HUD is skipped when flag 6 is set for the current index.
            if (!hasFlag(currentIndex, 6)) {
                paintHud(graphics);
            }
        }
        
        // Counts every paint, view drawn or not; paintCount is compared against it.
        updateCount++;
    }

    /**
     * Translates graphics so the rider sits width pixels from the left and viewHeight pixels from
     * the top, shifted by a look-ahead smoothed from the rider's movement since the last call,
     * then clamps to the camera limits.
     */
    private void updateCamera(Graphics graphics, boolean reset) {
        Point p = Point.obtain();
        currentActor.getPoint(p);
        int px = p.x;
        int py = p.y;
        Point.recycle();
        
        // With reset the stored position equals the current one, so this call adds no movement and
        // the look-ahead only decays.
        if (reset) {
            lastRiderX = px;
            lastRiderY = py;
        }
        
        int offX = viewWidth;
        // viewWidth is half the viewport, so width is a third of it; e.g. a 240-pixel viewport
        // gives viewWidth 120 and width 80.
        int width = (offX << 1) / 3;
        int height = viewHeight;
        
        int wLimit = width << 11;
        int viewH = height << 11;
        // centerX, a third of width in world units, bounds the horizontal look-ahead and, times
        // three, the negative vertical one.
        int centerX = (wLimit / 3) ;
        
        // dx and dy are the movement since the last call, negated.
        int dx = lastRiderX - px;
        int dy = lastRiderY - py;
        
        int accelX = dx << 1;
        // Both branches make dy -5 times its size, so vertical movement either way gives the same
        // sign; 100 and -100 both become -500.
        if (dy > 0) {
            dy *= -5;
        } else if (dy < 0) {
            dy *= 5;
        }
        
        // Movement towards larger x gives a negative accelX, enlarged by an eighth; -800 becomes
        // -900.
        if (accelX < 0) {
            accelX += accelX >> 3;
        }
        
        int vx = MathUtils.clamp(accelX, -(centerX), centerX);
        int bounds = centerX * -3;
        int vy = MathUtils.clamp(dy, bounds, centerX);
        
        // Exponential smoothing with weights 812 and 212 out of 1024; from 0 with target -1000 the
        // first step gives -208 after the arithmetic shift.
        scrollVelX = scrollVelX * 812 + vx * 212 >> 10;
        scrollVelY = scrollVelY * 812 + vy * 212 >> 10;
        
        lastRiderX = px;
        lastRiderY = py;
        
        if (focusIndex >= 0) {
            scrollVelX = 0;
            scrollVelY = 0;
        }
        
        // Example: rider at pixel 500, width 80 and no look-ahead give cameraX -420, putting the
        // rider 80 pixels into the view.
        cameraX = ((wLimit - px) + scrollVelX) >> 11;
        cameraY = ((viewH - py) + scrollVelY) >> 11;
        
        // The translation is the negated camera position, so the bounds are negated limits;
        // vertically only a lower bound applies.
        cameraX = MathUtils.clamp(cameraX, -cameraMaxX, -cameraMinX);
        cameraY = MathUtils.clamp(cameraY, -cameraMaxY, Integer.MAX_VALUE);
        
        graphics.translate(cameraX, cameraY);
    }

    /**
     * Builds the buffer with the map renderer in slot 0 and the terrain layer in slot 1, once;
     * onEnter relies on all three.
     */
    protected final void onStart() {
        if (!layersCreated) {
            scrollBuffer = new ScrollBuffer(2, 1);
            mapRenderer = new MapRenderer();
            terrainLayer = new TerrainLayer();
            
            scrollBuffer.add(0, mapRenderer);
            scrollBuffer.add(1, terrainLayer);
            initScrollBuffer();
            
            layersCreated = true;
        }
        super.onStart();
    }

    /**
     * The null check lets setViewportSize run before onStart has built the buffer.
     */
    private void initScrollBuffer() {
        if (scrollBuffer != null) {
            scrollBuffer.init(layer, viewport.offsetX, viewport.offsetY,
                              viewport.getWidth(), viewport.getHeight());
        }
    }

    /**
     * Loads the stage's track and graphics when its level data differs from the loaded one, then
     * derives camera limits, start and finish positions and creates the player.
     */
    protected final void onEnter(int stage, int mode, int origin, int dest) {
        super.onEnter(stage, mode, origin, dest);
        
        int levelDataId = Resources.get(121, stage, 1);
        // Invalidated on every entry, whether the level is reloaded or not.
        scrollBuffer.invalidate();
        
        if (levelDataId != loadedLevel) {
            MapRenderer mr = mapRenderer;
            // The previous level's tiles and terrain are released and the layer's track references
            // cleared before the new ones are read.
            Resources.unload(mr.tilesA);
            Resources.unload(mr.tilesB);
            
            TerrainLayer tl = terrainLayer;
            Resources.unload(tl.terrainId);
            tl.bounds = null;
            tl.points = null;
            
            levelResourceId = Resources.get(113, levelDataId, 0);
            layerOffset = Resources.get(113, levelDataId, 10);
            
            Task t = task = new Task(false);
            if (levelResourceId >= 0) {
                t.bounds.reset();
                int count = 0;
                DataInputStream dis = Resources.openStream(levelResourceId);
                try {
                    // Stream layout: a point count, the first point as two ints, then two bytes
                    // per further point.
                    count = dis.readInt();
                    t.pointCount = count;
                    t.points = new int[count << 1];
                    int[] coords = t.points;
                    int i = 0;
                    
                    int x = dis.readInt(); int y = dis.readInt();
                    coords[i++] = x; coords[i++] = y;
                    
                    // Following points are stored as byte deltas
                    for (int k = 1; k < count; k++) {
                        // The x delta is the unsigned byte times 1024 plus 1536, so x grows by
                        // 1536 to 262656 each point; the y delta is the signed byte times 1024.
                        // Example: bytes 2 and -3 add 3584 to x and -3072 to y.
                        x += ((dis.readByte() & 0xFF) << 10) + 1024 + 512;
                        y += dis.readByte() << 10;
                        coords[i++] = x; coords[i++] = y;
                    }
                } catch (IOException e) {
                } finally {
                    Resources.close(dis);
                }
                
                // Since x only grows, the first and last points give the x extent; the y extent
                // needs a scan of all points.
                int maxY = Integer.MIN_VALUE, minY = Integer.MAX_VALUE;
                // (pointCount - 1) << 1 is the index of the last point's x.
                int lastX = t.points[t.pointCount - 1 << 1], firstX = t.points[0];
                int[] pts = t.points;
                int ptr = 0;
                for (int i = 0; i < count; i++) {
                    int py = pts[ptr + 1];
                    if (py < minY) minY = py;
                    if (py > maxY) maxY = py;
                    ptr += 2;
                }
                t.bounds.set(firstX, minY, lastX - firstX, maxY - minY);
            }
            
            mr.tilesA = Resources.get(113, levelDataId, 4);
            mr.tilesB = Resources.get(113, levelDataId, 6);
            mr.tileCount = Resources.get(113, levelDataId, 3);
            
            Resources.load(mr.tilesA);
            Resources.load(mr.tilesB);
            mr.widthA = Resources.widthOf(mr.tilesA);
            mr.rowsA = Resources.sizeOf(mr.tilesA);
            mr.widthB = Resources.widthOf(mr.tilesB);
            mr.rowsB = Resources.sizeOf(mr.tilesB);
            
            Rect bounds = Rect.obtain();
            t.getBounds(bounds);
            int topRow = bounds.top >> 11;
            Rect.recycle();
            mr.rowsAbove = topRow - mr.rowsA;
            
            tl.terrainId = Resources.get(113, levelDataId, 1);
            tl.terrainSize = Resources.get(113, levelDataId, 2);
            Resources.load(tl.terrainId);
            tl.bounds = t;
            tl.points = t.points;
            tl.terrainWidth = Resources.widthOf(tl.terrainId);
            tl.terrainRows = Resources.sizeOf(tl.terrainId);
            tl.flat = Resources.getType(tl.terrainId) != 1;
            tl.rect = new Rect();
            t.getBounds(tl.rect);
            tl.rect.inflate(11);
            
            // Slopes are mapped to values in 0..limit centred on half.
            int limit = tl.terrainWidth - 1;
            int half = tl.terrainWidth / 2 - 1;
            int[] coords = tl.points;
            int len = tl.rect.right - tl.rect.left;
            // heights holds one byte per unit of the rectangle's width, columns one entry per
            // stepSize of it.
            tl.heights = new byte[len + 1];
            tl.columns = new short[1 + len / tl.stepSize];
            
            // x walks pixel columns from 0 across all segments; column holds the pixel column of
            // the previous point.
            int x = 0;
            int last = tl.points.length;
            int firstX = coords[0];
            int curY = coords[1];
            int nextX = coords[2];
            int nextY = coords[3];
            int slope = 0;
            int column = firstX >> 11;
            int index = 0;
            int minY = Integer.MAX_VALUE;
            int maxY = Integer.MIN_VALUE;
            int prevValue = half;
            
            // Per pixel column: a smoothed slope value and, per step, the track's height range
            for (int k = 4; k < last; k += 2) {
                // The window slides one point per pass: prevY and curY are the heights of the
                // previous and current point, nextX and nextY the point after.
                int prevY = curY;
                int curX = nextX;
                curY = nextY;
                nextX = coords[k];
                nextY = coords[k + 1];
                int prevSlope = slope;
                // slope is the rise per 1024 units of run, so rise equal to run gives 1024; since
                // runs are at least 1536 the divisor is at least 1. Example: run 4096 and rise
                // 2048 give 512.
                slope = (nextY - curY) / (nextX - curX >> 10);
                int slopeDelta = slope - prevSlope;
                int startColumn = column;
                column = curX >> 11;
                int span = column - startColumn;
                
                for (; x < column; x++) {
                    // t2 is the position inside the segment's pixel span as 0..1024, used to blend
                    // from the previous slope to this one and from prevY to curY.
                    int t2 = ((x - startColumn << 10) / span);
                    int hVal = prevSlope + (t2 * slopeDelta >> 10);
                    
                    // Slopes -1024..1024 map linearly to 0..2*half; half 15 and slope 512 give 22.
                    int smoothVal = half + (MathUtils.clamp(hVal, -1024, 1024) * half >> 10);
                    if (x > 0) {
                        // From the second column on, the value is averaged with the previous
                        // column's, smoothing slope steps; the unclamped value is carried forward.
                        smoothVal = (smoothVal << 9) + (prevValue << 9) >> 10;
                    }
                    prevValue = smoothVal;
                    
                    if (smoothVal < 0) smoothVal = 0;
                    else if (smoothVal > limit) smoothVal = limit;
                    tl.heights[x] = (byte) smoothVal;
                    
                    int zVal = prevY + (t2 * (curY - prevY) >> 10);
                    int y = zVal >> 11;
                    // x & mask is the position inside a group of stepSize columns: 0 restarts the
                    // height range, and at stepSize-1 a range lower than terrainRows stores minY +
                    // terrainRows, a taller one Short.MIN_VALUE, the value of casting 0xFFFF8000.
                    int sample = x & tl.mask;
                    
                    if (sample == 0) {
                        maxY = y;
                        minY = y;
                    } else {
                        if (y > maxY) {
                            maxY = y;
                        } else if (y < minY) {
                            minY = y;
                        }
                        
                        if (sample == tl.stepSize - 1) {
                            if (maxY - minY < tl.terrainRows) {
                                tl.columns[index++] = (short) (minY + tl.terrainRows);
                            } else {
                                tl.columns[index++] = (short) 0xFFFF8000;
                            }
                        }
                    }
                }
            }
            // Remembering the id lets a later entry of the same level skip all loading.
            loadedLevel = levelDataId;
        }
        
        // Limits are recomputed on every entry, as they depend on the viewport size.
        Rect bounds = new Rect();
        task.getBounds(bounds);
        minX = bounds.left;
        maxX = bounds.right;
        
        cameraMinX = minX >> 11;
        // cameraMaxX stops the view a viewport and a half short of the track's right end;
        // cameraMaxY is the track's top pixel row less half the viewport height.
        cameraMaxX = (maxX >> 11) - viewport.getWidth() * 3 / 2;
        cameraMaxY = (bounds.top >> 11) - viewport.getHeight() / 2;
        // maxX is pulled in by 24576, 12 pixels, and bounds scene points in onAnimate and
        // placement in onUpdate.
        maxX -= 24576;
        
        if (startX == -1) {
            startX = bounds.left;
            // finishX is the right bound times 950/1024, about 93 percent; the product is taken in
            // long since e.g. 4096000 * 950 exceeds the int range, giving 3800000.
            finishX = (int) ((long) bounds.right * 950 >> 10);
        }
        
        // Track heights at start and finish, in pixels, for the markers.
        startY = task.sampleAt(startX) >> 11;
        finishY = task.sampleAt(finishX) >> 11;
        
        // A negative origin with a non-zero mode builds the actor from stored data: mode 2 the
        // last ride, mode 3 the stage data, otherwise the best ride; any other case makes a new
        // actor from origin and dest.
        if (origin < 0 && mode != 0) {
            byte[] data;
            if (mode == 2) {
                data = getLastRide(stage);
            } else if (mode == 3) {
                data = MissionScreen.loadStageData(stage);
            } else {
                data = getBestRide(stage);
            }
            Actor p = new Actor();
            players[0] = p;
            p.load(data, 0);
            p.place(startX, task);
            setCurrentActor(p);
        } else {
            Actor p = new Actor(0, origin, dest);
            players[0] = p;
            p.place(startX, task);
            setCurrentActor(p);
        }
        
        // The look-ahead restarts at zero so no motion carries over from the previous entry.
        scrollVelX = 0;
        scrollVelY = 0;
    }

    // A frame: this screen is the scene's listener again (after a pause), the camera keeps the
    // rider at a third of the view's width and three fifths of its height, and counts the frames ridden.
    protected final void advance(int dt) {
        Scene.setActive(this);
        viewWidth = viewport.getWidth() >> 1;
        viewHeight = viewport.getHeight() * 3 / 5;
        // Resets to 0 as soon as there is no player or its state is not 2.
        stepCount = player != null && player.getState() == 2 ? stepCount + 1 : 0;
    }

    /**
     * The buffer is rebuilt for the new size; camera limits are recomputed only on the next
     * onEnter.
     */
    public final void setViewportSize(int width, int height) {
        super.setViewportSize(width, height);
        initScrollBuffer();
    }

    /**
     * Keeps the inherited player field and currentActor on the same actor; paint and updateCamera
     * read currentActor, advance and onUpdate read player.
     */
    private void setCurrentActor(Actor actor) {
        player = actor;
        currentActor = actor;
    }

    protected final void onKey(int key) {
        Scene.dispatchKey(key);
    }

    /** Event type 1 places the player at its target position on the track;
     * event type 0 sets the pose of the current player while playing. */
    public final void onUpdate(Scene scene) {
        int[] eventData;
        if (scene.getEventType() == 1) {
            eventData = scene.getEventData();
            if (eventData != null) {
                // eventData[0] indexes players; the target x is capped at maxX - 49152, 24 pixels
                // below maxX and so 36 pixels inside the track's right bound.
                Actor player = (Actor) players[eventData[0]];
                int targetX = player.getTargetX();
                player.place(Math.min(maxX - 49152, targetX), task);
                if (focusIndex >= 0) {
                    player.setAnimation(8);
                }
            }
        } else if (scene.getEventType() == 0) {
            eventData = scene.getEventData();
            if (eventData != null) {
                Player2 lane = players[eventData[0]];
                if (isPlaying() && lane == player) {
                    // Pose 15 while stepCount is 0, that is the player was not in state 2 on the
                    // last advance; pose 0 otherwise.
                    if (stepCount == 0) {
                        lane.setPose(15);
                    } else {
                        lane.setPose(0);
                    }
                }
            }
        }
    }

    /** Raycasts points 0 and 3 of the scene against the track and, on a hit,
     * applies a scaled offset towards the hit position. */
    public final void onSelect(Scene scene) {
        int[] eventData = scene.getEventData();
        if (eventData == null) return;
        if (scene.getEventType() != 0) return;
        Point locBuf = Point.obtain();
        Point velBuf = Point.obtain();
        Point hitBuf = Point.obtain();
        Point posA = Point.obtain();
        Point velA = Point.obtain();
        scene.getPoint(0, posA);
        scene.getVelocity(0, velA);
        locBuf.set(posA.x, posA.y);
        velBuf.set(velA.x, velA.y);
        // The offset is the difference between locBuf after the raycast and the point's position,
        // scaled by 800 for point 0 and by 256 for point 3.
        int hit = task.raycast(locBuf, velBuf, hitBuf, 1024);
        if (hit < 0) {
            Point spring = Point.obtain();
            spring.set(locBuf.x - posA.x, locBuf.y - posA.y);
            spring.scale(800);
            scene.setOffset(spring);
            Point.recycle();
        }
        scene.getPoint(3, posA);
        scene.getVelocity(3, velA);
        locBuf.set(posA.x, posA.y);
        velBuf.set(velA.x, velA.y);
        hit = task.raycast(locBuf, velBuf, hitBuf, 1024);
        if (hit < 0) {
            Point spring = Point.obtain();
            spring.set(locBuf.x - posA.x, locBuf.y - posA.y);
            spring.scale(256);
            scene.setOffset(spring);
            Point.recycle();
        }
        // Five recycles for the five points obtained at the start; each spring point is returned
        // inside its branch.
        Point.recycle();
        Point.recycle();
        Point.recycle();
        Point.recycle();
        Point.recycle();
    }

    /** Keeps the scene's points (5 ints each) inside the track's x range and
     * collides flagged points with the track, updating the contact counters. */
    public final void onAnimate(Scene scene, int[] meta, int[] ids) {
        // Without a track, each point with negative y has that y halved towards zero and its
        // position set from (1024, 0); -10 becomes -5.
        if (task == null) {
            Point pos;
            (pos = Point.obtain()).set(1024, 0);
            int n = scene.getCount();
            int[] coord = meta;
            int base = 0;
            for (int i = 0; i < n; i++) {
                int oy = coord[base + 1];
                if (oy < 0) {
                    coord[base + 1] -= oy / 2;
                    scene.setPosition(i, pos);
                }
                base += 5;
            }
            Point.recycle();
            return;
        }
        Point p0 = Point.obtain();
        Point p1 = Point.obtain();
        Point contact = Point.obtain();
        int[] state = scene.getEventData();
        int laneLo = minX;
        int laneHi = maxX;
        Point particle = Point.obtain();
        int n = scene.getCount();
        // Each point takes 5 ints in meta, the first four being x, y, vx and vy.
        int[] coords = meta;
        int base = 0;
        for (int i = 0; i < n; i++) {
            int flags = ids[i];
            int x = coords[base + 0];
            int y = coords[base + 1];
            int vx = coords[base + 2];
            int vy = coords[base + 3];
            // x is clamped to minX..maxX both locally and in meta.
            if (x < laneLo) {
                x = laneLo;
                coords[base + 0] = laneLo;
            }
            if (x > laneHi) {
                x = laneHi;
                coords[base + 0] = laneHi;
            }
            // Only points with flag 8 are tested against the track; a negative raycast result
            // counts as contact and writes p0 back as the point's position.
            if ((flags & 8) != 0) {
                p0.set(x, y);
                p1.set(vx, vy);
                if (task.raycast(p0, p1, contact, 900) < 0) {
                    int hx = p0.x;
                    int hy = p0.y;
                    coords[base + 0] = hx;
                    coords[base + 1] = hy;
                    if ((flags & 1) != 0) {
                        state[1] = contact.x;
                        state[2] = contact.y;
                        int d;
                        // On contact the counter for flag 1 (state[3]) or flag 2 (state[4]) rises
                        // by one up to 5, lifting a negative value to 0 first; flag 1 wins when
                        // both are set. Example: -4 becomes 1, 5 stays 5.
                        if ((d = state[3]) < 5) {
                            if (d < 0) d = 0;
                            state[3] = d + 1;
                        }
                    } else if ((flags & 2) != 0) {
                        int d;
                        if ((d = state[4]) < 5) {
                            if (d < 0) d = 0;
                            state[4] = d + 1;
                        }
                    }
                    // Points with flag 1 or 2 get their position set from (state[5], 0), others
                    // from (1024, 0).
                    if ((flags & 3) != 0) {
                        particle.set(state[5], 0);
                        scene.setPosition(i, particle);
                    } else {
                        particle.set(1024, 0);
                        scene.setPosition(i, particle);
                    }
                } else {
                    // Without contact the counter only falls, with no lower bound, so it can stay
                    // negative until the next contact.
                    if ((flags & 1) != 0) state[3]--;
                    else if ((flags & 2) != 0) state[4]--;
                }
            }
            base += 5;
        }
        // Four recycles for p0, p1, contact and particle.
        Point.recycle();
        Point.recycle();
        Point.recycle();
        Point.recycle();
    }

    /** For event type 0 and index 0 or 1, sets p2 from p1.x scaled down by 64. */
    public final boolean onCheck(Scene scene, int type, Point p1, Point p2) {
        if (scene.getEventType() == 0) {
            if (type == 0 || type == 1) {
                Point vec = Point.obtain();
                // The shift divides by 64 rounding down; 640 gives 10 and -1 gives -1.
                vec.setScalar(p1.x >> 6);
                p2.setFrom(vec);
                Point.recycle();
            }
        }
        // Returns false in every case.
        return false;
    }
}
