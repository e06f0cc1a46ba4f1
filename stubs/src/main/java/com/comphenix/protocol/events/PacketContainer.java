// Stand-in for ProtocolLib's PacketContainer: a packet type and its handle, whose fields modifiers read and write.
package com.comphenix.protocol.events;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.reflect.StructureModifier;

public class PacketContainer {
    private static final Map<Class<?>, List<Field>> FIELDS = new ConcurrentHashMap<>();

    private final PacketType type;
    private final Object handle;

    public PacketContainer(PacketType type) {
        this(type, type.createHandle());
    }

    public PacketContainer(PacketType type, Object handle) {
        this.type = type;
        this.handle = handle;
    }

    /** Wraps a server packet; its type is the one whose handle class it is, or null. */
    public static PacketContainer fromPacket(Object packet) {
        return new PacketContainer(PacketType.fromHandleClass(packet.getClass()), packet);
    }

    public PacketType getType() {
        return type;
    }

    public Object getHandle() {
        return handle;
    }

    /** Every field of the handle. */
    public StructureModifier<Object> getModifier() {
        return new StructureModifier<>(handle, fields(handle.getClass()));
    }

    /** The handle's fields whose declared type is the given class or one of its subtypes (boxed and primitive alike). */
    public <T> StructureModifier<T> getSpecificModifier(Class<T> fieldType) {
        Class<?> wanted = box(fieldType);
        List<Field> matching = new ArrayList<>();
        for (Field field : fields(handle.getClass())) {
            if (wanted.isAssignableFrom(box(field.getType()))) {
                matching.add(field);
            }
        }
        return new StructureModifier<>(handle, matching);
    }

    public StructureModifier<String> getStrings() {
        return getSpecificModifier(String.class);
    }

    public StructureModifier<Boolean> getBooleans() {
        return getSpecificModifier(Boolean.class);
    }

    public StructureModifier<Integer> getIntegers() {
        return getSpecificModifier(Integer.class);
    }

    public StructureModifier<Double> getDoubles() {
        return getSpecificModifier(Double.class);
    }

    /** Non-static fields in declared order, superclass fields first, made accessible. */
    private static List<Field> fields(Class<?> type) {
        return FIELDS.computeIfAbsent(type, t -> {
            List<Field> list = new ArrayList<>();
            for (Class<?> c = t; c != null; c = c.getSuperclass()) {
                List<Field> own = new ArrayList<>();
                for (Field field : c.getDeclaredFields()) {
                    if (!Modifier.isStatic(field.getModifiers())) {
                        field.setAccessible(true);
                        own.add(field);
                    }
                }
                list.addAll(0, own);
            }
            return List.copyOf(list);
        });
    }

    private static Class<?> box(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == int.class) return Integer.class;
        if (type == double.class) return Double.class;
        if (type == boolean.class) return Boolean.class;
        if (type == long.class) return Long.class;
        if (type == float.class) return Float.class;
        if (type == byte.class) return Byte.class;
        if (type == short.class) return Short.class;
        if (type == char.class) return Character.class;
        return Void.class;
    }

    /**
     * Handle of a packet type with no server class: fields of common kinds, in the order entity id, x, y, z (as the
     * teleport packet), then strings (e.g. url, hash, prompt of a pack request), flags, an id and some free slots.
     */
    public static class GenericHandle {
        public int entityId;
        public double x;
        public double y;
        public double z;
        public int data;
        public String text1;
        public String text2;
        public String text3;
        public boolean flag1;
        public boolean flag2;
        public UUID uuid;
        public int[] ints;
        public byte[] bytes;
        public Object value1;
        public Object value2;
        public Object value3;
    }
}
