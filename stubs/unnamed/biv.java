package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the game's Render, biv in the default package, in its shape: doRender draws the
 * model; doRenderShadowAndFire draws the shadow through the private renderShadow, inside a
 * condition, then the fire; renderShadow draws only a visible shadow. It records what it draws instead of drawing it.
 */
public class biv {
    /**
     * What was drawn, in order; the caller clears it.
     */
    public static final List<String> drawn = new ArrayList<String>();
    protected float shadowSize = 0.5F;
    protected float shadowOpaque = 1.0F;

    public void a(pk entity, double x, double y, double z, float entityYaw, float partialTicks) {
        drawn.add("model");
    }

    public void b(pk entity, double x, double y, double z, float entityYaw, float partialTicks) {
        if (shadowSize > 0.0F) {
            c(entity, x, y, z, shadowOpaque, partialTicks);
        }
        drawn.add("fire");
    }

    private void c(pk entity, double x, double y, double z, float shadowAlpha, float partialTicks) {
        if (shadowAlpha > 0.0F) {
            drawn.add("shadow");
        }
    }
}
