package app.compat;

/**
 * Export requests waiting for the privacy answer.
 */
public class PackExporter {
    /**
     * True while an export request waits for the answer.
     */
    static boolean queued;
}
