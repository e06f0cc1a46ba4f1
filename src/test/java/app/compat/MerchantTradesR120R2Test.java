/*
 * Runs the shared merchant trade tests against server version v1_20_R2.
 */
package app.compat;

class MerchantTradesR120R2Test extends MerchantTrades
{
    @Override
    String version()
    {
        return "v1_20_R2";
    }
}
