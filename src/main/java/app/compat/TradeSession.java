package app.compat;

import net.minecraft.world.item.trading.IMerchant;

/**
 * Merchant window, merchant and index of the last original offer
 * of a trade list that received extra offers.
 */
public class TradeSession {
    public int containerId;
    /**
     * The merchant whose list received the extra offers; only its own reopen strips them.
     */
    public IMerchant merchant;
    /**
     * Offers at positions above this index are the injected ones and are removed when the window
     * reopens.
     */
    public int startIndex;

    public TradeSession(int containerId, IMerchant merchant, int startIndex) {
        this.containerId = containerId;
        this.merchant = merchant;
        this.startIndex = startIndex;
    }
}
