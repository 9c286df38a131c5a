package unnamed;

/**
 * Stand-in for the game's EntityXPOrb, pp in the default package.
 */
public class pp extends pk {
}
