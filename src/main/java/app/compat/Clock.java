package app.compat;

public class Clock
{
    /**
     * Milliseconds since the epoch.
     */
    public static long now()
    {
        // This is wall-clock time, so a change to the system clock shifts it, and differences
        // between two calls can be negative.
        return System.currentTimeMillis();
    }
}
