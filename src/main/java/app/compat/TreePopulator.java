package app.compat;

import java.util.HashMap;
import java.util.Map;

/**
 * A named tree populator; saplings look theirs up in populators.
 */
public class TreePopulator {
    /**
     * Keyed by populator name; a later put with the same name replaces the earlier one.
     */
    public static final Map<String, TreePopulator> populators = new HashMap<>();

    final String name;

    public TreePopulator(String name) {
        this.name = name;
    }
}
