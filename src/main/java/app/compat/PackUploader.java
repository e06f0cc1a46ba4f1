package app.compat;

import org.bukkit.entity.Player;

public abstract class PackUploader {
    String label;
    /**
     * Reported by isBusy; PrivacyGatedHost.buildPack returns early while this is true.
     */
    boolean busy;

    public PackUploader(String label) {
        this.label = label;
    }

    public boolean isBusy() {
        return busy;
    }

    /**
     * Uploads the pack to a hosting service
     * @return The uploaded file URL as string if success, null if failed
     */
    public abstract String upload(PackDebugger packDebugger, Player player);
}
