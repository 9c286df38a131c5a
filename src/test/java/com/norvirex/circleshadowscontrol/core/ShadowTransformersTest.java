package com.norvirex.circleshadowscontrol.core;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.minecraft.launchwrapper.IClassTransformer;
import net.minecraft.launchwrapper.LaunchClassLoader;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.commons.Remapper;
import org.objectweb.asm.commons.RemappingClassAdapter;

class ShadowTransformersTest {
    /** Player, other entity, dropped item, XP orb, with their options in the same order. */
    private static final String[] ENTITIES = {"wn", "pk", "uz", "pp"};
    private static final String[] OPTIONS = {"playerShadows", "entityShadows", "dropShadows", "expOrbShadows"};

    private LaunchClassLoader loader;

    @BeforeEach
    void registerThePluginsTransformers() throws IOException {
        // A fresh loader for each test also gives a fresh ShadowSettings, so options changed by
        // one test do not carry into the next.
        loader = new LaunchClassLoader(new URL[]{new File("target/classes").toURI().toURL()});
        for (String transformer : new ShadowsLoadingPlugin().getASMTransformerClass()) {
            loader.registerTransformer(transformer);
        }
    }

    @SuppressWarnings("unchecked")
    private List<String> render(String entity, boolean outlines) throws Exception {
        Class<?> manager = loader.loadClass("biu");
        Object instance = manager.newInstance();
        manager.getField("renderOutlines").setBoolean(instance, outlines);
        // drawn is read from the loader's biv, because the test's own unnamed.biv is a different
        // class with its own list; it is cleared so that only this call's entries remain.
        List<String> drawn = (List<String>) loader.loadClass("biv").getField("drawn").get(null);
        drawn.clear();
        // The parameter type must be the loader's pk, named as the game has it in the default
        // package; the loader finds it as unnamed/pk.class and remaps it.
        manager.getMethod("a", loader.loadClass("pk"), double.class, double.class, double.class, float.class, float.class, boolean.class)
                .invoke(instance, loader.loadClass(entity).newInstance(), 0.0D, 0.0D, 0.0D, 0.0F, 1.0F, false);
        // The list is copied so that the next call's clear does not empty the result returned
        // here.
        return new ArrayList<>(drawn);
    }

    @Test
    void theShadowComesBeforeTheModelButForXpOrbs() throws Exception {
        for (String entity : new String[]{"wn", "pk", "uz"}) {
            assertEquals(Arrays.asList("shadow", "model", "fire"), render(entity, false), entity);
        }
        assertEquals(Arrays.asList("model", "shadow", "fire"), render("pp", false));
    }

    @Test
    void anOptionSwitchedOffHidesTheShadowOfItsTypeOnly() throws Exception {
        Class<?> settings = loader.loadClass("com.norvirex.circleshadowscontrol.ShadowSettings");
        for (int option = 0; option < OPTIONS.length; option++) {
            settings.getField(OPTIONS[option]).setBoolean(null, false);
            for (int entity = 0; entity < ENTITIES.length; entity++) {
                // ENTITIES and OPTIONS line up by index, so only the entity at the switched-off
                // option's index loses its shadow; for example, with expOrbShadows off only pp's
                // shadow is hidden.
                assertEquals(entity != option, render(ENTITIES[entity], false).contains("shadow"), OPTIONS[option] + " " + ENTITIES[entity]);
            }
            // The option is switched back on before the next pass, so each pass has exactly one
            // option off.
            settings.getField(OPTIONS[option]).setBoolean(null, true);
        }
    }

    @Test
    void noShadowWhileOutlinesAreDrawn() throws Exception {
        for (String entity : ENTITIES) {
            // With outlines on, the shadow must be absent even for the three types whose shadow
            // was moved ahead of the model.
            assertEquals(Collections.singletonList("model"), render(entity, true), entity);
        }
    }

    @Test
    void patchedClassesPassThroughAndAMissingMethodFails() throws IOException {
        IClassTransformer filter = new ShadowTransformer();
        IClassTransformer order = new ShadowOrderTransformer();
        byte[] filtered = filter.transform("biv", "biv", remapped("biv"));
        // Already transformed bytes fed back must come out unchanged, so a class that goes through
        // a transformer twice is not patched twice.
        assertArrayEquals(filtered, filter.transform("biv", "biv", filtered));
        byte[] ordered = order.transform("biv", "biv", remapped("biv"));
        assertArrayEquals(ordered, order.transform("biv", "biv", ordered));
        byte[] manager = order.transform("biu", "biu", remapped("biu"));
        assertArrayEquals(manager, order.transform("biu", "biu", manager));

        byte[] entity = remapped("pk");
        // pk's bytes under the name biv lack the method to patch, and each transformer throws
        // instead of passing the class through.
        assertThrows(IllegalStateException.class, () -> filter.transform("biv", "biv", entity));
        assertThrows(IllegalStateException.class, () -> order.transform("biv", "biv", entity));
        assertThrows(IllegalStateException.class, () -> order.transform("biu", "biu", entity));
    }

    /** The stand-in's bytes as the game has them, in the default package. */
    private static byte[] remapped(String name) throws IOException {
        ClassWriter writer = new ClassWriter(0);
        // Strips unnamed/ from every type name, as the loader does, so the bytes look like the
        // game's default-package class.
        new ClassReader("unnamed." + name).accept(new RemappingClassAdapter(writer, new Remapper() {
            @Override
            public String map(String typeName) {
                return typeName.replace("unnamed/", "");
            }
        }), ClassReader.EXPAND_FRAMES);
        return writer.toByteArray();
    }
}
