package app.compat;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lonelibs.com.alibaba.fastjson2.JSON;
import lonelibs.com.alibaba.fastjson2.JSONArray;
import lonelibs.com.alibaba.fastjson2.JSONObject;

/**
 * A model read from one JSON object: "bones" (name, type, offset [x, y, z]) and "animations" keyed by name
 * (length in seconds, loop, frame, requires_ground). In an emote model every animation is also an emote.
 */
public class EntityModel {
    public final String namespace;
    public final String id;
    /**
     * Must be set before setup or addAnimations, since readAnimations checks it while reading;
     * animations read earlier never become emotes.
     */
    public boolean isEmoteModel;
    public final List<Bone> bones = new ArrayList<>();
    public final Map<String, SkinEntry> animations = new LinkedHashMap<>();
    public final Map<String, Emote> emotes = new LinkedHashMap<>();
    /**
     * Files the model was read from; containsFile compares their folders.
     */
    final List<File> files = new ArrayList<>();
    /**
     * Loop default for animations without "loop", set by setup.
     */
    boolean looping;

    public EntityModel(String namespace, String id) {
        this.namespace = namespace;
        this.id = id;
    }

    public String getNamespacedID() {
        return this.namespace + ":" + this.id;
    }

    /**
     * Reads the model from text; looping is the default of animations that do not say.
     */
    public void setup(String name, String text, boolean looping) {
        // Set before reading, because readAnimations uses it as the loop default.
        this.looping = looping;
        JSONObject json = JSON.parseObject(text);
        this.readBones(json);
        this.readAnimations(json);
    }

    /**
     * The path is relative to an assets folder of the content packs; the first pack holding it wins.
     */
    public boolean loadModel(String path) throws IOException {
        // Folders are tried in order and the first match stops the search, so the same path in a
        // later pack is ignored.
        for (File folder : PackFileLocator.getInstance().folders) {
            File file = new File(folder, path);
            if (file.isFile()) {
                this.files.add(file);
                // Model files always load with looping false, so their animations loop only when
                // they say so.
                this.setup(file.getName(), Files.readString(file.toPath()), false);
                return true;
            }
        }
        ConsoleLog.warn("Model file not found: " + path);
        return false;
    }

    /**
     * A file belongs to this model when it sits in the folder of one of the model's files.
     */
    public boolean containsFile(File file) {
        // Absolute, normalized paths make relative or dotted paths to the same folder compare
        // equal.
        Path folder = file.toPath().toAbsolutePath().normalize().getParent();
        for (File own : this.files) {
            // Only the direct parent counts; a file in a subfolder does not match.
            if (own.toPath().toAbsolutePath().normalize().getParent().equals(folder)) {
                return true;
            }
        }
        return false;
    }

    public void removeEmote(String name) {
        this.emotes.remove(name);
    }

    /**
     * Adds the animations of a separate animations file; its bones, if any, are not used.
     */
    public void addAnimations(File file, String label, String text) {
        // Adds to the animations already read. A repeated name replaces the entry but keeps its
        // first position in the linked map. The loop default is the one from the last setup.
        this.readAnimations(JSON.parseObject(text));
    }

    public Collection<String> getAnimationsNames() {
        return this.animations.keySet();
    }

    void readBones(JSONObject json) {
        JSONArray array = json.getJSONArray("bones");
        // A missing "bones" array leaves the list as it is.
        for (int i = 0; array != null && i < array.size(); ++i) {
            JSONObject bone = array.getJSONObject(i);
            JSONArray offset = bone.getJSONArray("offset");
            String type = bone.getString("type");
            // No type means NORMAL, and an unknown type name makes valueOf throw. No offset means
            // [0, 0, 0].
            this.bones.add(new Bone(bone.getString("name"), type == null ? BoneType.NORMAL : BoneType.valueOf(type),
                    offset == null ? new double[3] : new double[]{offset.getDoubleValue(0), offset.getDoubleValue(1), offset.getDoubleValue(2)}));
        }
    }

    private void readAnimations(JSONObject json) {
        JSONObject animations = json.getJSONObject("animations");
        if (animations == null) {
            return;
        }
        for (String name : animations.keySet()) {
            JSONObject animation = animations.getJSONObject(name);
            // Seconds become ticks at 20 per second, rounded: 1.23 s gives 24.6, so 25 ticks.
            this.animations.put(name, new SkinEntry(name, (int) Math.round(animation.getDoubleValue("length") * 20), animation.getBooleanValue("loop", this.looping)));
            if (this.isEmoteModel) {
                // A missing "frame" reads as 0; requires_ground defaults to false.
                this.emotes.put(name, new Emote(name, animation.getIntValue("frame"), animation.getBooleanValue("requires_ground", false)));
            }
        }
    }

    /**
     * One part of the model, placed at an offset from the model's location.
     */
    public static class Bone {
        public final String name;
        public final BoneType type;
        /**
         * Holds x, y, z at indexes 0 to 2; MountSeat reads all three.
         */
        public final double[] offset;

        public Bone(String name, BoneType type, double[] offset) {
            this.name = name;
            this.type = type;
            this.offset = offset;
        }
    }
}
