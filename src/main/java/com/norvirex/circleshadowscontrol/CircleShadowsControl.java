/*
 * Forge entry point for a client-only mod; its one handler, run at pre-initialisation, passes the
 * suggested configuration file to ShadowSettings.load.
 */
package com.norvirex.circleshadowscontrol;

import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.event.FMLPreInitializationEvent;

/**
 * Entry point of Circle Shadows Control: loads the shadow settings during pre-initialisation.
 */
@Mod(
        modid = "circleshadowscontrol",
        name = "Circle Shadows Control",
        version = "3.0.0",
        clientSideOnly = true,
        acceptedMinecraftVersions = "[1.8.9]",
        acceptableRemoteVersions = "*",
        guiFactory = "com.norvirex.circleshadowscontrol.ConfigFactory"
)
public final class CircleShadowsControl {
    @Mod.EventHandler
    public void preInit(FMLPreInitializationEvent event) {
        // Only the parent folder of the suggested file is used, since the settings go into their
        // own file beside it.
        ShadowSettings.load(event.getSuggestedConfigurationFile());
    }
}
