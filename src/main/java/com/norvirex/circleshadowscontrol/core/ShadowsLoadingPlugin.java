package com.norvirex.circleshadowscontrol.core;

import net.minecraftforge.fml.relauncher.IFMLLoadingPlugin;

/**
 * The coremod that the jar's FMLCorePlugin manifest entry names: registers the per-type shadow filter
 * and the shadow order transformer.
 */
public final class ShadowsLoadingPlugin implements IFMLLoadingPlugin {
    @Override
    public String[] getASMTransformerClass() {
        return new String[]{ShadowTransformer.class.getName(), ShadowOrderTransformer.class.getName()};
    }
}
