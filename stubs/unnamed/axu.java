package unnamed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the game's GuiScreen, axu in the default package. The game reads the mouse and the
 * keyboard in its public input handlers; here the caller hands them the click's position or the key.
 */
public class axu {
    public List<avs> n = new ArrayList<avs>();
    protected ave j;
    protected int l;
    protected avn q;

    /**
     * initGui
     */
    public void b() {
    }

    /**
     * actionPerformed
     */
    protected void a(avs button) {
    }

    /**
     * keyTyped
     */
    protected void a(char typedChar, int keyCode) throws IOException {
    }

    /**
     * drawScreen: the buttons' labels, centred on them.
     */
    public void a(int mouseX, int mouseY, float partialTicks) {
        for (avs button : n) {
            a(q, button.j, button.h + button.f / 2, button.i + (button.g - 8) / 2, 0xE0E0E0);
        }
    }

    /**
     * drawDefaultBackground
     */
    public void c() {
    }

    /**
     * drawCenteredString
     */
    public void a(avn fontRenderer, String text, int x, int y, int color) {
        fontRenderer.a(text, x, y, color);
    }

    /**
     * handleMouseInput, for a click at mouseX, mouseY.
     */
    public void k(int mouseX, int mouseY) {
        for (avs button : n) {
            if (mouseX >= button.h && mouseY >= button.i && mouseX < button.h + button.f && mouseY < button.i + button.g) {
                a(button);
                return;
            }
        }
    }

    /**
     * handleKeyboardInput, for a key press.
     */
    public void l(char typedChar, int keyCode) throws IOException {
        a(typedChar, keyCode);
    }
}
