package net.minecraft.client.main;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import net.minecraft.launchwrapper.Launch;
import net.minecraftforge.fml.client.IModGuiFactory;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.event.FMLPreInitializationEvent;

import unnamed.ave;
import unnamed.avs;
import unnamed.axu;
import unnamed.biu;
import unnamed.biv;
import unnamed.bnq;
import unnamed.pk;
import unnamed.pp;
import unnamed.uz;
import unnamed.wn;

/**
 * Stand-in for the game's main class, run by Launch through its LaunchClassLoader. Does FML's part
 * (constructs the @Mod classes of the jars in <gameDir>/mods, calls their pre-init handlers and loads
 * their lang files) and the game's part that the mod meets: renders four entities, opens each mod's
 * config screen as Forge's mod list does, clicks the buttons given by id, presses Escape and renders
 * the entities again, printing what is drawn.
 */
public class Main {
    public static void main(String[] args) throws Exception {
        // The real game reads named options such as --gameDir; this stub takes the game folder as
        // the first plain argument and the button ids after it.
        File gameDir = new File(args[0]);
        List<Mod> mods = new ArrayList<Mod>();
        for (File jar : Launch.jars(gameDir)) {
            JarFile file = new JarFile(jar);
            for (Enumeration<JarEntry> entries = file.entries(); entries.hasMoreElements(); ) {
                String entry = entries.nextElement().getName();
                if (!entry.endsWith(".class")) {
                    continue;
                }
                Class<?> type = Class.forName(entry.substring(0, entry.length() - 6).replace('/', '.'), false, Main.class.getClassLoader());
                Mod mod = type.getAnnotation(Mod.class);
                if (mod == null) {
                    continue;
                }
                Object instance = type.newInstance();
                for (Method handler : type.getMethods()) {
                    // Only pre-init handlers are called; FML also sends init and post-init events
                    // to @Mod.EventHandler methods, which this stub never does.
                    if (handler.isAnnotationPresent(Mod.EventHandler.class) && handler.getParameterTypes()[0] == FMLPreInitializationEvent.class) {
                        handler.invoke(instance, new FMLPreInitializationEvent(new File(gameDir, "config/" + mod.modid() + ".cfg")));
                    }
                }
                bnq.load(mod.modid());
                mods.add(mod);
                System.out.println("Loaded " + mod.name() + " " + mod.version());
            }
            file.close();
        }
        render();

        ave game = new ave();
        for (Mod mod : mods) {
            if (mod.guiFactory().length() == 0) {
                continue;
            }
            IModGuiFactory factory = (IModGuiFactory) Class.forName(mod.guiFactory(), true, Main.class.getClassLoader()).newInstance();
            factory.initialize(game);
            axu parent = new axu();
            game.a(factory.mainConfigGuiClass().getConstructor(axu.class).newInstance(parent));
            System.out.println("Config screen of " + mod.name() + " draws:");
            game.m.a(0, 0, 0.0F);
            for (int index = 1; index < args.length; index++) {
                for (avs button : game.m.n) {
                    if (button.k == Integer.parseInt(args[index])) {
                        System.out.println("Click on button " + button.k);
                        game.m.k(button.h + button.f / 2, button.i + button.g / 2);
                        break;
                    }
                }
            }
            System.out.println("Then draws:");
            game.m.a(0, 0, 0.0F);
            game.m.l((char) 0, 1);
            System.out.println("After Escape the game shows " + (game.m == parent ? "the parent screen" : String.valueOf(game.m)));
        }
        render();
    }

    private static void render() {
        biu manager = new biu();
        pk[] entities = {new wn(), new pk(), new uz(), new pp()};
        String[] names = {"player", "other entity", "dropped item", "XP orb"};
        System.out.println("Rendering:");
        for (int index = 0; index < entities.length; index++) {
            biv.drawn.clear();
            manager.a(entities[index], 0.0D, 0.0D, 0.0D, 0.0F, 1.0F, false);
            System.out.println("  " + names[index] + ": " + biv.drawn);
        }
    }
}
