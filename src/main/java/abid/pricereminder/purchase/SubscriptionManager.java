package abid.pricereminder.purchase;

import android.app.Activity;

/**
 * Starts the purchase of the backup subscription.
 */
public interface SubscriptionManager {

    void subscribe(Activity activity, PurchaseListener listener);

    void dispose();
}
