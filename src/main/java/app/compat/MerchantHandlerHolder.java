/*
 * Lazily obtains the MerchantHandler built by ProxyFactory.createOrNull, and holds pendingTrades,
 * a thirty-minute cache that handlePacket marks for a player when the resent offer count changes.
 */
package app.compat;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.util.concurrent.TimeUnit;

public final class MerchantHandlerHolder {

    public MerchantHandler handler;

    static MerchantHandlerHolder instance;

    public static Cache pendingTrades = CacheBuilder.newBuilder().expireAfterWrite(30, TimeUnit.MINUTES).build();

    MerchantHandlerHolder() {
        handler = (MerchantHandler) ProxyFactory.createOrNull(MerchantHandler.class);
    }

    /**
     * While the handler is null, every call builds a new holder, so creation is retried until it
     * yields a handler.
     */
    public static MerchantHandler getHandler() {
        if (instance == null || instance.handler == null) {
            instance = new MerchantHandlerHolder();
        }
        return instance.handler;
    }

}
