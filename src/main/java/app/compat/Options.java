package app.compat;

/**
 * Sound flags of config.yml, set by Settings.load.
 */
public class Options
{
    /**
     * All three are false until Settings.load sets them.
     */
    public static boolean customSounds;
    public static boolean stepSounds;
    public static boolean blockSounds;
}
