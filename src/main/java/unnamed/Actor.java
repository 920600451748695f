/*
 * Simulates and draws one rider: place sets a four-point Scene body on a Task's track, and each
 * update then reads the tick's controls (recorded or replayed by Player2.update). It pushes or
 * turns the body, steps the Scene under gravity and turns the result into crashes, airtime, flips
 * and the finish. Positions are fixed point, 1024 units to a half pixel. getJoint derives the
 * drawn figure's extra points from the body's rear-to-front direction, and draw joins them with
 * lines. place must run before update, draw or any joint query, because it makes the body.
 */
package unnamed;

// A player with a body on the track: the vehicle and its rider, four points held by six
// links (0 rear wheel, 1 front wheel, 2 seat, 3 head), drawn with lines.
public class Actor extends Player2 {
    /**
     * Pairs of (along, up) offsets in pixels from the rear wheel for points 0-3: place turns them
     * with the track's slope, so the front wheel sits 24 pixels ahead and the seat 10 ahead and 14
     * up.
     */
    private static final int[] LAYOUT = {0, 0, 24, 0, 10, 14, 12, 30};

    public Scene body;

    private Task task;

    private int index;

    /**
     * Scales gravity in update: 1024 leaves it as it is, 2048 doubles it.
     */
    private int mass = 1024;

    private int power = 900;

    /**
     * Compared with the rear wheel's speed along the body; setVehicle sets it to column 4 times 8.
     */
    private int topSpeed = 8000;

    private int grip = 900;

    /**
     * The rear wheel's x at which the ride finishes, set by place.
     */
    private int finishX;

    /**
     * Where both wheels last touched the track, for respawning.
     */
    private int targetX;

    /**
     * Ticks in the air so far.
     */
    private int air;

    /**
     * The spin summed over those ticks, 1024 a radian.
     */
    private int rot;

    // The turn of the last tick (1024 = a radian)
    private int spin;

    /**
     * Ticks since a crash; 20 asks for a respawn.
     */
    private int crashTicks;

    private int animation;

    public Actor() {
    }

    // A rider of the vehicle in row origin of table 118 (the one chosen, state 0, when < 0)
    public Actor(int index, int origin, int dest) {
        this.index = index;
        this.setVehicle(origin < 0 ? ((GameScreen) Component.instance).getState(0) : origin);
    }

    private void setVehicle(int row) {
        this.vehicle = row;
        this.mass = Resources.get(118, row, 2);
        this.power = Resources.get(118, row, 3);
        this.topSpeed = Resources.get(118, row, 4) * 8;
        this.grip = Resources.get(118, row, 5);
    }

    // A recorded ride to watch, on the vehicle it was ridden with: without one (null) the ride has ended at once.
    public void load(byte[] data, int offset) {
        if (data == null) {
            this.state = 4;
        } else {
            // The first byte names the vehicle, as getRide writes it; the bytes after it are the
            // ticks that Player2.update replays.
            this.setVehicle(data[offset]);
            this.watch(data, offset + 1);
        }
    }

    // Puts the vehicle upright on the track with its rear wheel at x, riding.
    public void place(int x, Task task) {
        // The front wheel goes 24 pixels ahead (24 << 11 units), and the two track heights give
        // the direction ux, uy scaled to 1024. A flat track gives len 1536, ux 1024 and uy 0, and
        // both wheels start 512 units above the track.
        int x1 = x + (24 << 11);
        int y0 = task.sampleAt(x) - 512;
        int y1 = task.sampleAt(x1) - 512;
        int len = MathUtils.sqrt((24 << 6) * (24 << 6) + (y1 - y0 >> 5) * (y1 - y0 >> 5));
        int ux = (24 << 6) * 1024 / len;
        int uy = (y1 - y0 >> 5) * 1024 / len;
        this.task = task;
        this.body = new Scene(new int[] {9, 10, 8, 12}, new int[] {0, 1, 0, 2, 1, 2, 2, 3, 0, 3, 1, 3});
        int[] p = this.body.points;
        for (int i = 0; i < 4; i++) {
            int a = LAYOUT[i << 1];
            int b = LAYOUT[(i << 1) + 1];
            // Rotates each layout offset by the track direction: with ux 1024 and uy 0 the seat
            // (10, 14) lands 20480 units ahead of x and 28672 above y0, since y grows downward.
            p[i * 5] = x + (ux * a + uy * b << 1);
            p[i * 5 + 1] = y0 + (uy * a - ux * b << 1);
        }
        this.body.fix();
        this.body.state[0] = this.index;
        // The wheels' ground contacts start set, so the first update treats the vehicle as on the
        // ground.
        this.body.state[3] = 1;
        this.body.state[4] = 1;
        // About 93% of the track's right edge, worked in long to keep the product from
        // overflowing: right 1,024,000 gives 950,000.
        this.finishX = (int) ((long) task.bounds.right * 950 >> 10);
        this.targetX = x;
        this.air = 0;
        this.rot = 0;
        this.crashTicks = 0;
        // A ride that load already ended (state 4) stays ended.
        if (!this.isFinished()) {
            this.state = 2;
        }
    }

    public void update(World world) {
        super.update(world);
        Scene s = this.body;
        int[] p = s.points;
        int[] st = s.state;
        // The rear-to-front vector at 1/32 scale is taken before the step so spin can compare it
        // with the body after the step; len is kept at least 1 for the divisions.
        int dx = p[5] - p[0] >> 5;
        int dy = p[6] - p[1] >> 5;
        int len = Math.max(s.distance(0, 1) >> 5, 1);
        // Holding down lowers this value to 1024 - grip/6, for example 874 for grip 900.
        st[5] = this.state == 2 ? 1020 : 900;
        if (this.state == 2) {
            if (st[3] > 0 || st[4] > 0) {
                // The rear wheel's velocity along the body. Up held gives half the power, and
                // boost adds the other half while charge lasts, costing 24 charge a tick.
                int speed = (p[2] * dx + p[3] * dy) / len;
                int accel = (this.held & 2) != 0 ? this.power >> 1 : 0;
                if ((this.held & 32) != 0 && this.charge > 0) {
                    accel += this.power >> 1;
                    this.charge = Math.max(this.charge - 24, 0);
                }
                // Drive needs the rear wheel down and speed below topSpeed. It pushes along the
                // track under that wheel, 512 units of run against the rise, so flat ground pushes
                // (accel, 0).
                if (speed < this.topSpeed && st[3] > 0) {
                    int rise = this.task.sampleAt(p[0] + 16384) - this.task.sampleAt(p[0]) >> 5;
                    int slope = MathUtils.sqrt(512 * 512 + rise * rise);
                    this.push(accel * 512 / slope, accel * rise / slope);
                }
                if ((this.held & 4) != 0) {
                    st[5] = 1024 - this.grip / 6;
                }
                // A jump costs 1024 charge and pushes 12000 at right angles to the body: a level
                // body facing right gets (0, -12000), upward.
                if ((this.input & 1024) != 0 && this.charge >= 1024) {
                    this.charge -= 1024;
                    this.push(12000 * dy / len, -12000 * dx / len);
                }
                // With exactly one wheel down, half of the last tick's spin is turned back.
                if (st[3] > 0 != st[4] > 0) {
                    this.turn(-this.spin >> 1);
                }
            } else {
                // In the air the lean keys turn the body 160/1024 of a radian a tick, back or
                // forward.
                int turn = ((this.input & 256) != 0 ? -160 : 0) + ((this.input & 512) != 0 ? 160 : 0);
                this.turn(turn);
            }
        }
        // A key pressed after 5 crashed ticks skips the rest of needsRespawn's 20-tick wait.
        if (this.state == 5 && this.keyed && this.crashTicks > 4) {
            this.crashTicks = 20;
        }
        s.step(world.gravity * this.mass >> 10);
        // The cross product of the old and new body vectors over len² gives roughly the turn in
        // radians times 1024; a positive value is clockwise on the y-down screen.
        int cross = dx * (p[6] - p[1] >> 5) - dy * (p[5] - p[0] >> 5);
        this.spin = (int) ((long) cross * 1024 / (len * len));
        if (this.state == 2) {
            // A nonzero fifth value of the head point (index 19) ends the ride in a crash.
            if (p[19] != 0) {
                this.crash();
                this.air = 0;
                this.rot = 0;
                this.crashTicks = 0;
            } else if (st[3] <= 0 && st[4] <= 0) {
                this.air++;
                this.rot += this.spin;
                this.bonusCharge = Math.min(this.bonusCharge + 8, 2048 - this.charge);
            } else if (this.air > 0) {
                this.land();
            } else if (st[3] > 0 && st[4] > 0) {
                this.targetX = p[0];
            }
            // Crossing finishX counts only if this tick did not crash.
            if (p[0] >= this.finishX && this.state == 2) {
                this.finish();
            }
        } else if (this.state == 5) {
            this.crashTicks++;
        }
        // One-shot input and held keys last a single tick and must be set again for the next one.
        this.input = 0;
        this.held = 0;
    }

    // A landing: flips (a turn each 2 pi, 6434) back 1..3 or forward 4..6, a long jump 0
    private void land() {
        // A turn that falls short of a full one by less than a radian still counts. rot -6000
        // gives (6000+1024)/6434 = 1 back flip, index 1 and 500 points; rot 13000 gives 2 forward
        // flips, index 5 and 1000 points.
        int flips = (Math.abs(this.rot) + 1024) / 6434;
        if (flips > 0) {
            this.scoreTrick(this.rot < 0 ? Math.min(flips, 3) : 3 + Math.min(flips, 3), 500 * flips);
        } else if (this.air >= 15) {
            this.scoreTrick(0, 100);
        }
        // A flight of 8 ticks or more counts as a jump, and the bonus charge is banked, capped at
        // 2048.
        if (this.air >= 8) {
            this.jumps++;
        }
        this.charge = Math.min(this.charge + this.bonusCharge, 2048);
        this.bonusCharge = 0;
        this.air = 0;
        this.rot = 0;
    }

    private void push(int vx, int vy) {
        int[] p = this.body.points;
        // Adds the same velocity to each point (stride 5: x, y, vx, vy and one more value), which
        // moves the body without turning it.
        for (int b = 0; b < p.length; b += 5) {
            p[b + 2] += vx;
            p[b + 3] += vy;
        }
    }

    // Turns the body about its middle: clockwise (forward) for turn > 0, 1024 = a radian a tick.
    private void turn(int turn) {
        int[] p = this.body.points;
        // Each point gets the velocity of a rotation about the four points' average: an offset (x,
        // y) gets (-y, x) times turn/1024, which turns clockwise on the y-down screen when turn is
        // above 0.
        int cx = p[0] + p[5] + p[10] + p[15] >> 2;
        int cy = p[1] + p[6] + p[11] + p[16] >> 2;
        for (int b = 0; b < p.length; b += 5) {
            p[b + 2] -= (p[b + 1] - cy) * turn >> 10;
            p[b + 3] += (p[b] - cx) * turn >> 10;
        }
    }

    public boolean isBusy() {
        return this.state == 2 && this.body.state[3] <= 0 && this.body.state[4] <= 0;
    }

    public boolean needsRespawn() {
        // This is also true early, once a key has cut the wait by setting crashTicks to 20.
        return this.state == 5 && this.crashTicks >= 20;
    }

    // Back on the track where both wheels last touched it: the scene's event 1 places the rider.
    public void respawn() {
        super.respawn();
        this.body.post(1);
    }

    public void draw(Graphics g, Rect clip) {
        javax.microedition.lcdui.Graphics lg = g.g;
        Point a = Point.obtain();
        Point b = Point.obtain();
        g.setColor(0xFF202020);
        // Each wheel is a circle of radius 6 pixels around joint 8 or 9, with two crossed spokes
        // at the wheel's spin/192 radians.
        for (int w = 0; w < 2; w++) {
            this.getJoint(8 + w, a);
            int x = a.x >> 1;
            int y = a.y >> 1;
            lg.drawArc(x - 6, y - 6, 12, 12, 0, 360);
            double angle = this.body.spin[w] / 192.0;
            int sx = (int) (Math.cos(angle) * 6);
            int sy = (int) (Math.sin(angle) * 6);
            lg.drawLine(x - sx, y - sy, x + sx, y + sy);
            lg.drawLine(x + sy, y - sx, x - sy, y + sx);
        }
        // The frame is drawn in dark grey (rear wheel to peg to front wheel, seat to handlebar to
        // front wheel), then the rider in red: leg, torso and an arm, raised when pose is 15.
        this.line(g, 8, 5, a, b);
        this.line(g, 5, 9, a, b);
        this.line(g, 2, 4, a, b);
        this.line(g, 4, 9, a, b);
        g.setColor(0xFFC02020);
        this.line(g, 2, 5, a, b);
        this.line(g, 2, 3, a, b);
        this.line(g, 10, this.pose == 15 ? 11 : 4, a, b);
        this.getJoint(3, a);
        lg.drawArc((a.x >> 1) - 3, (a.y >> 1) - 3, 6, 6, 0, 360);
        // The two recycles match the two obtains above.
        Point.recycle();
        Point.recycle();
    }

    private void line(Graphics g, int from, int to, Point a, Point b) {
        this.getJoint(from, a);
        this.getJoint(to, b);
        g.drawLine(a.x >> 1, a.y >> 1, b.x >> 1, b.y >> 1);
    }

    public boolean hasBody() {
        return this.body != null;
    }

    /**
     * Triples of (point, up, along) in pixels for joints 4-11; joint 5 starts from the wheels'
     * midpoint instead of its point.
     */
    private static final int[] JOINTS = {1, 16, -3, 0, 6, 0, 3, 14, -4, 3, 14, 4, 0, 6, 0, 1, 6, 0, 2, 11, 1, 2, 22, 4};

    // A point of the figure, in half pixels: 0-3 the body's points, 4 handlebar, 5 foot peg,
    // 6/7 either side above the head, 8/9 the wheels' centres, 10 shoulder, 11 a raised hand.
    public void getJoint(int joint, Point point) {
        int[] p = this.body.points;
        int len = Math.max(this.body.distance(0, 1) >> 5, 1);
        int ux = (p[5] - p[0] >> 5) * 1024 / len;
        int uy = (p[6] - p[1] >> 5) * 1024 / len;
        int from = joint;
        int n = 0;
        int u = 0;
        if (joint > 3) {
            int k = (joint - 4) * 3;
            from = JOINTS[k];
            n = JOINTS[k + 1];
            u = JOINTS[k + 2];
        }
        if (joint == 5) {
            point.set(p[0] + p[5] >> 1, p[1] + p[6] >> 1);
        } else {
            point.set(p[from * 5], p[from * 5 + 1]);
        }
        // Positions shifted right by 10 are half pixels, and each offset unit adds 2 half pixels.
        // A level body puts joint 4 six half pixels behind the front wheel and 32 above it.
        point.x = (point.x >> 10) + (ux * u + uy * n >> 9);
        point.y = (point.y >> 10) + (uy * u - ux * n >> 9);
    }

    // The body's down direction, 3 joint units long: Game2d's marker above the head points with it.
    public void getOffset(Point offset) {
        int len = Math.max(this.body.distance(0, 1) >> 5, 1);
        int[] p = this.body.points;
        // A level body facing right gives (0, 3).
        offset.set((p[6] - p[1] >> 5) * -3 / len, (p[5] - p[0] >> 5) * 3 / len);
    }

    public void getPoint(Point point) {
        this.body.getPoint(2, point);
    }

    public int getTargetX() {
        return this.targetX;
    }

    public void setAnimation(int animation) {
        this.animation = animation;
    }
}
