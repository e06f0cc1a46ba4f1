// Stand-in for org.bukkit.plugin.IllegalPluginAccessException: a disabled plug-in used the server.
package org.bukkit.plugin;

public class IllegalPluginAccessException extends RuntimeException {
    public IllegalPluginAccessException(String msg) {
        super(msg);
    }
}
