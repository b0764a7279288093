/*
 * Tracks the purchase state of each ProductSku as an int in a private shared-preferences file
 * named after MainActivity's simple name. savePurchase writes the state taken from a Purchase.
 * getPurchaseState maps the stored int back through PurchaseState.valueOf. hasAnyPurchase checks
 * each SKU in turn.
 */
package abid.pricereminder.store.local;

import abid.pricereminder.MainActivity;
import abid.pricereminder.billing.Purchase;
import abid.pricereminder.common.model.PurchaseState;
import abid.pricereminder.data.BillingStore;
import abid.pricereminder.purchase.ProductSku;

import android.content.Context;
import android.content.SharedPreferences;

public class PurchaseStore implements BillingStore {
	private Context context;

	public PurchaseStore(Context context) {
		this.context = context;
	}

	@Override
	public boolean hasAnyPurchase() {
		boolean hasAnyPurchase = false;
		// Stops at the first SKU whose state is PURCHASED; with none, the result stays false.
		for (ProductSku productSku : ProductSku.values()) {
			if (isPurchased(productSku)) {
				hasAnyPurchase = true;
				break;
			}
		}
		return hasAnyPurchase;
	}

	private boolean isPurchased(ProductSku productSku) {
		return getPurchaseState(productSku) == PurchaseState.PURCHASED;
	}

	@Override
	public PurchaseState getPurchaseState(ProductSku productSku) {
		final String key = purchaseKey(productSku);
		SharedPreferences prefs = context.getSharedPreferences(MainActivity.class.getSimpleName(), Context.MODE_PRIVATE);
		// A SKU with no stored state passes -1 to PurchaseState.valueOf.
		return PurchaseState.valueOf(prefs.getInt(key, -1));
	}

	private String purchaseKey(ProductSku productSku) {
		// A SKU string "x" is stored under the key "purchase_state_x".
		return "purchase_state_" + productSku.getSku();
	}

	@Override
	public void savePurchase(ProductSku productSku, Purchase purchase) {
		final String key = purchaseKey(productSku);
		final int state = purchase.getPurchaseState();
		SharedPreferences prefs = context.getSharedPreferences(MainActivity.class.getSimpleName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(key, state);
		editor.commit();
	}
}
