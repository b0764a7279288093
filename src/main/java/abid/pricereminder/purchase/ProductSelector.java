package abid.pricereminder.purchase;

import abid.pricereminder.model.ShoppingItem;

import java.util.List;

/**
 * Picks the price that stands for a product out of that product's prices.
 */
public interface ProductSelector {

    /**
     * Returns the chosen price, or null when none of the prices qualifies or the list is empty.
     */
    ShoppingItem select(List<ShoppingItem> prices);
}
