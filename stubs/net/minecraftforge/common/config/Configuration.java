package net.minecraftforge.common.config;

/**
 * Stand-in for Forge's Configuration: the mod only declares a field of this type.
 */
public class Configuration {
}
