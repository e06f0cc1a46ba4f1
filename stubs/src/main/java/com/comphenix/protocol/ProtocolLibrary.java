// Stand-in for ProtocolLib's ProtocolLibrary: hands out the one protocol manager.
package com.comphenix.protocol;

public class ProtocolLibrary {
    private static final ProtocolManager MANAGER = new ProtocolManager();

    public static ProtocolManager getProtocolManager() {
        return MANAGER;
    }
}
