/*
 * Runs the shared merchant trade tests against server version v1_20_R1.
 */
package app.compat;

class MerchantTradesR120R1Test extends MerchantTrades
{
    @Override
    String version()
    {
        return "v1_20_R1";
    }
}
