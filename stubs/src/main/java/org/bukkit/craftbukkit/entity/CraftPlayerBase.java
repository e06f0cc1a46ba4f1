// Stand-in for CraftBukkit's CraftPlayer: a player joined through the console; records what reaches the client.
package org.bukkit.craftbukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.events.PacketContainer;
import org.bukkit.Material;
import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.craftbukkit.inventory.CraftInventoryBase;
import org.bukkit.craftbukkit.inventory.CraftInventoryMerchantBase;
import org.bukkit.craftbukkit.inventory.CraftMerchantBase;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Merchant;

public class CraftPlayerBase extends CraftLivingEntityBase implements Player {
    protected final CraftServer server;
    private final String name;
    private final List<String> receivedMessages = Collections.synchronizedList(new ArrayList<>());
    private final Set<String> permissions = Collections.synchronizedSet(new HashSet<>());
    private final InventoryView defaultView = new InventoryView(this, new CraftInventoryBase(5));
    protected InventoryView openView = defaultView;
    private volatile boolean online = true;
    private volatile String kickMessage;
    private volatile ItemStack openedBook;
    private boolean op;

    // One resource pack request as the client got it; hash in lower-case hex (null if none was given).
    public record PackRequest(UUID id, String url, String hash, String prompt, boolean force) {
    }

    public CraftPlayerBase(CraftServer server, String name) {
        super(EntityType.PLAYER, server.getWorlds().get(0).getSpawnLocation(),
                UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
        this.server = server;
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public CraftServer getServer() {
        return server;
    }

    @Override
    public void sendMessage(String message) {
        receivedMessages.add(message);
        server.log("[to " + name + "] " + message);
    }

    public List<String> getReceivedMessages() {
        synchronized (receivedMessages) {
            return new ArrayList<>(receivedMessages);
        }
    }

    @Override
    public boolean isOp() {
        return op;
    }

    @Override
    public void setOp(boolean op) {
        this.op = op;
    }

    public void addPermission(String permission) {
        permissions.add(permission);
    }

    @Override
    public boolean hasPermission(String permission) {
        // An op passes every check here and a non-op only the permissions added; in Bukkit each
        // permission's default decides, so ops lack those defaulting to false and every player has
        // those defaulting to true.
        return op || permissions.contains(permission);
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    // Called by the server when the player has left.
    public void markOffline() {
        online = false;
    }

    @Override
    public boolean isValid() {
        return online && super.isValid();
    }

    @Override
    public void kickPlayer(String message) {
        if (!online) {
            return;
        }
        kickMessage = message;
        server.log(name + " lost connection: " + message);
        server.quit(this);
    }

    public String getKickMessage() {
        return kickMessage;
    }

    @Override
    public void openBook(ItemStack book) {
        if (book.getType() != Material.WRITTEN_BOOK) {
            throw new IllegalArgumentException("Book must be Material.WRITTEN_BOOK");
        }
        openedBook = book;
    }

    public ItemStack getOpenedBook() {
        return openedBook;
    }

    @Override
    public void setResourcePack(String url) {
        setResourcePack(url, null);
    }

    @Override
    public void setResourcePack(String url, byte[] hash) {
        setResourcePack(url, hash, null, false);
    }

    // Sent as the pack packet through ProtocolLib, so packet listeners may see and cancel it as on a real server.
    @Override
    public void setResourcePack(String url, byte[] hash, String prompt, boolean force) {
        if (hash != null && hash.length != 20) {
            throw new IllegalArgumentException("Resource pack hash should be 20 bytes long but was " + hash.length);
        }
        PacketContainer packet = ProtocolLibrary.getProtocolManager().createPacket(PacketType.Play.Server.ADD_RESOURCE_PACK);
        packet.getStrings().write(0, url).write(1, hash == null ? "" : HexFormat.of().formatHex(hash)).write(2, prompt);
        packet.getBooleans().write(0, force);
        packet.getSpecificModifier(UUID.class).write(0, UUID.nameUUIDFromBytes(url.getBytes(StandardCharsets.UTF_8)));
        ProtocolLibrary.getProtocolManager().sendServerPacket(this, packet);
    }

    // The pack packets that reached this player, by whatever way they were sent.
    public List<PackRequest> getResourcePackRequests() {
        List<PackRequest> requests = new ArrayList<>();
        for (PacketContainer packet : ProtocolLibrary.getProtocolManager().getSentPackets(this)) {
            if (packet.getType() == PacketType.Play.Server.ADD_RESOURCE_PACK) {
                requests.add(packRequest(packet));
            }
        }
        return requests;
    }

    private static PackRequest packRequest(PacketContainer packet) {
        String hash = packet.getStrings().read(1);
        return new PackRequest(packet.getSpecificModifier(UUID.class).read(0), packet.getStrings().read(0),
                hash == null || hash.isEmpty() ? null : hash, packet.getStrings().read(2), packet.getBooleans().read(0));
    }

    // A packet reached this client: a pack request is printed like a chat message.
    public void receivePacket(PacketContainer packet) {
        if (packet.getType() == PacketType.Play.Server.ADD_RESOURCE_PACK) {
            PackRequest request = packRequest(packet);
            server.log("[to " + name + "] Resource pack request: " + request.url() + " hash=" + request.hash());
        }
    }

    @Override
    public InventoryView getOpenInventory() {
        return openView;
    }

    @Override
    public InventoryView openMerchant(Merchant merchant, boolean force) {
        if (!force && merchant.isTrading()) {
            return null;
        }
        if (merchant instanceof CraftMerchantBase m) {
            m.setTrader(this);
        }
        Inventory top = server.createVersioned("inventory.CraftInventoryMerchant", CraftInventoryMerchantBase.class, merchant);
        openView = new InventoryView(this, top);
        return openView;
    }

    // The server handles a packet that the client sent and the receiving listeners let through; a version's
    // CraftPlayer answers the ones it knows.
    public void handleClientPacket(Object packet) {
    }

}
