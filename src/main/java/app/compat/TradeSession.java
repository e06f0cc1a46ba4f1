package app.compat;

/**
 * Merchant window and index of the last original offer
 * of a trade list that received extra offers.
 */
public class TradeSession {
    public int cx;
    /**
     * Offers at positions above this index are the injected ones and are removed when the window
     * reopens.
     */
    public int startIndex;

    public TradeSession(int cx, int startIndex) {
        this.cx = cx;
        this.startIndex = startIndex;
    }
}
