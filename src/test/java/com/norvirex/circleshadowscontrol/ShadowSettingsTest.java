/*
 * Checks the mod's option handling in three stages: pre-init loading and rewriting the config
 * file, ShadowConfig.read turning a file into four booleans, and ShadowSettings.shouldRender
 * choosing an option by entity type. The booleans always come in the order players, entities,
 * dropped items, experience orbs, both in read's array and in LAYOUT's four slots. ShadowSettings
 * keeps the options in static fields, so each test sets all four, through preInit or setOptions,
 * before checking them.
 */
package com.norvirex.circleshadowscontrol;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import net.minecraftforge.fml.common.event.FMLPreInitializationEvent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import unnamed.pk;
import unnamed.pp;
import unnamed.uz;
import unnamed.wn;

class ShadowSettingsTest {
    /**
     * The exact text that preInit writes back: four sections, each with a row of = signs, a title
     * and a Visibility line, joined by CRLF and with no line break after the last value.
     */
    private static final String LAYOUT = "===============\r\nPlayers shadows\r\n\r\nVisibility: %s\r\n\r\n"
            + "================\r\nEntities shadows\r\n\r\nVisibility: %s\r\n\r\n"
            + "=====================\r\nDropped items shadows\r\n\r\nVisibility: %s\r\n\r\n"
            + "=======================\r\nExperience orbs shadows\r\n\r\nVisibility: %s";

    /**
     * FML's suggested file is the lowercase config/circleshadowscontrol.cfg, while the tests write
     * and read config/CircleShadowsControl.cfg in the same folder, so passing shows that the mod
     * uses that name beside the suggested one.
     */
    private static void preInit(File gameDir) {
        new CircleShadowsControl().preInit(new FMLPreInitializationEvent(new File(gameDir, "config/circleshadowscontrol.cfg")));
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    void preInitLoadsTheFileBesideTheSuggestedOneAndWritesItBack(@TempDir File gameDir) throws IOException {
        File file = new File(gameDir, "config/CircleShadowsControl.cfg");
        file.getParentFile().mkdirs();
        // Only two sections are given, with LF endings; the options left out must stay on, and the
        // rewrite must fill in all four sections in the CRLF layout.
        Files.write(file.toPath(), "Players shadows\nVisibility: false\nDropped items shadows\nVisibility: false\n".getBytes(StandardCharsets.UTF_8));
        preInit(gameDir);
        assertFalse(ShadowSettings.playerShadows);
        assertTrue(ShadowSettings.entityShadows);
        assertFalse(ShadowSettings.dropShadows);
        assertTrue(ShadowSettings.expOrbShadows);
        assertEquals(String.format(LAYOUT, false, true, false, true), read(file));
    }

    @Test
    void preInitCreatesAMissingFileWithEveryOptionOn(@TempDir File gameDir) throws IOException {
        // The fresh temporary directory has no config folder, so reading the file afterwards also
        // shows that preInit creates the folder.
        preInit(gameDir);
        assertTrue(ShadowSettings.playerShadows && ShadowSettings.entityShadows && ShadowSettings.dropShadows && ShadowSettings.expOrbShadows);
        assertEquals(String.format(LAYOUT, true, true, true, true), read(new File(gameDir, "config/CircleShadowsControl.cfg")));
    }

    @Test
    void readKeepsDefaultsForLinesOutsideSectionsAndForOtherValues(@TempDir File dir) throws IOException {
        File file = new File(dir, "CircleShadowsControl.cfg");
        // The Visibility line before any title is ignored, titles match after trimming and
        // ignoring case, and so do values (FALSE counts); a later true replaces an earlier false,
        // while maybe is skipped and keeps the false before it, giving true, false, true, false.
        Files.write(file.toPath(), ("Visibility: false\n"
                + "  ENTITIES SHADOWS  \nVisibility: FALSE\n"
                + "Dropped items shadows\nVisibility: false\nVisibility: true\n"
                + "Experience orbs shadows\nVisibility: false\nVisibility: maybe\n").getBytes(StandardCharsets.UTF_8));
        assertArrayEquals(new boolean[]{true, false, true, false}, ShadowConfig.read(file));
        // A file that does not exist reads as every option on.
        assertArrayEquals(new boolean[]{true, true, true, true}, ShadowConfig.read(new File(dir, "missing.cfg")));
    }

    @Test
    void shouldRenderFollowsTheOptionOfEachType() {
        setOptions(false, true, false, true);
        // wn, pk, uz and pp are checked against the player, entity, drop and orb options in turn.
        assertFalse(ShadowSettings.shouldRender(new wn()));
        assertTrue(ShadowSettings.shouldRender(new pk()));
        assertFalse(ShadowSettings.shouldRender(new uz()));
        assertTrue(ShadowSettings.shouldRender(new pp()));
        // A null entity follows the entity option: true here, false under the swapped options
        // below.
        assertTrue(ShadowSettings.shouldRender(null));
        setOptions(true, false, true, false);
        assertTrue(ShadowSettings.shouldRender(new wn()));
        assertFalse(ShadowSettings.shouldRender(new pk()));
        assertTrue(ShadowSettings.shouldRender(new uz()));
        assertFalse(ShadowSettings.shouldRender(new pp()));
        assertFalse(ShadowSettings.shouldRender(null));
    }

    private static void setOptions(boolean players, boolean entities, boolean drops, boolean orbs) {
        ShadowSettings.playerShadows = players;
        ShadowSettings.entityShadows = entities;
        ShadowSettings.dropShadows = drops;
        ShadowSettings.expOrbShadows = orbs;
    }
}
