package app.compat;

/**
 * Flag of config.yml, set by Settings.load.
 */
public class RuntimeFlags
{
    /**
     * Comes from packets.raw, default false; it stays false until Settings.load runs.
     */
    public static boolean rawPackets;
}
