package net.minecraftforge.fml.client;

import unnamed.ave;
import unnamed.axu;

/**
 * Stand-in for Forge's mod config GUI factory, named by @Mod(guiFactory). The mod list builds
 * mainConfigGuiClass() with its own screen as the parent and shows it.
 */
public interface IModGuiFactory {
    void initialize(ave minecraftInstance);

    Class<? extends axu> mainConfigGuiClass();
}
