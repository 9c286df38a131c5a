package unnamed;

/**
 * Stand-in for the game's EntityPlayer, wn in the default package.
 */
public class wn extends pk {
}
