package net.minecraft.launchwrapper;

/**
 * Stand-in for LaunchWrapper's class transformer: LaunchClassLoader hands it the bytes of every
 * class that it loads.
 */
public interface IClassTransformer {
    byte[] transform(String name, String transformedName, byte[] bytes);
}
