package app.compat;

/**
 * Flag of config.yml, set by Settings.load.
 */
public class R
{
    public static boolean mobsEnabled;
}
