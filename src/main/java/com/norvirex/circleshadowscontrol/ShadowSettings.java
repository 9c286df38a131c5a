/*
 * Keeps the four shadow flags as public static fields that the generated render code reads and the
 * options screen flips. load has to run before save does anything: it sets the file path, fills
 * the flags from ShadowConfig.read in players, entities, drops, orbs order, and writes them
 * straight back, which rewrites the file in the standard layout.
 */
package com.norvirex.circleshadowscontrol;

import java.io.File;

import net.minecraftforge.common.config.Configuration;

import unnamed.pk;
import unnamed.pm;
import unnamed.uz;
import unnamed.wn;

/**
 * Holds the shadow options and saves them in {@code CircleShadowsControl.cfg}.
 */
public final class ShadowSettings {
    public static boolean dropShadows = true;
    public static boolean entityShadows = true;
    private static Configuration config;
    public static boolean expOrbShadows = true;
    public static boolean playerShadows = true;
    private static File cfgFile;

    static void load(File suggested) {
        cfgFile = new File(suggested.getParentFile(), "CircleShadowsControl.cfg");
        boolean[] data = ShadowConfig.read(cfgFile);
        playerShadows = data[0];
        entityShadows = data[1];
        dropShadows = data[2];
        expOrbShadows = data[3];
        save();
    }

    static void save() {
        if (cfgFile != null) {
            ShadowConfig.write(cfgFile, new boolean[]{playerShadows, entityShadows, dropShadows, expOrbShadows});
        }
    }

    /**
     * The checks run in order: wn instances use playerShadows; entities whose pm.b value is
     * "XPOrb" use expOrbShadows; all others use dropShadows if they are uz, otherwise
     * entityShadows.
     */
    public static boolean shouldRender(Object entity) {
        if (entity instanceof wn) return playerShadows;
        if (entity != null && "XPOrb".equals(pm.b((pk) entity))) return expOrbShadows;
        return allowed(entity instanceof uz, entityShadows, dropShadows);
    }

    static boolean allowed(boolean item, boolean entities, boolean drops) {
        return item ? drops : entities;
    }

    /**
     * This is the same "XPOrb" test as in shouldRender, and the generated bytecode calls it to
     * split orbs from all other entities.
     */
    public static boolean isOrb(Object entity) {
        return entity != null && "XPOrb".equals(pm.b((pk) entity));
    }
}
