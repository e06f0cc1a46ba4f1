/*
 * Keeps the path of the built pack zip and its SHA-1 digest. PackGenerator clears ready, rebuilds
 * the zip, then calls recalculateHash before it sets ready again.
 */
package app.compat;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

import lonelibs.com.alibaba.fastjson2.JSONObject;

/**
 * The built pack zip and its SHA-1. ready is true once a zip exists and is hashed.
 */
public class PackDebugger {
    /**
     * Stays false when no zip exists at construction or hashing fails, so callers can tell whether
     * getHashBytes holds a current digest.
     */
    public boolean ready;
    private final File file;
    private byte[] hashBytes;

    public PackDebugger(ResourcePackManager manager) {
        file = ItemsManager.getPackZipFile();
        // A zip left by an earlier run is served at once, without a new /iazip.
        if (file.isFile()) {
            try {
                recalculateHash();
                ready = true;
            } catch (IOException ex) {
                ConsoleLog.error("[Pack] Failed to hash " + getDisplayPath(), ex);
            }
        }
    }

    public File getFile() {
        return file;
    }

    public String getDisplayPath() {
        return PathUtil.shortPath(file);
    }

    /**
     * Streams the whole file through the digest into a null sink, so the zip is never held in
     * memory, and takes the digest after the stream is closed. A missing SHA-1 provider is
     * rethrown as IOException, so callers handle a single failure type.
     */
    public void recalculateHash() throws IOException {
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException ex) {
            throw new IOException(ex);
        }
        try (InputStream in = new DigestInputStream(Files.newInputStream(file.toPath()), md)) {
            in.transferTo(OutputStream.nullOutputStream());
        }
        hashBytes = md.digest();
    }

    public byte[] getHashBytes() {
        return hashBytes;
    }

    public void setHashBytes(byte[] hashBytes) {
        this.hashBytes = hashBytes;
    }

    /**
     * Null until a hash exists; otherwise 40 lowercase hex digits for the 20 SHA-1 bytes.
     */
    public String getHashHex() {
        return hashBytes == null ? null : HexFormat.of().formatHex(hashBytes);
    }

    public static void logJson(JSONObject json) {
        ConsoleLog.info(JsonSerializer.serialize(json));
    }
}
