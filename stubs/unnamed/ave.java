package unnamed;

/**
 * Stand-in for the game's Minecraft, ave in the default package: holds the screen shown.
 */
public class ave {
    public int d = 854;
    public avn k = new avn();
    public axu m;

    /**
     * displayGuiScreen: sets the screen up (game, width at GUI scale 2, font renderer) and calls its
     * initGui.
     */
    public void a(axu guiScreenIn) {
        m = guiScreenIn;
        if (guiScreenIn != null) {
            guiScreenIn.j = this;
            guiScreenIn.l = d / 2;
            guiScreenIn.q = k;
            guiScreenIn.b();
        }
    }
}
