// Stand-in for org.bukkit.entity.Player: a connected player.
package org.bukkit.entity;

import org.bukkit.command.CommandSender;
import org.bukkit.inventory.ItemStack;

public interface Player extends HumanEntity, CommandSender {
    boolean isOnline();

    void kickPlayer(String message);

    void openBook(ItemStack book);

    void setResourcePack(String url);

    void setResourcePack(String url, byte[] hash);

    void setResourcePack(String url, byte[] hash, String prompt, boolean force);
}
