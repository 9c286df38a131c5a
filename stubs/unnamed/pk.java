package unnamed;

/**
 * Stand-in for the game's Entity, pk in the default package.
 */
public class pk {
}
