// Stand-in for the server's NBT compound: named values (String, Integer, Double, NBTTagCompound or List of these).
package net.minecraft.nbt;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NBTTagCompound extends NBTBase {
    public final Map<String, Object> map = new LinkedHashMap<>();

    /** Has key. */
    public boolean e(String key) {
        return map.containsKey(key);
    }

    /** Child compound, null when absent or of another type. */
    public NBTTagCompound p(String key) {
        return map.get(key) instanceof NBTTagCompound c ? c : null;
    }

    /** String value, "" when absent. */
    public String l(String key) {
        return map.get(key) instanceof String s ? s : "";
    }

    /** Remove. */
    public void r(String key) {
        map.remove(key);
    }

    public NBTTagCompound copy() {
        NBTTagCompound copy = new NBTTagCompound();
        map.forEach((k, v) -> copy.map.put(k, copyValue(v)));
        return copy;
    }

    private static Object copyValue(Object v) {
        if (v instanceof NBTTagCompound c)
            return c.copy();
        if (v instanceof List<?> list) {
            List<Object> copy = new ArrayList<>();
            list.forEach(o -> copy.add(copyValue(o)));
            return copy;
        }
        return v;
    }

    /**
     * Not the NBT binary format: this stub puts an int entry count first instead of ending with an
     * end tag, and writes names with an int length and plain UTF-8 rather than a short length and
     * modified UTF-8.
     */
    public void write(ByteBuf out) {
        out.writeInt(map.size());
        map.forEach((k, v) -> {
            writeString(out, k);
            writeValue(out, v);
        });
    }

    public static NBTTagCompound read(ByteBuf in) {
        NBTTagCompound tag = new NBTTagCompound();
        for (int i = in.readInt(); i > 0; i--)
            tag.map.put(readString(in), readValue(in));
        return tag;
    }

    private static void writeValue(ByteBuf out, Object v) {
        if (v instanceof NBTTagCompound c) {
            out.writeByte(10);
            c.write(out);
        } else if (v instanceof List<?> list) {
            // Every list element gets its own type byte here, where real NBT gives one element
            // type for the whole list.
            out.writeByte(9);
            out.writeInt(list.size());
            list.forEach(o -> writeValue(out, o));
        } else if (v instanceof Integer n) {
            out.writeByte(3);
            out.writeInt(n);
        } else if (v instanceof Double d) {
            out.writeByte(6);
            out.writeDouble(d);
        } else if (v instanceof String s) {
            out.writeByte(8);
            writeString(out, s);
        } else {
            throw new IllegalArgumentException("Unsupported NBT value " + v);
        }
    }

    private static Object readValue(ByteBuf in) {
        byte type = in.readByte();
        switch (type) {
            case 10: return read(in);
            case 3: return in.readInt();
            case 6: return in.readDouble();
            case 8: return readString(in);
            case 9:
                List<Object> list = new ArrayList<>();
                for (int i = in.readInt(); i > 0; i--)
                    list.add(readValue(in));
                return list;
            default: throw new IllegalStateException("Bad NBT type " + type);
        }
    }

    private static void writeString(ByteBuf out, String s) {
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        out.writeInt(bytes.length);
        out.writeBytes(bytes);
    }

    private static String readString(ByteBuf in) {
        return in.readCharSequence(in.readInt(), StandardCharsets.UTF_8).toString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NBTTagCompound c && map.equals(c.map);
    }

    @Override
    public int hashCode() {
        return map.hashCode();
    }

    @Override
    public String toString() {
        return map.toString();
    }
}
