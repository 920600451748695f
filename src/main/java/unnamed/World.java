package unnamed;

// The world that the players move in: its gravity per tick (fixed point, 2048 = a pixel).
public class World {
    /**
     * 900 is 900/2048 of a pixel per tick, a little under half a pixel.
     */
    public int gravity = 900;
}
