package app.compat;

/**
 * Hosting choices, each enabled by "resource-pack.hosting.<key>.enabled"; UNKNOWN when none is.
 */
public enum PackHostType {
    /**
     * Order matters: PackConfig picks the first enabled type.
     */
    SELF_HOST("self-host"),
    EXTERNAL("external-host"),
    LOBFILE("lobfile"),
    CATBOX("catbox"),
    NO_HOST("no-host"),
    AUTO_EXTERNAL_LEGACY("auto-external-host"),
    /**
     * No config key; PackConfig never selects it by config.
     */
    UNKNOWN(null);

    final String key;

    PackHostType(String key) {
        this.key = key;
    }
}
