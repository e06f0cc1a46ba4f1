package app.compat;

public class Position {
    public double x;
    public double y;
    public double z;

    public Position(double x, double y, double z) {
        set(x, y, z);
    }

    /**
     * Mutable; one instance can be moved with set instead of being replaced.
     */
    public void set(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
