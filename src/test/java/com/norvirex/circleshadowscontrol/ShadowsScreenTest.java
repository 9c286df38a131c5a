package com.norvirex.circleshadowscontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.io.File;

import net.minecraftforge.fml.client.IModGuiFactory;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.event.FMLPreInitializationEvent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import unnamed.ave;
import unnamed.avs;
import unnamed.axu;
import unnamed.bnq;

class ShadowsScreenTest {
    @Test
    void eachToggleFlipsItsOptionAndSavesItAndDoneOrEscapeShowsTheParent(@TempDir File gameDir) throws Exception {
        new CircleShadowsControl().preInit(new FMLPreInitializationEvent(new File(gameDir, "config/circleshadowscontrol.cfg")));
        // Main loads each mod's lang file after pre-init; the test does the same because it does
        // not run through Main.
        bnq.load("circleshadowscontrol");
        IModGuiFactory factory = (IModGuiFactory) Class.forName(CircleShadowsControl.class.getAnnotation(Mod.class).guiFactory()).newInstance();
        ave game = new ave();
        factory.initialize(game);
        axu parent = new axu();
        axu screen = factory.mainConfigGuiClass().getConstructor(axu.class).newInstance(parent);
        game.a(screen);

        String[] labels = {"Players", "Entities", "Dropped items", "Experience orbs"};
        // The buttons sit in list order players, entities, drops, orbs, but their ids are 4, 0, 1,
        // 2.
        int[] ids = {4, 0, 1, 2};
        for (int option = 0; option < ids.length; option++) {
            avs button = screen.n.get(option);
            assertEquals(ids[option], button.k);
            assertEquals(labels[option] + " shadows: ON", button.j);
            // One pixel in from the top-left corner passes axu.k's bounds check, so the click
            // lands on this button.
            screen.k(button.h + 1, button.i + 1);
            assertEquals(labels[option] + " shadows: OFF", button.j);
            // The file is read back after every click, so each toggle must save at once, not only
            // when the screen is left.
            assertFalse(ShadowConfig.read(new File(gameDir, "config/CircleShadowsControl.cfg"))[option]);
        }
        assertFalse(ShadowSettings.playerShadows || ShadowSettings.entityShadows || ShadowSettings.dropShadows || ShadowSettings.expOrbShadows);

        avs done = screen.n.get(4);
        assertEquals("Done", done.j);
        screen.k(done.h + 1, done.i + 1);
        assertSame(parent, game.m);
        // The screen is shown again so that Escape, key code 1, is pressed on it and not on the
        // parent.
        game.a(screen);
        screen.l((char) 0, 1);
        assertSame(parent, game.m);
    }
}
