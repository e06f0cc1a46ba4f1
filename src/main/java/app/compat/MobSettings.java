package app.compat;

/**
 * Flag of config.yml, set by Settings.load.
 */
public class MobSettings
{
    /**
     * False until Settings.load sets it from config.yml.
     */
    public static boolean mobsEnabled;
}
