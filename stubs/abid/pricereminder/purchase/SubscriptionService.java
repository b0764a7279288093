// Stand-in for the app store's billing service (in-app subscription purchase), which is not
// available here. It always answers unpaid: subscribe ends in onFailure() and nothing is saved.
package abid.pricereminder.purchase;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Billing stand-in: every purchase fails, so the purchase state is never set.
 */
public class SubscriptionService implements SubscriptionManager {

    private static final String TAG = "SubscriptionService";

    public SubscriptionService(Context context) {
    }

    @Override
    public void subscribe(Activity activity, PurchaseListener listener) {
        Log.i(TAG, "Purchases are unavailable");
        listener.onFailure();
    }

    @Override
    public void dispose() {
    }
}
