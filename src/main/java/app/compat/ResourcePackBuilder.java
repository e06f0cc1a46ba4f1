/*
 * Collects resource pack entries from three sources, namely classpath resources mapped to pack
 * paths, in-memory streams and files on disk, then writes them into one deflated zip at the output
 * path. Callers schedule entries with the add methods and then call compress, which writes
 * mappings first, then streams, then files, reporting progress as a fraction. Adding a disk file
 * drops any bundled mapping aimed at the same path, excluded extensions and suffixes are filtered
 * on add, and asset paths are checked against an allowed character set. Optional protection hooks
 * run on each entry and on the finished archive.
 */
package app.compat;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipOutputStream;

import lonelibs.com.alibaba.fastjson2.JSONObject;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.bukkit.ChatColor;

public class ResourcePackBuilder {

    protected final String outputPath;
    final boolean protectEntries;
    final boolean protectArchive;
    /**
     * Extensions without the dot that addFile rejects; the constructor adds its defaults into this
     * same set.
     */
    public Set excludedExtensions;
    /**
     * Normalized path suffixes rejected by addFile; stays null until excludeSuffix is first
     * called.
     */
    public List excludedSuffixes;
    /**
     * Disk file to normalized pack path; keyed by File, so a given file is scheduled under one
     * path only.
     */
    public HashMap scheduledFiles;
    /**
     * Classpath resource path to pack path; the resource is read from the classpath only when
     * compress runs.
     */
    public HashMap pathMappings;
    /**
     * Pack path to stream; paths are stored as given, and a later addStream with the same path
     * replaces the earlier stream.
     */
    public HashMap scheduledStreams;

    public ResourcePackBuilder(String outputPath, Set excludedExtensions, boolean protectEntries, boolean protectArchive) {
        // Defaults go into the passed set itself, so the caller's set is modified and shared with
        // this builder.
        excludedExtensions.add("iaentitymodel");
        excludedExtensions.add("bbmodel");
        excludedExtensions.add("metadata");
        excludedExtensions.add("uuid");
        excludedExtensions.add("vscode");
        excludedExtensions.add("yml");
        excludedExtensions.add("zip");
        excludedExtensions.add("player_animations");
        excludedExtensions.add("player_advanced_animations");
        this.excludedExtensions = excludedExtensions;
        this.outputPath = outputPath;
        this.protectEntries = protectEntries;
        this.protectArchive = protectArchive;
        scheduledFiles = new HashMap<File, String>(); // File | Local path
        pathMappings = new HashMap<String, String>(); // Bundled resource path | Local path
        scheduledStreams = new HashMap<String, InputStream>(); // In-memory files
    }

    public void excludeSuffix(String suffix) {
        if (this.excludedSuffixes == null) this.excludedSuffixes = new ArrayList<>();
        this.excludedSuffixes.add(PathUtil.normalizePath(suffix));
    }

    /**
     * Returns true only when the file is newly scheduled. Example: with a stream keyed
     * 'assets/a/b.json', addFile(f, "assets/a/b.json", true) logs and returns false, while passing
     * false skips that check and goes on to the filters below.
     */
    public boolean addFile(File file, String localPath, boolean ignoreIfScheduledAsStream) {
        String normalizedLocalPath = PathUtil.normalizePath(localPath);
        if (ignoreIfScheduledAsStream && scheduledStreams.containsKey(normalizedLocalPath)) {
            ConsoleLog.info(ChatColor.AQUA + "Skipped file. Already added as stream: " + normalizedLocalPath);
            return false;
        }

        if (isExcluded(normalizedLocalPath) ||
                excludedExtensions.contains(FilenameUtils.getExtension(normalizedLocalPath))) {
            return false;
        }

        // A real file overrides a bundled resource mapped to the same local path. The mapping is
        // removed even if the file itself turns out to be already scheduled below.
        pathMappings.values().removeIf(mapped -> PathUtil.normalizePath((String) mapped).equals(normalizedLocalPath));

        // Duplicate check uses File equality, so the same file offered under a second local path
        // keeps its first path.
        if (scheduledFiles.containsKey(file)) {
            ConsoleLog.info("Skipped file because already scheduled for compression: " + PathUtil.relativePath(file));
            return false;
        }

        scheduledFiles.put(file, normalizedLocalPath);
        return true;
    }

    /**
     * Neither path is normalized here; writeBundledEntry normalizes the pack path and prefixes '/'
     * to the resource path when writing.
     */
    public void addPathMapping(String absolutePath, String localPath) {
        pathMappings.put(absolutePath, localPath);
    }

    public void addStream(InputStream streamData, String localPath) {
        scheduledStreams.put(localPath, streamData);
    }

    /**
     * The text, JSON and byte-stream helpers below all end here, wrapping the bytes in a
     * ByteArrayInputStream under the given path.
     */
    public void addBytes(byte[] bytes, String localPath) {
        addStream(new ByteArrayInputStream(bytes), localPath);
    }

    /**
     * The JSON is logged first when JSON debugging is on, then serialized and stored as UTF-8
     * text.
     */
    public void addJson(JSONObject jobj, String localPath) {
        if (PackConfig.debugJson)
            PackDebugger.logJson(jobj);
        addText(JsonSerializer.serialize(jobj), localPath);
    }

    public void addText(String text, String localPath) {
        addBytes(text.getBytes(StandardCharsets.UTF_8), localPath);
    }

    public void addByteStream(ByteArrayOutputStream byteStream, String localPath) {
        addBytes(byteStream.toByteArray(), localPath);
    }

    /**
     * Returns false if the output cannot be prepared or the zip as a whole fails; most
     * single-entry failures are only logged and skipped. Progress is reported as current/total and
     * always ends with 1, on success and on failure.
     */
    public boolean compress(ProgressCallback progressCallback) {
        try {
            Path outputFilePath = PathUtil.toPath(outputPath);
            // Old output is deleted and parent folders are created up front so the
            // FileOutputStream below can open the path.
            Files.deleteIfExists(outputFilePath);
            Files.createDirectories(outputFilePath.getParent());
        } catch (Throwable e) {
            ConsoleLog.error("Failed to delete file or create folders for 'generated.zip'", e);
            return false;
        }

        double current = 0;
        // Total counts every scheduled entry and is doubled when the archive is protected.
        // Example: 10 mappings, 5 streams and 25 files with protection give total 80, so after the
        // last entry the callback has seen 40/80 before the final 1.
        double total = pathMappings.size() + scheduledStreams.size() + scheduledFiles.size();
        if (protectArchive) {
            total *= 2;
        }

        // 8 KB buffer used for disk files; the mapping and stream loops allocate their own 1 KB
        // buffers.
        byte[] buf = new byte[8192];
        try (FileOutputStream fos = new FileOutputStream(outputPath); ZipOutputStream zos = new ZipOutputStream(fos)) {
            zos.setLevel(9); // Max compression
            zos.setMethod(ZipOutputStream.DEFLATED);

            // Compress bundled plugin files
            if (pathMappings.size() > 0) {
                byte[] buff = new byte[1024];
                for (Map.Entry<String, String> mappingEntry : (Set<Map.Entry<String, String>>) pathMappings.entrySet()) {
                    current++;
                    if (progressCallback != null) progressCallback.run(current / total); // Notify
                    writeBundledEntry(mappingEntry.getKey(), mappingEntry.getValue(), zos, buff);
                }
            }

            if (scheduledStreams.size() > 0) {
                byte[] buff = new byte[1024];
                for (Map.Entry<String, InputStream> streamEntry : (Set<Map.Entry<String, InputStream>>) scheduledStreams.entrySet()) {
                    current++;
                    if (progressCallback != null) progressCallback.run(current / total); // Notify
                    String localPath = streamEntry.getKey();
                    InputStream stream = streamEntry.getValue();
                    writeStreamEntry(stream, localPath, zos, buff);
                }
            }

            for (Map.Entry<File, String> fileEntry : (Set<Map.Entry<File, String>>) scheduledFiles.entrySet()) {
                current++;
                if (progressCallback != null) progressCallback.run(current / total); // Notify
                writeFileEntry(fileEntry.getKey().getAbsolutePath(), fileEntry.getValue(), zos, buf);
            }

            // The zip is finished and closed here, before the archive file is passed to
            // protectPack.
            zos.finish();
            zos.flush();
            zos.close();
            fos.flush();
            fos.close();

            try {
                // A protection failure is only logged; compress still returns true and leaves the
                // unprotected zip in place.
                if (protectArchive) PackProtector.protectPack(new File(outputPath));
            } catch (Throwable e) {
                ConsoleLog.error("Error protecting resourcepack", e);
            }
            if (progressCallback != null) progressCallback.run(1);
            return true;
        } catch (Throwable e) {
            ConsoleLog.error("Error compressing the zip file", e);
            if (progressCallback != null) progressCallback.run(1);
            return false;
        }
    }

    /**
     * Plain endsWith on each registered suffix, so suffix 'b.png' also excludes 'assets/x/ab.png'.
     */
    private boolean isExcluded(String file) {
        if (excludedSuffixes == null) return false;

        for (String suffix : (List<String>) excludedSuffixes) {
            if (file.endsWith(suffix))
                return true;
        }
        return false;
    }

    /**
     * Copies the whole stream into one entry; the stream itself is not closed in this method. A
     * duplicate entry name surfaces as ZipException and is logged as skipped.
     */
    private void writeStreamEntry(InputStream stream, String localPath, ZipOutputStream zos, byte[] buffer) throws IOException {
        String normalizedLocalPath = PathUtil.normalizePath(localPath);

        ZipEntry ze = new ZipEntry(normalizedLocalPath);
        try {
            zos.putNextEntry(ze);
            try {
                int len;
                while ((len = stream.read(buffer)) >= 0) zos.write(buffer, 0, len);
            } finally {
                // protectEntry runs after the entry is closed, including when copying threw.
                zos.closeEntry();
                if (protectEntries) PackProtector.protectEntry(ze);
            }
        } catch (ZipException e) {
            ConsoleLog.info("Stream compression skipped: " + e.getMessage());
        } finally {
            zos.closeEntry();
        }
    }

    private void writeFileEntry(String absolutePath, String localPath, ZipOutputStream zos, byte[] buffer) throws IOException {
        String normalizedLocalPath = PathUtil.normalizePath(localPath);
        ZipEntry ze = new ZipEntry(normalizedLocalPath);

        try {
            zos.putNextEntry(ze);
            // try-with-resources closes the disk file even when a write fails.
            try (FileInputStream inputStream = new FileInputStream(absolutePath)) {
                int len;
                while ((len = inputStream.read(buffer)) >= 0) zos.write(buffer, 0, len);
            } finally {
                zos.closeEntry();
                if (protectEntries) PackProtector.protectEntry(ze);
            }
        } catch (ZipException e) {
            ConsoleLog.info("File compression skipped: " + e.getMessage());
        } catch (Throwable t) {
            ConsoleLog.error("File compression skipped, uncaught error", t);
        } finally {
            zos.closeEntry();
        }
    }

    /**
     * Only errors from putNextEntry are caught here; an IOException while copying the bundled data
     * propagates and fails the whole compress.
     */
    private void writeBundledEntry(String absolutePath, String localPath, ZipOutputStream zos, byte[] buffer) throws IOException {
        String normalizedLocalPath = PathUtil.normalizePath(localPath);
        ZipEntry ze = new ZipEntry(normalizedLocalPath);

        try {
            zos.putNextEntry(ze);
        } catch (ZipException e) {
            ConsoleLog.info("Bundled file compression skipped: " + e.getMessage());
            zos.closeEntry();
            return;
        } catch (Throwable t) {
            ConsoleLog.error("Bundled file compression skipped, uncaught error", t);
            zos.closeEntry();
            return;
        }

        // Resources are looked up from the classpath root: mapping key 'pack/x.png' is read as
        // '/pack/x.png'.
        try (InputStream inputStream = this.getClass().getResourceAsStream("/" + absolutePath)) {
            // The entry has already been opened, so a missing resource still leaves an empty entry
            // in the zip, and protectEntry still runs in the finally block.
            if (inputStream == null) {
                ConsoleLog.info("Bundled file compression failed, bundled file is null.");
                zos.closeEntry();
                return;
            }

            int len;
            while ((len = inputStream.read(buffer)) >= 0) zos.write(buffer, 0, len);
        } finally {
            zos.closeEntry();
            if (protectEntries) PackProtector.protectEntry(ze);
        }
    }

    /**
     * Walks every asset root recursively and schedules each file with a valid path under its
     * 'assets/...' pack path, then adds pack.png at the archive root if it is found. Paths already
     * held as streams are left to the stream, and addFile drops any mapping that targets the same
     * path.
     */
    public void addAssetFiles() {
        for (File assetsRoot : PackFileLocator.getAssetRoots()) {
            for (File file : FileUtils.listFiles(assetsRoot, null, true)) {
                // Maps each file to "assets" plus its path below the parent of the asset root.
                // Example: root /p/assets/ns, file /p/assets/ns/a.png gives "assets/ns/a.png".
                String assetPath = "assets" + file.getAbsolutePath().replace(assetsRoot.getParentFile().getAbsolutePath(), "");
                String normalizedAssetPath = PathUtil.normalizePath(assetPath);

                // Files already scheduled as in-memory streams are never added again
                if (scheduledStreams.containsKey(normalizedAssetPath)) {
                    if (normalizedAssetPath.startsWith("assets/minecraft/atlases/") || // Atlases
                            normalizedAssetPath.equals("assets/minecraft/font/default.json") || // /font/default.json
                            normalizedAssetPath.startsWith("assets/minecraft/lang/") || // Languages
                            normalizedAssetPath.startsWith("assets/minecraft/blockstates/") || // Vanilla block states
                            !normalizedAssetPath.startsWith("assets/minecraft/models/item/")) { // Not vanilla item models
                    }
                    continue;
                }

                // Invalid paths are skipped; isValidAssetPath has already logged the reason.
                if (ResourcePackBuilder.isValidAssetPath(normalizedAssetPath)) {
                    addFile(file, normalizedAssetPath, false);
                }
            }
        }

        File packPng = PackFileLocator.findFile("pack.png");
        if (packPng != null) {
            // pack.png is stored under its bare name, so it sits at the archive root.
            addFile(packPng, packPng.getName(), false);
        }
    }

    public static void printAllowedCharacters() {
        ConsoleLog.warn("Allowed characters: _ . - abcdefghijklmnopqrstuvwxyz 1234567890");
    }

    /**
     * Returns false only for a bad namespace or bad characters in the rest of the path; '.txt'
     * files outside 'minecraft/texts/' return true at once, and any exception also yields true.
     */
    public static boolean isValidAssetPath(String path) {
        try {
            if (!path.contains("minecraft/texts/") && // Skip
                    path.endsWith(".txt")) { // Skip Txt files (readme.txt etc.)
                return true;
            }

            String localPath = PathUtil.stripLeadingSlash(PathUtil.normalizePath(path));
            if (localPath.startsWith("assets/")) {
                // Drops the 7-character 'assets/' prefix, so 'assets/ns/models/a.json' becomes
                // 'ns/models/a.json'.
                localPath = localPath.substring(7);
            }

            String namespace;
            String[] pathParts = localPath.split("/");
            // A single segment has no namespace, so only the path character check applies to it.
            if (pathParts.length < 2) {
                namespace = null;
            } else {
                namespace = pathParts[0];
                // The namespace is the first segment, so this substring starts at index 0 and the
                // namespace stays inside the path that is checked next.
                localPath = localPath.substring(localPath.indexOf(namespace));
            }

            if (namespace != null && !hasValidNamespace(namespace)) {
                ConsoleLog.warn("Invalid character in namespace '" + namespace + "' of file: " + PathUtil.stripLeadingSlash(path));
                return false;
            }
            // The path check allows '/' as well as the namespace characters; for example
            // 'ns/textures/Item.png' fails on the capital 'I'.
            if (!hasValidPathChars(localPath)) {
                ConsoleLog.warn("Invalid character in folders/name of file: " + PathUtil.stripLeadingSlash(path));
                return false;
            }

            return true;
        } catch (Throwable ex) {
            ex.printStackTrace();
            return true;
        }
    }

    /**
     * Allows a-z, 0-9, '_', '-', '.' and '/'; an empty string passes.
     */
    public static boolean hasValidPathChars(String str) {
        int length = str.length();
        for (int i = 0; i < length; i++) {
            char c = str.charAt(i);
            if (!(
                    c == '/' ||
                            (c == '_') ||
                            (c == '-') ||
                            (c >= 'a' && c <= 'z') ||
                            (c >= '0' && c <= '9') ||
                            (c == '.'))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Same character set as hasValidPathChars without '/'.
     */
    public static boolean hasValidNamespace(String str) {
        int length = str.length();
        for (int i = 0; i < length; i++) {
            char c = str.charAt(i);
            if (!(
                    (c == '_') ||
                            (c == '-') ||
                            (c >= 'a' && c <= 'z') ||
                            (c >= '0' && c <= '9') ||
                            (c == '.'))) {
                return false;
            }
        }
        return true;
    }


    /**
     * Returns each disallowed character in order, repeats included, or null when there are none;
     * ':' is allowed here in addition to the path characters. Example: 'My/Pack' gives ['M', 'P'].
     */
    public static List findDisallowedPathChars(String str) {
        List<Character> disallowed = null;
        int length = str.length();
        for (int i = 0; i < length; i++) {
            char c = str.charAt(i);
            if (!(
                    c == '/' ||
                            c == ':' ||
                            (c == '_') ||
                            (c == '-') ||
                            (c >= 'a' && c <= 'z') ||
                            (c >= '0' && c <= '9') ||
                            (c == '.'))
            ) {
                if (disallowed == null) {
                    disallowed = new ArrayList<>();
                }
                disallowed.add(c);

            }
        }
        return disallowed;
    }

    /**
     * Same as findDisallowedPathChars except that '.' is also disallowed, so 'a.b' gives ['.'].
     */
    public static List findDisallowedNameChars(String str) {
        List<Character> disallowed = null;
        int length = str.length();
        for (int i = 0; i < length; i++) {
            char c = str.charAt(i);
            if (!(
                    c == '/' ||
                            c == ':' ||
                            (c == '_') ||
                            (c == '-') ||
                            (c >= 'a' && c <= 'z') ||
                            (c >= '0' && c <= '9'))
            ) {
                if (disallowed == null) {
                    disallowed = new ArrayList<>();
                }
                disallowed.add(c);
            }
        }
        return disallowed;
    }

}
