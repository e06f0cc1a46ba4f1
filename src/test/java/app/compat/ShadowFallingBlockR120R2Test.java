/*
 * Reruns the shadow falling block test on the v1_20_R2 server build.
 */
package app.compat;

class ShadowFallingBlockR120R2Test extends ShadowFallingBlockTest {
    @Override
    String version() {
        return "v1_20_R2";
    }
}
