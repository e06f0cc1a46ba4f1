// Stand-in for org.bukkit.event.EventPriority: the order listeners are called in.
package org.bukkit.event;

public enum EventPriority {
    LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
}
