package app.compat;

import java.io.File;

public class ItemsManager {
    /** Where the built pack is written: output/generated.zip in the data folder. */
    public static String packZipPath;

    public static File getPackZipFile() {
        // packZipPath must be set first, since new File(null) throws.
        return new File(packZipPath);
    }
}
