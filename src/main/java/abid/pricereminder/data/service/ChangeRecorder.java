/*
 * Declares the product and price operations that ChangeRecorderImpl carries out.
 */
package abid.pricereminder.data.service;

import abid.pricereminder.model.Product;
import abid.pricereminder.model.ShoppingItem;

public interface ChangeRecorder {
    void recordProduct(Product shoppingItem);

    void recordPrice(ShoppingItem shoppingItem);
}
