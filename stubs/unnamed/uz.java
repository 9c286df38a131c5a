package unnamed;

/**
 * Stand-in for the game's EntityItem (a dropped item), uz in the default package.
 */
public class uz extends pk {
}
