package unnamed;

/**
 * Stand-in for the game's FontRenderer, avn in the default package: prints the text that it draws.
 */
public class avn {
    /**
     * drawStringWithShadow
     */
    public int a(String text, int x, int y, int color) {
        System.out.println("  \"" + text + "\" at " + x + ", " + y);
        return x;
    }
}
