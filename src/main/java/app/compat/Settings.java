/*
 * Copies values from config.yml into static fields of this class and of Features, Options,
 * MobSettings and RuntimeFlags. Until load runs, these fields keep the Java defaults of false and
 * null.
 */
package app.compat;

/**
 * Flags of config.yml, loaded when the plug-in enables.
 */
public class Settings
{
    public static boolean skipContentTypeCheck;
    public static boolean stripRecipeNbt;
    public static boolean debug;
    public static String selfHostUrl;

    public static void load(ConfigFile config)
    {
        debug = config.getBoolean("debug", false);
        stripRecipeNbt = config.getBoolean("recipes.strip-nbt", false);
        skipContentTypeCheck = config.getBoolean("resource-pack.hosting.external-host.skip-content-type-check", false);
        selfHostUrl = "http://" + config.getString("resource-pack.hosting.self-host.server-ip", "127.0.0.1") + ":"
                + config.getInt("resource-pack.hosting.self-host.pack-port") + "/generated.zip";
        Features.customBlocks = config.getBoolean("blocks.enabled", true);
        Options.customSounds = config.getBoolean("sounds.custom", true);
        Options.blockSounds = config.getBoolean("sounds.block", true);
        Options.stepSounds = config.getBoolean("sounds.step", true);
        MobSettings.mobsEnabled = config.getBoolean("mobs.enabled", true);
        RuntimeFlags.rawPackets = config.getBoolean("packets.raw", false);
    }
}
