// Stand-in for the server's synced-data key.
package net.minecraft.network.syncher;

public final class DataWatcherObject<T> {
    /**
     * Only an id, with no serializer, unlike the server's key.
     */
    private final int id;

    public DataWatcherObject(int id) {
        this.id = id;
    }

    public int a() {
        return id;
    }
}
