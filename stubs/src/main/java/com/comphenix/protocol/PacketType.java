// Stand-in for ProtocolLib's PacketType: packet kinds as constants, each naming the server class of its packets.
package com.comphenix.protocol;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.comphenix.protocol.events.PacketContainer;

public class PacketType {
    private static final String GAME = "net.minecraft.network.protocol.game.";
    private static final List<PacketType> ALL = new CopyOnWriteArrayList<>();

    public static class Play {
        public static class Server {
            public static final PacketType ADD_RESOURCE_PACK = new PacketType("Play.Server.ADD_RESOURCE_PACK", null);
            /** The pre-1.20.2 name of the same packet. */
            public static final PacketType RESOURCE_PACK_SEND = ADD_RESOURCE_PACK;
            public static final PacketType OPEN_WINDOW_MERCHANT = new PacketType("Play.Server.OPEN_WINDOW_MERCHANT", GAME + "PacketPlayOutOpenWindowMerchant");
            public static final PacketType RECIPE_UPDATE = new PacketType("Play.Server.RECIPE_UPDATE", GAME + "PacketPlayOutRecipeUpdate");
            public static final PacketType RECIPES = new PacketType("Play.Server.RECIPES", GAME + "PacketPlayOutRecipes");
            public static final PacketType AUTO_RECIPE = new PacketType("Play.Server.AUTO_RECIPE", GAME + "PacketPlayOutAutoRecipe");
            public static final PacketType ENTITY_TELEPORT = new PacketType("Play.Server.ENTITY_TELEPORT", GAME + "PacketPlayOutEntityTeleport");
            public static final PacketType SPAWN_ENTITY = new PacketType("Play.Server.SPAWN_ENTITY", GAME + "PacketPlayOutSpawnEntity");
            public static final PacketType ENTITY_METADATA = new PacketType("Play.Server.ENTITY_METADATA", GAME + "PacketPlayOutEntityMetadata");
            public static final PacketType ENTITY_DESTROY = new PacketType("Play.Server.ENTITY_DESTROY", GAME + "PacketPlayOutEntityDestroy");
            public static final PacketType MOUNT = new PacketType("Play.Server.MOUNT", GAME + "PacketPlayOutMount");
            /**
             * This type names no handle class here, so it always gets a generic handle.
             * ProtocolLib instead maps each type to the server's own packet class.
             */
            public static final PacketType CUSTOM_PAYLOAD = new PacketType("Play.Server.CUSTOM_PAYLOAD", null);
        }

        public static class Client {
            public static final PacketType AUTO_RECIPE = new PacketType("Play.Client.AUTO_RECIPE", GAME + "PacketPlayInAutoRecipe");
        }
    }

    public static class Configuration {
        public static class Server {
            public static final PacketType ADD_RESOURCE_PACK = new PacketType("Configuration.Server.ADD_RESOURCE_PACK", null);
        }
    }

    private final String name;
    private final String handleClassName;

    private PacketType(String name, String handleClassName) {
        this.name = name;
        this.handleClassName = handleClassName;
        ALL.add(this);
    }

    /**
     * A new handle: the named class (no-arg constructor, or allocated with its fields left at their defaults when it
     * has none), else a generic handle when no class is named or the class is not present.
     */
    public Object createHandle() {
        String className = handleClassName;
        if (className == null) {
            return new PacketContainer.GenericHandle();
        }
        Class<?> type;
        try {
            type = Class.forName(className, true, PacketType.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            return new PacketContainer.GenericHandle();
        }
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (NoSuchMethodException e) {
            return allocate(type);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create a " + className + " for " + name, e);
        }
    }

    private static Object allocate(Class<?> type) {
        try {
            Field field = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
            field.setAccessible(true);
            Object unsafe = field.get(null);
            return unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, type);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot allocate a " + type.getName(), e);
        }
    }

    /** The type whose handles are of this class (by the name set for it), or null. */
    public static PacketType fromHandleClass(Class<?> handleClass) {
        // reading one constant of each holder class creates (and so registers) all of its types
        List.of(Play.Server.ADD_RESOURCE_PACK, Play.Client.AUTO_RECIPE, Configuration.Server.ADD_RESOURCE_PACK);
        for (PacketType type : ALL) {
            if (handleClass.getName().equals(type.handleClassName)) {
                return type;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return name;
    }
}
