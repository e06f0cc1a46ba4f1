// Stand-in for CraftBukkit's CraftPlayer parts shared by the versions with server internals (entity, merchant packet).
package org.bukkit.craftbukkit.entity;

import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.events.PacketContainer;

import net.minecraft.network.protocol.game.PacketPlayOutOpenWindowMerchant;
import net.minecraft.server.level.EntityPlayer;

import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.craftbukkit.inventory.CraftMerchantNms;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.Merchant;

public class CraftPlayerNms extends CraftPlayerBase {
    private final EntityPlayer handle = new EntityPlayer();
    private int containerCounter;

    public CraftPlayerNms(CraftServer server, String name) {
        super(server, name);
    }

    public EntityPlayer getHandle() {
        return handle;
    }

    /** Opens the window, then sends its offers (the merchant's own list) through the packet listeners. */
    @Override
    public InventoryView openMerchant(Merchant merchant, boolean force) {
        InventoryView view = super.openMerchant(merchant, force);
        if (view != null && merchant instanceof CraftMerchantNms m) {
            containerCounter = containerCounter % 100 + 1;
            PacketPlayOutOpenWindowMerchant packet = new PacketPlayOutOpenWindowMerchant(containerCounter,
                    m.getMerchant().offers, 0, 0, false, false);
            ProtocolLibrary.getProtocolManager().sendServerPacket(this, PacketContainer.fromPacket(packet), true);
        }
        return view;
    }
}
