package net.minecraft.launchwrapper;

import java.io.File;
import java.io.FilenameFilter;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarFile;

import net.minecraftforge.fml.relauncher.IFMLLoadingPlugin;

/**
 * Stand-in for LaunchWrapper's Launch, doing FML's part of it: a LaunchClassLoader over the jars in
 * <gameDir>/mods and the class path (the stand-ins), the transformers of each jar's coremod (manifest
 * entry FMLCorePlugin) registered, then the game's main class run through that loader.
 * Arguments: the game folder, then the ids of the config screen's buttons to click.
 */
public class Launch {
    public static void main(String[] args) throws Exception {
        File[] jars = jars(new File(args[0]));
        List<URL> sources = new ArrayList<URL>();
        for (File jar : jars) {
            sources.add(jar.toURI().toURL());
        }
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            sources.add(new File(entry).toURI().toURL());
        }
        LaunchClassLoader loader = new LaunchClassLoader(sources.toArray(new URL[sources.size()]));
        for (File jar : jars) {
            JarFile file = new JarFile(jar);
            String plugin = file.getManifest().getMainAttributes().getValue("FMLCorePlugin");
            file.close();
            if (plugin != null) {
                for (String transformer : ((IFMLLoadingPlugin) loader.loadClass(plugin).newInstance()).getASMTransformerClass()) {
                    loader.registerTransformer(transformer);
                }
            }
        }
        loader.loadClass("net.minecraft.client.main.Main").getMethod("main", String[].class).invoke(null, (Object) args);
    }

    /**
     * The jars in <gameDir>/mods.
     */
    public static File[] jars(File gameDir) {
        File[] jars = new File(gameDir, "mods").listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(".jar");
            }
        });
        return jars == null ? new File[0] : jars;
    }
}
