package net.minecraftforge.fml.relauncher;

/**
 * Stand-in for FML's coremod plugin, named by a jar's FMLCorePlugin manifest entry.
 */
public interface IFMLLoadingPlugin {
    /**
     * The class transformers to register, by class name.
     */
    String[] getASMTransformerClass();
}
