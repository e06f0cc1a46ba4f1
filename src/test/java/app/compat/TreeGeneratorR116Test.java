/*
 * Reruns both tree generator tests on the v1_16_R3 server build.
 */
package app.compat;

class TreeGeneratorR116Test extends TreeGeneratorR115Test {
    @Override
    String version() {
        return "v1_16_R3";
    }
}
