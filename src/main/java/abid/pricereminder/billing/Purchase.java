package abid.pricereminder.billing;

/**
 * A purchase as the billing service reports it; the state is a PurchaseState code.
 */
public class Purchase {

    /**
     * The raw PurchaseState code is kept; nothing checks that it is a known value.
     */
    private final int purchaseState;

    public Purchase(int purchaseState) {
        this.purchaseState = purchaseState;
    }

    public int getPurchaseState() {
        return purchaseState;
    }
}
