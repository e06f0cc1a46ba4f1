package app.compat;

/**
 * Flag of config.yml, set by Settings.load.
 */
public class Features
{
    /**
     * Static and false until Settings.load sets it.
     */
    public static boolean customBlocks;
}
