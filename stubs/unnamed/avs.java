package unnamed;

/**
 * Stand-in for the game's GuiButton, avs in the default package.
 */
public class avs {
    public int f;
    public int g;
    public int h;
    public int i;
    public String j;
    public int k;

    public avs(int buttonId, int x, int y, int widthIn, int heightIn, String buttonText) {
        k = buttonId;
        h = x;
        i = y;
        f = widthIn;
        g = heightIn;
        j = buttonText;
    }
}
