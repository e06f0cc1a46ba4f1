/*
 * Contract for per-version merchant packet handlers, sharing one per-player cache whose entries
 * expire thirty minutes after writing; implementations must override handlePacket, because the
 * default throws.
 */
package app.compat;

import com.comphenix.protocol.events.PacketEvent;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.util.concurrent.TimeUnit;

import org.bukkit.entity.Player;

public interface MerchantHandler {
    Cache cache = CacheBuilder.newBuilder().expireAfterWrite(30, TimeUnit.MINUTES).build();

    default void clearPlayer(Player player) {
        cache.invalidate(player);
    }

    default void handlePacket(PacketEvent packetEvent) {
        throw new RuntimeException("Not implemented!");
    }
}
