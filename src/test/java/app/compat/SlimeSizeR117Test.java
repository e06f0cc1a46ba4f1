package app.compat;

/**
 * The 1.17 implementation reads the size key by its field name.
 */
class SlimeSizeR117Test extends SlimeSizeTest {
    /**
     * Runs the same size checks on the 1.17 R1 server.
     */
    @Override
    String version() {
        return "v1_17_R1";
    }
}
