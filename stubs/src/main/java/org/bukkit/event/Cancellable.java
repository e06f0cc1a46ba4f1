// Stand-in for org.bukkit.event.Cancellable: an event whose outcome listeners may cancel.
package org.bukkit.event;

public interface Cancellable {
    boolean isCancelled();

    void setCancelled(boolean cancel);
}
