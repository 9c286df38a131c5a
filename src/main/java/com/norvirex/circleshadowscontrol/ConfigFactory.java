package com.norvirex.circleshadowscontrol;

import net.minecraftforge.fml.client.IModGuiFactory;

import unnamed.ave;
import unnamed.axu;

/**
 * Named by @Mod(guiFactory): the mod list opens ShadowsScreen through it.
 */
public final class ConfigFactory implements IModGuiFactory {
    @Override
    public void initialize(ave minecraftInstance) {
    }

    @Override
    public Class<? extends axu> mainConfigGuiClass() {
        return ShadowsScreen.class;
    }
}
