/*
 * Runs the shared merchant trade tests against server version v1_19_R3.
 */
package app.compat;

class MerchantTradesR119R3Test extends MerchantTrades
{
    @Override
    String version()
    {
        return "v1_19_R3";
    }
}
