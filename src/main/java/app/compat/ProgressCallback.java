package app.compat;

@FunctionalInterface
public interface ProgressCallback {
    /**
     * Called with the current progress of a long task.
     */
    void run(double progress);
}
