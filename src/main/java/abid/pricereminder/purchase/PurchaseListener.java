package abid.pricereminder.purchase;

/**
 * Told how a subscription purchase ended.
 */
public interface PurchaseListener {

    void onSuccess();

    void onFailure();
}
