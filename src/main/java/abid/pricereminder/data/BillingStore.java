/*
 * Declares where a purchase is saved per ProductSku and read back as a PurchaseState, which
 * PurchaseState.valueOf gives as null for an unknown code.
 */
package abid.pricereminder.data;

import abid.pricereminder.billing.Purchase;
import abid.pricereminder.common.model.PurchaseState;
import abid.pricereminder.purchase.ProductSku;

/**
 * Keeps the purchase state of each SKU.
 */
public interface BillingStore {
    boolean hasAnyPurchase();

    PurchaseState getPurchaseState(ProductSku productSku);

    void savePurchase(ProductSku productSku, Purchase purchase);
}
