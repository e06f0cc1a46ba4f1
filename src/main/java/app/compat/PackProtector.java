package app.compat;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Strips what the pack tells about its making: entry comments and extra fields, and entry times.
 * The archive stays a plain zip that any client reads.
 */
public class PackProtector {
    /**
     * One constant time, so two builds of the same content give the same entry times.
     */
    private static final long FIXED_TIME = 946684800000L; // 2000-01-01

    /** The central directory is written when the archive finishes, from this same entry. */
    public static void protectEntry(ZipEntry entry) {
        // Cleared on the entry itself, because the central directory is written later from that
        // same entry.
        entry.setComment(null);
        entry.setExtra(null);
    }

    /** Rewrites the archive with every entry's time set to one fixed date. */
    public static void protectPack(File zip) throws IOException {
        // Written next to the zip and moved over it only when complete, so a failed rewrite leaves
        // the original.
        File tmp = new File(zip.getPath() + ".tmp");
        try (ZipFile in = new ZipFile(zip); ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(tmp.toPath()))) {
            // Level 9 is the strongest Deflater compression.
            out.setLevel(9);
            Enumeration<? extends ZipEntry> entries = in.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // A fresh entry by name only, so the source's comment, extra fields and times are
                // not carried over.
                ZipEntry copy = new ZipEntry(entry.getName());
                copy.setTime(FIXED_TIME);
                out.putNextEntry(copy);
                try (InputStream data = in.getInputStream(entry)) {
                    data.transferTo(out);
                }
                out.closeEntry();
            }
        }
        // Reached only when the copy closed without an exception.
        Files.move(tmp.toPath(), zip.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
}
