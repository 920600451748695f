package unnamed;

// The world that the players move in.
public class World {
}
