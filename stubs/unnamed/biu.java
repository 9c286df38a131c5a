package unnamed;

/**
 * Stand-in for the game's RenderManager, biu in the default package, in its shape: doRenderEntity
 * draws the model, then the shadow and fire unless entity outlines are being drawn.
 */
public class biu {
    public boolean renderOutlines;
    private final biv render = new biv();

    public biv a(pk entity) {
        return render;
    }

    public boolean a(pk entity, double x, double y, double z, float entityYaw, float partialTicks, boolean hideDebugBox) {
        biv render = a(entity);
        if (render == null) {
            return false;
        }
        render.a(entity, x, y, z, entityYaw, partialTicks);
        if (!renderOutlines) {
            render.b(entity, x, y, z, entityYaw, partialTicks);
        }
        return true;
    }
}
