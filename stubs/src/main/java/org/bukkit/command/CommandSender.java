// Stand-in for org.bukkit.command.CommandSender: who runs a command and receives its messages.
package org.bukkit.command;

import org.bukkit.Server;

public interface CommandSender {
    void sendMessage(String message);

    String getName();

    Server getServer();

    boolean isOp();

    void setOp(boolean op);

    boolean hasPermission(String permission);
}
